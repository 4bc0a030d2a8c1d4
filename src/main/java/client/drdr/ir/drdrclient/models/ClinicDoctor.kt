/*
 * A plain, non-serializable pair: a doctor name defaulting to null and an Int cilinicDoctor
 * defaulting to zero.
 */
package client.drdr.ir.drdrclient.models

class ClinicDoctor {
    var doctorName: String? = null
    var cilinicDoctor: Int = 0
}
