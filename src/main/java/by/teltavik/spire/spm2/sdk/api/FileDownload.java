/*
 * Downloads one file to the reader through the File_Download command. setFile checks the name,
 * prefixes the drive letters and reads the whole stream into chunks of at most 1024 bytes. getData
 * builds the request from the name, total size and baud rate. After the reader answers
 * Ready_to_receive_file_data_content, one chunk is sent per ACK, and a final File_received_OK
 * response gives success. chunkIndex and contentProcessed track this progress; reset returns both
 * to the start while keeping the loaded chunks.
 */
package by.teltavik.spire.spm2.sdk.api;

import by.teltavik.spire.spm2.sdk.api.model.Frame;
import by.teltavik.spire.spm2.sdk.api.model.SPm2CommandResult;
import by.teltavik.spire.spm2.sdk.api.values.BaudRate;
import by.teltavik.spire.spm2.sdk.api.values.ControlCharcters;
import by.teltavik.spire.spm2.sdk.api.values.LoadResponseValue;
import by.teltavik.spire.spm2.sdk.api.values.MessageIdentifiers;
import by.teltavik.utils.B;
import by.teltavik.utils.L;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class FileDownload extends SPm2Controller {
    /**
     * Three characters, so names of up to 29 characters fit the 32-symbol limit.
     */
    private static final String DRIVE_LETTERS = "f:\\";
    private static final int MAX_CHUNK_SIZE = 1024;
    private String fileName = null;
    private long fileSize;
    private BaudRate baudRate = BaudRate.BAUD_DEFAULT;
    /**
     * Index of the last chunk sent. It is -1 when no chunk transfer is under way, which makes ACK
     * handling fall back to the base class.
     */
    private int chunkIndex = -1;
    private List<byte[]> chunks = new LinkedList<>();
    /**
     * Stays false until the ready response arrives. It also selects which response value
     * checkResponseValue accepts.
     */
    private boolean contentProcessed = false;
    private String testFileName = null;

    /**
     * The name serves both as the display name and, through setFile, as the file to load. If
     * setFile rejects the input, fileName stays null and getData only logs and returns the base
     * data.
     */
    public static FileDownload getInstance(final String fileName, final InputStream is) {
        final FileDownload fd = new FileDownload(fileName);
        fd.setFile(fileName, is);
        return fd;
    }

    public FileDownload(final String testFileName) {
        this(testFileName, BaudRate.BAUD_DEFAULT);
    }

    public FileDownload(final String testFileName, final BaudRate baudRate) {
        super(MessageIdentifiers.File_Download);
        this.testFileName = testFileName;
        this.baudRate = baudRate;
    }

    public String getTestFileName() {
        return testFileName;
    }

    @Override
    public String getTextName() {
        StringBuilder sb = new StringBuilder(super.getTextName());
        if (testFileName != null) {
            sb.append(" (").append(testFileName).append(")");
        }
        return sb.toString();
    }

    @Override
    public void reset() {
        super.reset();
        chunkIndex = -1;
        contentProcessed = false;
    }

    /**
     * file name together with the drive letters is at most 32 symbols
     */
    public long setFile(final String fileName, final InputStream is) {
        // For example, a 30-character name plus the 3 drive characters makes 33 and is rejected.
        if (fileName == null || fileName.length() > (32 - DRIVE_LETTERS.length())) {
            L.e("ConfigConvertor file name is invalid.");
            return -1;
        }
        // Only printable ASCII from space to tilde is allowed.
        for (char ch : fileName.toCharArray()) {//check rests
            if (ch < ' ' || ch > '~') {
                L.e("ConfigConvertor file name has incorrect symbol: 0x" + B.bytesToHex(new byte[]{(byte) ch}));
                return -1;
            }
        }
        if (is == null) {
            L.e("Input stream is null");
            return -1;
        }
        this.fileName = DRIVE_LETTERS + fileName;
        // Size and chunks are reset before reading, so a repeated call replaces the earlier file
        // rather than appending to it.
        this.fileSize = 0;
        chunks.clear();
        byte[] buffer = new byte[MAX_CHUNK_SIZE];
        int read;
        try {
            // Each read may return fewer than 1024 bytes, so chunk sizes follow the stream and
            // only the total is fixed.
            while ((read = is.read(buffer)) != -1) {
                this.fileSize += read;
                byte[] chunk = new byte[read];
                System.arraycopy(buffer, 0, chunk, 0, chunk.length);
                chunks.add(chunk);
            }
        } catch (IOException e) {
            L.e(e);
            return -1;
        }
        L.d("file \"" + this.fileName + "\", "
                + this.fileSize + " bytes, "
                + chunks.size() + " chunks");
        return fileSize;
    }

    /**
     * Data: full file name, FS, file size in bytes, FS, baud rate symbol.
     */
    @Override
    public byte[] getData() {
        // An empty file of size 0 is refused like a missing one. Worked case: the name f:\a.bin
        // with size 2048 gives 8 + 4 + 3 = 15 bytes, with FS at index 8, the digits at 9..12, FS
        // at 13 and the baud symbol at 14.
        if (fileName != null && fileSize >= 1) {
            byte[] f = fileName.getBytes();
            byte[] s = String.valueOf(fileSize).getBytes();
            byte[] data = new byte[f.length + s.length + 3];
            System.arraycopy(f, 0, data, 0, f.length);
            data[f.length] = ControlCharcters.FS.toByte();
            System.arraycopy(s, 0, data, f.length + 1, s.length);
            data[data.length - 2] = ControlCharcters.FS.toByte();
            data[data.length - 1] = baudRate.toByte();
            return data;
        }
        L.e("Incorrect loading file.");
        return super.getData();
    }

    @Override
    protected SPm2CommandResult handleFrameACK(byte[] frame) {
        if (chunkIndex < 0) {
            return super.handleFrameACK(frame);
        }
        // Each ACK for a sent chunk triggers the next chunk. After the ACK for the last chunk, the
        // transfer state is cleared and waitACK is turned off, leaving the final detail response
        // to end the command.
        if (ControlCharcters.isACK(frame[0])) {
            if (chunkIndex >= (chunks.size() - 1)) {
                L.d("EPOS complete loading chunks");
                chunkIndex = -1;
                waitACK = false;
            } else {
                sendNextChunk();
            }
        } else {
            // Anything other than ACK stops the chunk transfer. If it is an STX frame, it is then
            // handled as an ordinary response.
            L.d("EPOS terminate loading");
            chunkIndex = -1;
            waitACK = false;
            if (ControlCharcters.isSTX(frame[0])) {
                return handleFrameCommon(frame);
            }
        }
        return null;
    }

    @Override
    protected SPm2CommandResult handleFrameDetail(byte[] frame) {
        if (!checkResponseValue(frame)) {
            return fail();
        }
        // This is the second detail response, after all chunks; checkResponseValue has already
        // required File_received_OK, so the command succeeds.
        if (contentProcessed) {
            return success();
        }
        // This is the first detail response. waitACK is set before chunk 0 is sent so that the
        // reader's ACKs reach handleFrameACK.
        contentProcessed = true;
        waitACK = true;
        return sendNextChunk();
    }

    protected SPm2CommandResult sendNextChunk() {
        chunkIndex++;
        // Running past the last chunk fails the command, for example when there were no chunks at
        // all.
        if (chunks.size() <= (chunkIndex)) {
            L.e("Chunk index out of bounds, chunkIndex = " + chunkIndex + ", chunks" +
                    ".size() = " + chunks.size());
            return fail();
        }

        byte[] chunk = chunks.get(chunkIndex);
        // Chunk 0 carries 9 extra bytes (STX, a 4-byte size and a 4-byte CRC), and later chunks
        // carry 4 (the CRC only). For example, a 1024-byte first chunk makes a 1033-byte frame
        // with data at 5..1028 and the CRC at 1029..1032.
        byte[] frame = new byte[chunk.length + (chunkIndex == 0 ? 9 : 4)];

        int from = 0;
        if (chunkIndex == 0) {
            frame[0] = ControlCharcters.STX.toByte();
            byte[] size = B.longLowToBytes(fileSize);
            System.arraycopy(size, 0, frame, 1, size.length);
            from = 5;
        }
        //from = 0 or 5
        System.arraycopy(chunk, 0, frame, from, chunk.length);
        // The CRC covers only this chunk's data, not the STX or the size prefix.
        byte[] crc = B.longLowToBytes(Frame.crc32(chunk));
        System.arraycopy(crc, 0, frame, from + chunk.length, crc.length);
        sendFrameRs(frame);
        return null;
    }

    @Override
    protected boolean checkResponseValue(byte[] frame) {
        // The response value sits at index 4, so frames shorter than 7 bytes are rejected before
        // it is read.
        final int index = 4;
        final int minSize = 7;
        if (frame.length < minSize) {
            listener.onLog("Load response lenght is invalid = " + frame.length);
            return false;
        }
        boolean hasValue = false;
        LOOP:
        for (LoadResponseValue value : LoadResponseValue.values()) {
            if (value.toByte() == frame[index]) {
                listener.onLog("Load response value: " + value.toString());
                hasValue = true;
                // A known value that is not the one expected for the current phase still fails,
                // for example File_received_OK while contentProcessed is false.
                if (value == (contentProcessed ? LoadResponseValue.File_received_OK
                        : LoadResponseValue.Ready_to_receive_file_data_content)) {
                    return true;
                }
                break LOOP;
            }
        }
        if (!hasValue) {
            listener.onLog("Load response value is invalid = " + (char) frame[index]);
        }
        return false;
    }
}
