/*
 * Holds the name of a custom C2D_MESSAGE permission as a string constant.
 */
package client.drdr.ir.drdrclient;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "client.drdr.me.permission.C2D_MESSAGE";
    }
}
