/*
 * Base thread for one reader command. handle receives raw link bytes, cuts them into control bytes
 * and STX..ETX frames, and queues them; run takes the queued frames one by one and passes each to
 * handleFrame. The first non-null result goes to listener.onResult and ends the thread, so each
 * instance yields at most one result. Timer A is a timestamp that startTimerA arms and every
 * handle call clears. start may be called only once per instance, because it starts the thread.
 */
package by.teltavik.spire.spm2.sdk.api;

import by.teltavik.spire.spm2.sdk.ISPm2ControllerListener;
import by.teltavik.spire.spm2.sdk.api.model.Frame;
import by.teltavik.spire.spm2.sdk.api.model.SPm2CommandResult;
import by.teltavik.spire.spm2.sdk.api.values.ControlCharcters;
import by.teltavik.transfer.ITransferController;
import by.teltavik.utils.L;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

@SuppressWarnings({"ResultOfMethodCallIgnored", "unused"})
public abstract class Controller extends Thread {
    // Serves both as the longest single wait for frames and as the age after which timer A
    // expires.
    private static final int TIME_OUT_TIMER_A = 3000;
    protected ITransferController transfer;
    protected ISPm2ControllerListener listener;
    private byte[] buffer = null;
    private Queue<byte[]> frames = new ConcurrentLinkedQueue<byte[]>();
    private AtomicLong startPointTimerA = new AtomicLong(0);

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                if (frames.isEmpty()) {
                    // The queue is rechecked under the lock so that a frame queued between the
                    // first check and the wait is not missed, since handle notifies under this
                    // same lock.
                    synchronized (frames) {
                        if (frames.isEmpty()) {
                            frames.wait(TIME_OUT_TIMER_A);
                        }
                    }
                    long timerAStart = startPointTimerA.get();
                    // This check repeats after every wait, so onTimeoutA keeps being called until
                    // handle clears the timer or startTimerA re-arms it.
                    if (timerAStart > 0 && System.currentTimeMillis() - timerAStart > TIME_OUT_TIMER_A) {
                        onTimeoutA();
                    }
                } else {
                    byte[] frame = frames.poll();
                    // Holding this lock keeps frame handling from running while the synchronized
                    // start is still sending the first request.
                    synchronized (this) {
                        L.i("mPOS: " + Frame.getInfo(frame));
                        SPm2CommandResult result = handleFrame(frame);
                        if (result != null) {
                            listener.onResult(result);
                            return;
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            L.e(e);
        } finally {
            L.d("controller " + this.getClass().getSimpleName() + " was stopped");
        }
    }

    public void handle(byte[] frames) {
        startPointTimerA.set(0);
        synchronized (this.frames) {
            if (buffer != null) {
                // Bytes left from a frame that was still open at the end of the previous call are
                // joined with the new ones.
                buffer = Frame.merge(buffer, frames);
            } else {
                buffer = frames;
            }
            int from = -1, to = -1;
            // end of the last complete frame, -1 while a frame is still open
            int fromUp = -1;
            int initialSize = this.frames.size();
            for (int i = 0; i < buffer.length; i++) {
                byte data = buffer[i];
                // Outside a frame, ACK, NAK and EOT are queued as single-byte frames. Inside a
                // frame the same bytes count as plain data.
                if (from < 0 && ControlCharcters.isACKorNAKorEOT(data)) {
                    put(new byte[]{data});
                } else if (from < 0 && ControlCharcters.isSTX(data)) {
                    from = i;
                    fromUp = -1;
                    to = -1;
                } else if (to < 0 && ControlCharcters.isETX(data) && from >= 0) {
                    to = i;
                } else if (from >= 0 && to > 0 && i == (to + 1)) {
                    if (from == 0 && i == buffer.length - 1) {
                        put(buffer);
                    } else {
                        byte[] frame = new byte[i - from + 1];
                        System.arraycopy(buffer, from, frame, 0, frame.length);
                        put(frame);
                    }
                    fromUp = i;
                    from = -1;
                }
            }
            // Worked case: the buffer ACK, STX, a, ETX, x, STX, b queues ACK and then the four
            // bytes STX..x, and keeps STX, b for the next call. An open frame starting at index 0
            // keeps the buffer unchanged, and bytes outside any frame are dropped.
            if (fromUp >= 0 || from < 0) {
                buffer = null;
            } else if (from > 0) {
                byte[] b = new byte[buffer.length - from];
                System.arraycopy(buffer, from, b, 0, b.length);
                buffer = b;
            }
            if (initialSize < this.frames.size()) {
                this.frames.notifyAll();
            }
            return;
        }
    }

    private void put(byte[] frame) {
        frames.add(frame);
        L.w("RX:"+ControlCharcters.toLog(frame));
    }

    public synchronized void start(ITransferController transfer, ISPm2ControllerListener listener) {
        L.i("start controller: " + this.getClass().getSimpleName());
        this.transfer = transfer;
        this.listener = listener;
        reset();
        start();
        sendFrameRq(getFrame(true));
    }

    protected void startTimerA() {
        startPointTimerA.set(System.currentTimeMillis());
        // Wakes run so that its next wait of up to 3000 ms starts from the moment the timer was
        // armed, and the expiry is noticed roughly one timeout later.
        synchronized (frames) {
            frames.notify();
        }
    }

    public abstract byte[] getFrame(boolean first);

    public abstract SPm2CommandResult handleFrame(final byte[] frame);

    public abstract void sendFrameRq(final byte[] data);

    public abstract void sendFrameRs(final byte[] data);

    @Deprecated
    public abstract void reset();

    public abstract void onTimeoutA();
}
