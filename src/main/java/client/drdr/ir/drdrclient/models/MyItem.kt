/*
 * Implements the maps-utils ClusterItem, so a clusterer reads each marker's position, title and
 * snippet through the three overridden getters. pinStatus and gender are extra public values
 * outside that interface.
 */
package client.drdr.ir.drdrclient.models

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

class MyItem(lat: Double, lng: Double, mTitle: String?, mSnippet: String?, var pinStatus: Int, var gender: Int) : ClusterItem {
    /**
     * Built once in init from lat and lng and never reassigned, so an item's position is fixed;
     * moving a marker needs a new item.
     */
    private val mPosition: LatLng
    private var mTitle: String? = null
    private var mSnippet: String? = null

    init {
        this.mPosition = LatLng(lat, lng)
        this.mTitle = mTitle
        this.mSnippet = mSnippet
    }

    /**
     * Title and snippet can change after construction, but these setters accept only non-null
     * values, while the constructor allows null.
     */
    fun setTitle(title: String) {
        this.mTitle = title
    }

    fun setSnippet(snippet: String) {
        this.mSnippet = snippet
    }

    override fun getPosition(): LatLng {
        return this.mPosition
    }

    override fun getTitle(): String? {
        return this.mTitle
    }

    override fun getSnippet(): String? {
        return this.mSnippet
    }
}
