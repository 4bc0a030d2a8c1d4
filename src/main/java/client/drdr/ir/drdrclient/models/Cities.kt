/*
 * Holds a single mutable, nullable city name that is set at construction.
 */
package client.drdr.ir.drdrclient.models

class Cities(var cityName: String?)
