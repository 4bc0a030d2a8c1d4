/*
 * A serializable payment record. The four-argument constructor fills the redirect, mid, amount and
 * resNum fields; price and tmpTurnId must always be set separately.
 */
package client.drdr.ir.drdrclient.models

import java.io.Serializable

class PaymentInfo : Serializable {
    var redirectURL: String? = null
    var mid: String? = null
    var amount: String? = null
    var resNum: String? = null

    var price: String? = null
    /**
     * Neither constructor sets this, so it stays 0 until assigned.
     */
    var tmpTurnId: Long = 0

    constructor() {}

    constructor(redirectURL: String, mid: String, amount: String, resNum: String) {
        this.redirectURL = redirectURL
        this.mid = mid
        this.amount = amount
        this.resNum = resNum
    }
}
