/*
 * Runs one exchange over a byte transport on its own thread. handle takes raw incoming chunks,
 * joins them to any leftover bytes, and queues complete frames and one-byte ACK/NAK replies. run
 * drains that queue into the subclass's handleFrame until it returns a non-null result, which goes
 * to the listener and ends the thread. Subclasses start timer A with startTimerA, and any incoming
 * data clears it. When more than five seconds pass on the timer, run calls onTimeoutA.
 */
package by.teltavik.beltax.sdk;

import by.teltavik.transfer.ITransferController;
import by.teltavik.utils.B;
import by.teltavik.utils.L;

import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

public abstract class Controller extends Thread {
    private static final int TIME_OUT_TIMER_A = 5000;
    protected ITaxControllerListener listener;
    protected ITransferController transfer;
    /**
     * Holds bytes not yet used, such as a frame whose end has not arrived, or null when nothing is
     * pending. Guarded by the frames lock.
     */
    private byte[] buffer = null;
    private Queue<byte[]> frames = new ConcurrentLinkedQueue<>();
    /**
     * Start time of timer A in milliseconds; 0 means the timer is not running.
     */
    private AtomicLong startPointTimerA = new AtomicLong(0);
    private Random random = new Random();

    /**
     * Return null to keep the exchange going; a non-null value is sent to the listener and stops
     * the thread.
     */
    public abstract Boolean handleFrame(byte[] frame);

    public abstract void onTimeoutA();

    @Deprecated
    public abstract void reset();

    public abstract void sendFrameRq(byte[] frame);

    public abstract void sendFrameRs(byte[] frame);

    public void handle(byte[] buffer) {
        // Any incoming data stops timer A.
        this.startPointTimerA.set(0L);
        synchronized (this.frames) {
            if (this.buffer != null) {
                this.buffer = Frame.merge(this.buffer, buffer);
            } else {
                this.buffer = buffer;
            }
            int size = this.frames.size();
            int i = 0;
            while (true) {
                if (i >= this.buffer.length) {
                    i = -1;
                    break;
                }
                if (ControlCharcters.isACKorNAK(this.buffer[i])) {
                    put(new byte[]{this.buffer[i]});
                } else if (ControlCharcters.isSTX(this.buffer[i])) {
                    // An STX with 16 or fewer bytes after it is not parsed yet; the bytes from the
                    // STX on are kept for the next chunk.
                    if (i + 16 >= this.buffer.length) {
                        break;
                    }
                    // frame layout: STX, 2-byte length, key, payload, ETX, 2 trailing bytes
                    int messageLen = B.bytesToInt(this.buffer[i + 1], this.buffer[i + 2]);
                    int etxPos = i + 3 + messageLen;
                    // Also waits until the buffer reaches two bytes past the expected ETX, the end
                    // of the frame.
                    if (etxPos + 2 >= this.buffer.length) {
                        break;
                    }
                    if (ControlCharcters.isETX(this.buffer[etxPos])) {
                        byte[] message = new byte[messageLen + 6];
                        System.arraycopy(this.buffer, i, message, 0, message.length);
                        put(message);
                    } else {
                        L.e("Corrupted message buffer: " + B.bytesToHex(this.buffer, i, messageLen + 6));
                    }
                    // Jumps to the frame's last byte so the i++ lands after it: a length of 10 at
                    // i=0 gives 15, then 16. A frame without its ETX is skipped the same way.
                    i += messageLen + 5;
                }
                i++;
            }
            // i is -1 when every byte was used, so the buffer is cleared. Otherwise the bytes from
            // the break position on are kept.
            if (i >= 0) {
                if (i > 0) {
                    byte[] tail = new byte[this.buffer.length - i];
                    System.arraycopy(this.buffer, i, tail, 0, tail.length);
                    this.buffer = tail;
                }
            } else {
                this.buffer = null;
            }
            if (size < this.frames.size()) {
                this.frames.notifyAll();
            }
        }
    }

    private void put(byte[] buffer) {
        this.frames.add(buffer);
        L.w("taxi:" + ControlCharcters.toLog(buffer));
    }

    public synchronized void start(ITransferController transfer, ITaxControllerListener listener) {
        L.i("start controller: " + getClass().getSimpleName());
        this.transfer = transfer;
        this.listener = listener;
        reset();
        start();
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            try {
                try {
                    while (!this.frames.isEmpty()) {
                        byte[] frame = this.frames.poll();
                        synchronized (this) {
                            // handleFrame runs under the object lock, as start does, but
                            // onTimeoutA below does not.
                            Boolean result = handleFrame(frame);
                            if (result != null) {
                                this.listener.onResult(result);
                                L.d("controller " + getClass().getSimpleName() + " was stopped");
                                return;
                            }
                        }
                    }
                    synchronized (this.frames) {
                        if (this.frames.isEmpty()) {
                            // Wakes on a new frame, on startTimerA or after five seconds, so timer
                            // A is checked at least that often.
                            this.frames.wait(TIME_OUT_TIMER_A);
                        }
                    }
                    long startTimer = this.startPointTimerA.get();
                    // Fires on each pass while the timer stays set and over five seconds old,
                    // until handle clears it or startTimerA restarts it.
                    if (startTimer > 0 && System.currentTimeMillis() - startTimer > TIME_OUT_TIMER_A) {
                        onTimeoutA();
                    }
                } catch (InterruptedException e) {
                    L.e(e);
                    L.d("controller " + getClass().getSimpleName() + " was stopped");
                    return;
                }
            } catch (Throwable th) {
                L.d("controller " + getClass().getSimpleName() + " was stopped");
                throw th;
            }
        }
        L.d("controller " + getClass().getSimpleName() + " was stopped");
    }

    protected void startTimerA() {
        this.startPointTimerA.set(System.currentTimeMillis());
        synchronized (this.frames) {
            // Wakes run so its next wait starts after this moment.
            this.frames.notify();
        }
    }

    protected int getNextKey() {
        // Key from 0 to 15.
        return this.random.nextInt(16);
    }
}
