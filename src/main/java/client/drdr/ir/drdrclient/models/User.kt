/*
 * A plain user record whose id and gender are Ints defaulting to zero; its text fields start as
 * null.
 */
package client.drdr.ir.drdrclient.models

class User {
    var id: Int = 0
    var name: String? = null
    var family: String? = null
    var nationalCode: String? = null
    var mobile: String? = null
    var gender: Int = 0
}
