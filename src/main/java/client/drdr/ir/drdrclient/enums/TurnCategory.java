/*
 * Three turn groupings with codes 1 to 3, one above each ordinal.
 */
package client.drdr.ir.drdrclient.enums;

public enum TurnCategory {

    futrue(1), past(2), canceled(3);
    private int value;

    private TurnCategory(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
