/*
 * Holds a firmware image as a byte array, stored and returned without copying.
 */
package by.teltavik.utils.v218firmware;

public class FirmwareHelper {
    private byte[] firmware;

    public void setFirmware(byte[] firmware) {
        this.firmware = firmware;
    }

    public byte[] getFirmware() {
        return firmware;
    }
}
