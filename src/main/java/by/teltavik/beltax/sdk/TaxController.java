package by.teltavik.beltax.sdk;

import by.teltavik.transfer.mpos.IDeviceController;
import by.teltavik.utils.L;

import java.nio.charset.StandardCharsets;

/**
 * One exchange with the taxi meter. Every frame is answered with ACK, or NAK when its CRC or
 * checksum is wrong. Frame data starts with a command byte:
 * from the meter 'P' pay, 'R' refund, 'L' reversal of the last, each with amount (12 digits) and
 * currency (3); 'V' reversal with amount, currency and check number (6); 'C' check copy with the
 * check number; 'F' the final confirmation, '1' or '0'.
 * To the meter 'A' the result of a pay, refund or reversal: '1' or '0', trace id, FS, check text;
 * 'K' the result of a check copy: '1' or '0', check text. Texts are UTF-8.
 */
public class TaxController extends Controller implements IDeviceController {
    private static final byte PAY = 'P';
    private static final byte REFUND = 'R';
    private static final byte REVERSAL_LAST = 'L';
    private static final byte REVERSAL = 'V';
    private static final byte CHECK_COPY = 'C';
    private static final byte CONFIRM = 'F';
    private static final byte PAY_RESULT = 'A';
    private static final byte CHECK_COPY_RESULT = 'K';
    private static final byte FS = 0x1C;
    private static final int AMOUNT = 12;
    private static final int CUR = 3;
    private static final int CHECK_NUMBER = 6;

    private boolean waitACK = false;
    private byte[] lastFrame = null;
    private int counterNAK = 0;
    private int counterNAKTax = 0;

    @Override
    public void reset() {
        waitACK = false;
        lastFrame = null;
        counterNAK = 0;
        counterNAKTax = 0;
    }

    public synchronized void payConfirm(boolean approve, String srvTraceId, String check) {
        send(Frame.merge(Frame.merge(new byte[]{PAY_RESULT, flag(approve)}, text(srvTraceId)),
                Frame.merge(new byte[]{FS}, text(check))));
    }

    public synchronized void checkCopyConfirm(boolean approve, String check) {
        send(Frame.merge(new byte[]{CHECK_COPY_RESULT, flag(approve)}, text(check)));
    }

    private void send(byte[] data) {
        lastFrame = Frame.wrap(data, getNextKey());
        counterNAK = 0;
        waitACK = true;
        sendFrameRq(lastFrame);
    }

    @Override
    public Boolean handleFrame(byte[] frame) {
        if (frame.length == 1) {
            return handleACK(frame[0]);
        }
        byte[] data = Frame.parse(frame);
        if (data == null) {
            sendFrameRs(new byte[]{ControlCharcters.NAK.toByte()});
            if (counterNAKTax < 2) {
                counterNAKTax++;
                return null;
            }
            L.e("Fail taxi frames, counterNAKTax = " + counterNAKTax);
            return Boolean.FALSE;
        }
        counterNAKTax = 0;
        // A frame from the meter also means it has our last one.
        waitACK = false;
        sendFrameRs(new byte[]{ControlCharcters.ACK.toByte()});
        return handleData(data);
    }

    private Boolean handleACK(byte b) {
        if (!waitACK) {
            L.w("taxi: ignore " + ControlCharcters.toName(b));
            return null;
        }
        if (ControlCharcters.isACK(b)) {
            waitACK = false;
            lastFrame = null;
            return null;
        }
        if (counterNAK < 2) {
            counterNAK++;
            sendFrameRq(lastFrame);
            return null;
        }
        L.e("Fail handle NAK, counterNAK = " + counterNAK);
        return Boolean.FALSE;
    }

    private Boolean handleData(byte[] data) {
        byte command = data[0];
        if ((command == PAY || command == REFUND || command == REVERSAL_LAST) && data.length >= 1 + AMOUNT + CUR) {
            String amount = field(data, 1, AMOUNT);
            String cur = field(data, 1 + AMOUNT, CUR);
            if (command == PAY) {
                listener.onTaxPay(amount, cur);
            } else if (command == REFUND) {
                listener.onTaxRefund(amount, cur);
            } else {
                listener.onTaxReversalLast(amount, cur);
            }
        } else if (command == REVERSAL && data.length >= 1 + AMOUNT + CUR + CHECK_NUMBER) {
            listener.onTaxReversal(field(data, 1, AMOUNT), field(data, 1 + AMOUNT, CUR),
                    field(data, 1 + AMOUNT + CUR, CHECK_NUMBER));
        } else if (command == CHECK_COPY && data.length >= 1 + CHECK_NUMBER) {
            listener.onTaxCheckCopy(field(data, 1, CHECK_NUMBER));
        } else if (command == CONFIRM && data.length >= 2) {
            return data[1] == flag(true);
        } else {
            L.e("taxi: unknown or short command " + ControlCharcters.toName(command) + ", length " + data.length);
        }
        return null;
    }

    @Override
    public synchronized void onTimeoutA() {
        L.w("taxi: time out timer A");
        if (waitACK && counterNAK < 2) {
            counterNAK++;
            sendFrameRq(lastFrame);
        } else {
            interrupt();
            listener.onResult(false);
        }
    }

    @Override
    public void sendFrameRq(byte[] frame) {
        sendFrameRs(frame);
        startTimerA();
    }

    @Override
    public void sendFrameRs(byte[] frame) {
        transfer.send(frame, getClass().getSimpleName());
        L.w("taxi TX:" + ControlCharcters.toLog(frame));
    }

    private static byte flag(boolean approve) {
        return (byte) (approve ? '1' : '0');
    }

    private static byte[] text(String s) {
        return s != null ? s.getBytes(StandardCharsets.UTF_8) : new byte[0];
    }

    private static String field(byte[] data, int from, int length) {
        return new String(data, from, length, StandardCharsets.US_ASCII);
    }
}
