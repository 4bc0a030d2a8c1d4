/*
 * A serializable client record made of nullable String fields. It is filled either field by field
 * after the empty constructor, or mostly at once through the eight-argument constructor.
 */
package client.drdr.ir.drdrclient.models

import java.io.Serializable

class Client : Serializable {
    var first_name: String? = null
    var last_name: String? = null
    var national_code: String? = null
    var mobile: String? = null
    var province_id: String? = null
    var city_id: String? = null
    var gender: String? = null
    var imei: String? = null
    var province: String? = null
    var city: String? = null

    constructor() {}

    /**
     * Copies eight non-null arguments into their fields. Province and city are not parameters, so
     * they stay null here and only province_id and city_id get set.
     */
    constructor(first_name: String, last_name: String, national_code: String, mobile: String, province_id: String, city_id: String, gender: String, imei: String) {
        this.first_name = first_name
        this.last_name = last_name
        this.national_code = national_code
        this.mobile = mobile
        this.province_id = province_id
        this.city_id = city_id
        this.gender = gender
        this.imei = imei
    }
}
