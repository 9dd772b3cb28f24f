/*
 * Shares instruction 0x44 with config commands, told apart by P1 0x05, with no data.
 */
package by.teltavik.sunyard.vi218.sdk.api;

public class GetVersionFW extends Vi218Command {
    public GetVersionFW() {
        super(0x7e, 0x44, 0x05, 0, null, 0);
    }
}
