/*
 * Wraps a prebuilt frame that getData returns unchanged, with no APDU assembly.
 */
package by.teltavik.sunyard.vi218.sdk.api;

public class ScriptCommand extends Vi218Command{

    public ScriptCommand(byte[] frame) {
        super(frame);
    }

}
