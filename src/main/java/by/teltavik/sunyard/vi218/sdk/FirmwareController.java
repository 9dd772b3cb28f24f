/*
 * Uploads firmware as the list of blocks built by setFirmware(): first a 4-byte big-endian length,
 * then 1000-byte slices, each followed by a one-byte checksum. transfer() sends every block except
 * the last with a reply wait and advances progress by an equal share per block. It then sends the
 * last block with the no-reply variant of execute() and a 2-second wait. Each setFirmware() call
 * appends to the same list, and it has to run before the thread reaches transfer().
 */
package by.teltavik.sunyard.vi218.sdk;

import by.teltavik.sunyard.vi218.sdk.api.FirmwareCommand;
import by.teltavik.transfer.ITransferController;
import by.teltavik.transfer.mpos.IPOSListener;
import by.teltavik.utils.L;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Загрузка прошивки на устройство
 * Первый блок - длина прошивки (4 байта), далее блоки прошивки с контрольной суммой в конце
 */

public class FirmwareController extends Controller {
    private static final int FIRMWARE_BLOCK_SIZE = 1000;
    private LinkedList<byte[]> firmwareCommandList = new LinkedList<>();

    public FirmwareController(ITransferController transfer, IPOSListener listener) {
        super(transfer, listener);
    }

    public void setFirmware(byte[] firmware) {
        if ((firmware != null) && (firmware.length != 0)) {
            byte[] cmdPref = new byte[4];

            // Writes the firmware size big-endian; for 70000 bytes (0x011170) the prefix is 00 01
            // 11 70.
            setBinLengthToBuffer(cmdPref, 0, firmware.length, cmdPref.length);

            firmwareCommandList.add(cmdPref);

            for (byte[] ba : divideArray(firmware, FIRMWARE_BLOCK_SIZE)) {
                byte[] tmp = new byte[ba.length + 1];

                System.arraycopy(ba, 0, tmp, 0, ba.length);
                tmp[tmp.length - 1] = getCRC8(ba, 0, ba.length);

                firmwareCommandList.add(tmp);
            }

            L.d("Create firmware commands done");

        } else
            throw new IllegalArgumentException("Incorrect firmware");
    }


    /**
     * Fills bit bytes ending at offset + bit, from the right end backwards, so the most
     * significant byte comes first. Higher bytes of length that do not fit are dropped.
     */
    private void setBinLengthToBuffer(byte[] buf, int offset, int length, int bit) throws IllegalArgumentException {
        if (offset + bit > buf.length) {
            throw new IllegalArgumentException("Buffer smaller than length size");
        }

        for (int i = 1; i <= bit; i++) {
            buf[offset + bit - i] = (byte) (length & 0xFF);
            length >>= 8;
        }
    }

    /**
     * Cuts source into consecutive chunks; 2500 bytes with size 1000 gives chunks of 1000, 1000
     * and 500 bytes, and an empty source gives no chunks.
     */
    private LinkedList<byte[]> divideArray(byte[] source, int chunksize) {
        LinkedList<byte[]> result = new LinkedList<>();
        int start = 0;

        while (start < source.length) {
            result.add(Arrays.copyOfRange(source, start, Math.min(source.length, start + chunksize)));
            start += chunksize ;
        }

        return result;
    }

    /**
     * Returns the low byte of the signed sum of the bytes; 0x80 and 0x01 sum to -127, which gives
     * 0x81.
     */
    private byte getCRC8(byte[] array, int offset, int length) {
        byte result = 0x00;
        int sum = 0;

        for (int i = 0; i < length; i++) {
            sum += array[i + offset];
        }

        result = (byte) (sum & 0xFF);

        return result;
    }


    @Override
    protected void transfer(long delay) throws Exception {
        float progress = 0;
        // Each block is worth 100/n percent of n blocks, and the first share is reported before
        // anything is sent; with 3 blocks each share is about 33.3.
        float size = 100f/((float)firmwareCommandList.size());

        progress += size;

        listener.onProgress(false, progress);
        int i = 0;

        // The last block is taken out of the list, so the loop below sends only the others.
        byte[] lastCmd = firmwareCommandList.removeLast();

        for(byte[] command:firmwareCommandList) {
            execute(new FirmwareCommand(command), delay, "firmware block command ... id - " + i);

            progress += size;
            listener.onProgress(false, progress);

            i++;
        }

        // The final block gets a 2-second wait and no reply is read, so the upload finishes
        // without a device answer to it.
        execute(new FirmwareCommand(lastCmd), 2 * 1000, "firmware block command ... id - " + i, false);

        listener.onProgress(true, 100f);
        listener.onConfig("done");
    }
}
