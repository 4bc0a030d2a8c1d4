/*
 * A serializable pair of an hour count and a Long timestamp, both defaulting to zero.
 */
package client.drdr.ir.drdrclient.models

import java.io.Serializable

class CalendarHour : Serializable {
    var hours: Int = 0
    var timestamp: Long = 0
}
