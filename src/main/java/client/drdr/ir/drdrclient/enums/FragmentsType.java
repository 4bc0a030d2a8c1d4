/*
 * Six screen kinds with int codes 0 to 5, so each code equals its ordinal.
 */
package client.drdr.ir.drdrclient.enums;

public enum FragmentsType {

    DrDr(0), Account(1), MyTurns(2), Map(3), Home(4), Search(5);
    private int value;

    private FragmentsType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
