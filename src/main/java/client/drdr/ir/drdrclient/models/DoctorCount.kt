/*
 * A plain record holding a count, Int province and city ids, and their names, all defaulting to
 * zero or null.
 */
package client.drdr.ir.drdrclient.models

class DoctorCount {
    var count: Int = 0
    var province_id: Int = 0
    var city_id: Int = 0
    var province_name: String? = null
    var city_name: String? = null
}
