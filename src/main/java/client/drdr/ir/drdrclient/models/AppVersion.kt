/*
 * A serializable holder of six nullable String fields, all starting as null. Even version and
 * force are text, so any version comparison or flag check must parse them first.
 */
package client.drdr.ir.drdrclient.models

import java.io.Serializable

class AppVersion : Serializable {

    var app_type_id: String? = null
    var android_ios: String? = null
    var create_date: String? = null
    var update_link: String? = null
    var version: String? = null
    var force: String? = null

}
