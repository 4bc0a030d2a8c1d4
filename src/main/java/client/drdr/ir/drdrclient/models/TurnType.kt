/*
 * A serializable id and title pair, defaulting to zero and null.
 */
package client.drdr.ir.drdrclient.models

import java.io.Serializable

class TurnType : Serializable {
    var id: Int = 0
    var title: String? = null
}
