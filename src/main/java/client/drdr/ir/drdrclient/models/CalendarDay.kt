/*
 * A serializable day number with an open flag. The flag starts false under both constructors and
 * can only be switched on.
 */
package client.drdr.ir.drdrclient.models

import java.io.Serializable

class CalendarDay : Serializable {
    var day: Int = 0

    var isOpen: Boolean = false
        /**
         * Only setOpen writes this flag, and it only sets it to true, so nothing here turns a day
         * back to closed.
         */
        private set

    constructor() {
        this.isOpen = false
    }

    constructor(day: Int) {
        this.day = day
    }

    fun setOpen() {
        this.isOpen = true
    }
}
