/*
 * A positive len makes onHandle demand exactly len+2 reply bytes.
 */
package by.teltavik.sunyard.vi218.sdk.api;

public class GetRandomData extends Vi218Command {
    public GetRandomData(int len){
        super(0x80, 0x14, 0, 0, null, len);
    }
}
