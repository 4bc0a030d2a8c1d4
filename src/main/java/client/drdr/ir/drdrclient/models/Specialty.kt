/*
 * Holds a single mutable, nullable specialty name that is set at construction.
 */
package client.drdr.ir.drdrclient.models

class Specialty(var specialtyName: String?)
