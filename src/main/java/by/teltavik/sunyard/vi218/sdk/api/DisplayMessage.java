/*
 * Sends text bytes with P1 set to the line, Line_1 giving 1 through Line_4 giving 4.
 */
package by.teltavik.sunyard.vi218.sdk.api;

public class DisplayMessage extends Vi218Command {
    public DisplayMessage(LineNo lineNo, byte[] data) {
        super(0x7e, 0x13, lineNo.ordinal()+1, 0, data, 0);
    }
    public enum LineNo{
        Line_1,
        Line_2,
        Line_3,
        Line_4
    }
}
