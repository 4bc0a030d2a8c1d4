/*
 * Five font weights, each carrying an int code from 1 for UltraLight to 5 for Bold.
 */
package client.drdr.ir.drdrclient.enums;

public enum FontSize {
    UltraLight(1), Light(2), Regular(3), Medium(4), Bold(5);
    private int value;

    private FontSize(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
