/*
 * Online uses P2 0 and Le 0; offline uses P2 0x10 and requires an 8-byte reply.
 */
package by.teltavik.sunyard.vi218.sdk.api;

public class GetPIN extends Vi218Command {
    public GetPIN(boolean online) {
        super(0x80, 0x18, 0, online ? 0 : 0x10, null, online ? 0 : 6);
    }
}
