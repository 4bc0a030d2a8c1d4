/*
 * A serializable wrapper around a nullable list of Doctor, which starts as null.
 */
package client.drdr.ir.drdrclient.models

import java.io.Serializable

class SplashData : Serializable {
    var bookmarks: ArrayList<Doctor>? = null
}
