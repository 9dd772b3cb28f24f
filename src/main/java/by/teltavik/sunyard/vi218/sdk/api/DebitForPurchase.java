/*
 * Passes caller-supplied P1, P2 and data under class 0x7E, instruction 0x41.
 */
package by.teltavik.sunyard.vi218.sdk.api;

public class DebitForPurchase extends Vi218Command {
    public DebitForPurchase(int p1, int p2, byte[] data) {
        super(0x7e, 0x41, p1, p2, data, 0);
    }
}
