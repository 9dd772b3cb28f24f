/*
 * Header-only command, class 0x70 and instruction 0xA1, with no data and Le 0.
 */
package by.teltavik.sunyard.vi218.sdk.api;

public class GetStatusIC extends Vi218Command{
    public GetStatusIC(){
        super(0x70, 0xa1, 0, 0, null, 0);
    }
}
