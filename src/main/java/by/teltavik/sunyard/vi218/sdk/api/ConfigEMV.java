/*
 * Caller-chosen P1 and P2 select the operation under 0x7E 0x44.
 */
package by.teltavik.sunyard.vi218.sdk.api;

public class ConfigEMV extends Vi218Command {
    public ConfigEMV(int p1, int p2, byte[] data) {
        super(0x7e, 0x44, p1, p2, data, 0);
    }
}
