/*
 * Hosts the splash animation in a transparent SurfaceView drawn above the window and drives its
 * AnimThread from the surface callbacks. surfaceChanged() records the size and starts a thread if
 * none exists. surfaceDestroyed() stops and joins that thread, so the next surfaceChanged() starts
 * a fresh one. The frame counter lives here as an AtomicInteger: the thread advances it, restart()
 * resets it, and the thread's end reaches the listener through finish().
 */
package by.teltavik.gandlyarok.ui.anim;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import by.teltavik.utils.L;

import java.util.concurrent.atomic.AtomicInteger;

public class AnimView extends SurfaceView implements SurfaceHolder.Callback
{
    //---------------------------------------------------------------------------------------//
	private AnimThread thread = null;
	//---------------------------------------------------------------------------------------//
    private IAnimListener listener = null;
    //---------------------------------------------------------------------------------------//
    private AtomicInteger counter = new AtomicInteger(0);
    /**
     * Surface size from the last surfaceChanged(); the thread copies it only once, in its init().
     */
    private AtomicInteger width = new AtomicInteger(0);
	private AtomicInteger height = new AtomicInteger(0);

    //---------------------------------------------------------------------------------------//
    public AnimView(Context context)
    {
        super(context);
        init();
    }

    //---------------------------------------------------------------------------------------//
    public AnimView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    //---------------------------------------------------------------------------------------//
    public AnimView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    //---------------------------------------------------------------------------------------//
    private void init()
    {
		SurfaceHolder holder = getHolder();
		// Keeping the view on top with a transparent format lets the cleared parts of each frame
		// show what lies behind the view.
		setZOrderOnTop(true);
		holder.setFormat (PixelFormat.TRANSPARENT);
        holder.addCallback(this);
	}
    //---------------------------------------------------------------------------------------//
	public void setCounter(int frame)
    {
		// A value at or above the thread's frame count makes the thread post the end on its next
		// pass.
		counter.set(frame);
	}
    //---------------------------------------------------------------------------------------//
    public int getCounter()
    {
        return counter.get();
    }
    //---------------------------------------------------------------------------------------//
    public int incrementCounter()
    {
        return counter.incrementAndGet();
    }
    //---------------------------------------------------------------------------------------//
    public int getW()
    {
        return width.get();
    }
    //---------------------------------------------------------------------------------------//
    public int getH()
    {
        return height.get();
    }
    //---------------------------------------------------------------------------------------//
    public synchronized void setListener(IAnimListener listener)
    {
        this.listener = listener;
    }
    //---------------------------------------------------------------------------------------//
    protected synchronized void finish()
    {
        // Runs on the Handler's thread when AnimThread posts it. Without a listener the end is not
        // delivered, and L.traces() is passed to L.e instead.
        if (listener != null)
            listener.onAnimFinish();
        else
            L.e(L.traces());
    }
    //---------------------------------------------------------------------------------------//
    public synchronized void restart()
    {
        // Replays the animation: the counter returns to 0 and the thread may post the end again;
        // if no thread exists, only the counter is reset.
        counter.set(0);
        if (thread != null)
            thread.resart();
    }
    //---------------------------------------------------------------------------------------//
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
    }

    //---------------------------------------------------------------------------------------//
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        change(width, height);
    }
    //---------------------------------------------------------------------------------------//
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        destroy();
    }
    //---------------------------------------------------------------------------------------//
    private synchronized void change(int width, int height)
    {
        this.width.set(width);
        this.height.set(height);
        // Only the first size report starts a thread, and later reports update the size alone.
        if (thread == null)
	    {
		    thread  = new AnimThread(this);
		    thread.setRun(true);
		    thread.start();
	    }
    }

    //---------------------------------------------------------------------------------------//
    private synchronized void destroy()
    {
        if (thread != null)
	    {
            boolean retry = true;            
	        // Clearing run lets the loop exit after its current pass. The join retries when
	        // interrupted, so the thread has stopped drawing and recycled its bitmaps before
	        // surfaceDestroyed() returns.
	        thread.setRun(false);
		    while (retry)
		    {
		        try
		        {
		            thread.join();
                    retry = false;
		        }
		        catch (InterruptedException exc)
                {
                    L.e(exc);
                }
		    }
            // Dropping the reference lets the next surfaceChanged() start a new thread.
            thread = null;
		}
    }
}
