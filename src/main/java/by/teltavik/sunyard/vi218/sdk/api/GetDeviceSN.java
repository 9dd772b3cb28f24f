/*
 * Fixed command 7E 44 02 01 with no data; getData yields six bytes.
 */
package by.teltavik.sunyard.vi218.sdk.api;

public class GetDeviceSN extends Vi218Command {
    public GetDeviceSN() {
        super(0x7e, 0x44, 0x02, 0x01, null, 0);
    }
}
