/*
 * Shows a busy indicator with an optional message, or in its place a countdown circle with its own
 * message. setProgress and setProgressMessage drive the indicator. startTimer launches a
 * background thread that ticks once per second and posts each update to the main-thread Handler.
 * timerId marks the countdown that owns the display: starting a timer replaces it, and showTimer
 * ignores calls carrying any other id, so an older thread cannot hide a newer countdown. A timer's
 * end and cancelTimer both go through showTimer(false, ...), which clears timerId and restores the
 * indicator.
 */
package by.teltavik.gandlyarok.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.ui.CircleTimerView;
import by.teltavik.utils.L;

public class ProgressFragment extends Fragment {

    private boolean progress;

    private ProgressBar pb = null;
    private TextView pv = null;
    private CircleTimerView ctv = null;
    private TextView tv = null;

    /**
     * Start time in milliseconds of the active countdown, 0 when none; volatile because the timer
     * thread reads it while the main thread replaces it.
     */
    private volatile long timerId = 0;

    private Handler handler = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // Created in onCreate, so it is bound to the main looper and its posted runnables may
        // touch views.
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_progress, container, false);

        pb = (ProgressBar) v.findViewById(R.id.progress_bar);
        pv = (TextView) v.findViewById(R.id.progress_message);
        ctv = (CircleTimerView) v.findViewById(R.id.timer);
        tv = (TextView) v.findViewById(R.id.timer_message);

        return v;
    }

    public boolean isProgress() {
        return progress;
    }

    public void setProgress(boolean progress) {
        this.progress = progress;
        // Turning progress on drops any earlier message.
        if (progress) {
            pv.setText(null);
            pv.setVisibility(View.GONE);
        }
        // With id 0 this only takes effect when no countdown is active; a running timer keeps the
        // display.
        showTimer(false, 0);
    }

    public void setProgressMessage(String message) {
        final String msg = message;
        // Posted to the handler so callers on any thread can set the message.
        handler.post(new Runnable() {
            @Override
            public void run() {
                pv.setText(msg);
                pv.setVisibility((msg != null) && (msg.length() > 0) ? View.VISIBLE : View.GONE);
            }
        });
    }

    private synchronized void showTimer(boolean show, long timerId) {
        // Acts only when no countdown owns the display or the caller's id matches the owner.
        if (this.timerId == 0 || this.timerId == timerId) {
            if (!show) {
                this.timerId = 0;
            } else {
                // Showing the timer discards the progress message, so it stays hidden after the
                // timer ends.
                pv.setText(null);
            }

            pb.setVisibility(show ? View.GONE : View.VISIBLE);
            pv.setVisibility(!show && ((pv.getText() != null) && (pv.getText().length() >= 1))
                    ? View.VISIBLE : View.GONE);
            ctv.setVisibility(show ? View.VISIBLE : View.GONE);
            tv.setVisibility(show && ((tv.getText() != null) && (tv.getText().length() > 0))
                    ? View.VISIBLE : View.GONE);
        }
    }

    private void updateTimer(int sec, int fullSec) {
        ctv.updateTimer(sec, fullSec);
    }

    public synchronized void startTimer(final int sec, final String message) {
        // The new id is also the start time; an older thread sees the change at its next check and
        // stops.
        timerId = System.currentTimeMillis();

        final long id = timerId;
        Thread timer = new Thread() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showTimer(true, id);
                        updateTimer(sec, sec);
                        tv.setText(message);
                        tv.setVisibility((message != null) && (message.length() > 0) ? View.VISIBLE : View.GONE);
                    }
                });

                try {
                    for (int i=1; i<=sec; i++) {
                        if (id != timerId) {
                            break;
                        }
                        // Waits until id + i seconds of wall-clock time rather than a fixed 1000
                        // ms, so delays do not accumulate; e.g. if tick 1 finishes 1030 ms after
                        // start, the wait for tick 2 is 970 ms.
                        long l = id+i*1000-System.currentTimeMillis();
                        L.d("id = " + id + ", l = " + l);
                        if (l > 0) {
                            // Joining its own thread never completes early, so this simply sleeps
                            // for l ms.
                            join(l);
                        }
                        final int t = i;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Rechecked on the main thread because a newer timer may have
                                // started after this tick was posted.
                                if (id == timerId) {
                                    updateTimer(sec-t, sec);
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    L.e(e);
                }

                // Hides the countdown at the end; showTimer ignores it if a newer timer has taken
                // over.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showTimer(false, id);
                    }
                });
            }
        };

        timer.start();
    }

    public synchronized void cancelTimer() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // timerId is read when the runnable runs, so it cancels whichever countdown is
                // active at that moment.
                showTimer(false, timerId);
            }
        });
    }
}
