/*
 * Holds a single mutable, nullable phone string that is set at construction.
 */
package client.drdr.ir.drdrclient.models

class Phone(var phone: String?)
