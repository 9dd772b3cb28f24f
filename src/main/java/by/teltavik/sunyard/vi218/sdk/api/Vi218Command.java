/*
 * Builds command bodies of the form class, instruction, P1, P2, then an optional 2-byte high-first
 * length with data, then a 2-byte Le. It also reads the trailing two-byte status of replies.
 * Subclasses fix the header values, while the byte[] constructor sends a ready frame unchanged.
 * onHandle checks the reply length and returns the bytes before the status. It retries some
 * statuses and hands other failures to Statuses.throwException.
 */
package by.teltavik.sunyard.vi218.sdk.api;

import by.teltavik.sunyard.vi218.sdk.api.model.Statuses;
import by.teltavik.transfer.mpos.IPOSCommand;
import by.teltavik.utils.B;
import by.teltavik.utils.L;

public class Vi218Command implements IPOSCommand{
    public static final int STA_SUCCESS = 0x9000;
    public static final int FRAME_INVALID = -1;
    protected byte cla;
    protected byte ins;
    protected byte p1;
    protected byte p2;
    protected byte[] sendData;
    protected int le;
    protected byte[] frame;

    /**
     * Set to zero only in the constructors, so the retry limit spans the whole life of the command
     * object.
     */
    protected int repeatCount;
    public boolean isRepitCommand;

    public Vi218Command(int cla, int ins, int p1, int p2, byte[] sendData, int le){
        this.cla = (byte)cla;
        this.ins = (byte)ins;
        this.p1 = (byte)p1;
        this.p2 = (byte)p2;
        this.sendData = sendData;
        this.le = le;

        repeatCount = 0;
        frame = null;
    }
    /**
     * Header fields stay zero or null and le stays 0, so onHandle accepts a reply of any length of
     * at least 2.
     */
    public Vi218Command(byte[] frame){
        this.frame = frame;
        repeatCount = 0;
    }

    @Override
    public byte[] getData() {
        if(frame != null)
            return frame;
        int apduLen = 4;
        if(sendData != null)
            apduLen += (sendData.length + 2);
        // le 0 still adds two zero bytes; GetDeviceSN yields 7E 44 02 01 00 00.
        if(le >= 0)
            apduLen += 2;
        byte[] apdu = new byte[apduLen];
        apdu[0] = cla;
        apdu[1] = ins;
        apdu[2] = p1;
        apdu[3] = p2;
        if(sendData != null) {
            apdu[4] = Frame.high(sendData.length);
            apdu[5] = Frame.low(sendData.length);
            System.arraycopy(sendData, 0, apdu, 6, sendData.length);
        }
        if(le >= 0) {
            apdu[apdu.length - 2] = Frame.high(le);
            apdu[apdu.length - 1] = Frame.low(le);
        }
        L.d("getData frame " + B.bytesToHex(apdu));
        return apdu;
    }

    public byte[] onHandle(byte[] frame) throws Exception {
        L.i("onHandle frame " + B.bytesToHex(frame));
        // le 0 skips the exact-length check, while le 6 demands exactly 8 bytes.
        if(frame.length < 2 || (le > 0 && frame.length != (le + 2))){
            L.e("le = " + le);
            L.e("frame.length = " + frame.length);
            throw new Exception("Invalid frame: " + B.bytesToHex(frame));
        }
        int status = B.bytesToInt(frame[frame.length - 2], frame[frame.length - 1]);
        // A first status byte of 0x61 is raised as an exception carrying the received bytes.
        if(frame[frame.length - 2] == 0x61){//continue receiveData
            byte[] data = new byte[frame.length - 2];
            System.arraycopy(frame, 0, data, 0, data.length);
            throw new Exception("Continue receiveData: " + B.bytesToHex(data) + "\n end frame: " + B.bytesToHex(new byte[]{frame[frame.length-1]}));
        }
        isRepitCommand = false;
        // These three statuses return null with isRepitCommand set, up to two times. A third such
        // reply goes to Statuses.throwException, so callers must check the flag because null also
        // means success with no data.
        if(status == 0xccff  || status == 0x9a8c || status == 0x6581) {
            if(repeatCount < 2) {
                repeatCount++;
                isRepitCommand = true;
                return null;
            }
        }
        if(status != STA_SUCCESS)
            Statuses.throwException(status);
        // A bare status word with success returns null rather than an empty array.
        if(frame.length-2 ==0)
            return null;
        byte[] data = new byte[frame.length-2];
        System.arraycopy(frame, 0, data, 0, data.length);
        return data;
    }
}
