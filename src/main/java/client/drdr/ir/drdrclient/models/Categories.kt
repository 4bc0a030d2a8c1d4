/*
 * A serializable wrapper around a nullable list of Category; its text field is private and has no
 * accessor here.
 */
package client.drdr.ir.drdrclient.models

import java.io.Serializable

class Categories : Serializable {
    var category: ArrayList<Category>? = null
    private var text: String? = null
}
