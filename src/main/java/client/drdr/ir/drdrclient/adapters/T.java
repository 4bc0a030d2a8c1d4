/*
 * Declares an empty public class with no fields, constructors or methods of its own.
 */
package client.drdr.ir.drdrclient.adapters;

public class T {
}
