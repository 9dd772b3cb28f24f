/*
 * Plays a fixed-length splash animation on a SurfaceView from its own thread. run() first calls
 * init(), which reads the view size once, loads seven drawables named splash_0 to splash_6, and
 * builds the paints and four message strings. It then loops: lock the canvas, clear it, let draw()
 * render the frame picked by the view's shared counter, post the frame, advance the counter and
 * wait out the rest of the frame interval. When the counter reaches getFrameCount(), the end is
 * posted once to the view through a Handler. The loop stops when run is cleared or after ten
 * seconds, and the bitmaps are then recycled.
 */
package by.teltavik.gandlyarok.ui.anim;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;

import by.teltavik.gandlyarok.R;
import by.teltavik.utils.L;

import java.util.concurrent.atomic.AtomicBoolean;

public class AnimThread extends Thread
{
    //---------------------------------------------------------------------------------------//
    public static final int CYCLE = 50;

    //---------------------------------------------------------------------------------------//
    protected final String RES_PREFIX = "splash_";
    protected final int RES_COUNT = 7;
    /**
     * Serves as the wait after the last frame once the end has been posted, and as the target
     * frame interval, so a frame starts no sooner than about 5 ms after the previous one.
     */
    protected final long MAX_JOIN_TIME = 5; //msec
    //---------------------------------------------------------------------------------------//
    private Handler handler = null;
    protected SurfaceHolder holder;
    protected AnimView v = null;
    /**
     * Loop flag checked by run() on each pass; it is set true before start() and cleared by
     * fatalFinish() or by setRun(false) from outside.
     */
    protected AtomicBoolean run = new AtomicBoolean(false);
    /**
     * Time of the previous frame, first set at construction; run() measures the pacing wait from
     * it.
     */
    protected long t = 0;
    protected Bitmap[] bmp = null;
    protected BitmapFactory.Options opts = null;
    protected float textSize = 0;
    //---------------------------------------------------------------------------------------//
    protected Canvas canva = null;
    protected Paint p = null;
    protected Paint pTextBig = null;
    protected Paint pTextSmall = null;
    //---------------------------------------------------------------------------------------//
    protected float h = 0;
    protected float w = 0;
    //---------------------------------------------------------------------------------------//
    protected float teta = 0;
    protected float omega = 0;
    //---------------------------------------------------------------------------------------//
    protected float spaceW = 0;
    protected float spaceH = 0;
    //---------------------------------------------------------------------------------------//
    private AtomicBoolean finish = new AtomicBoolean(false);
    //---------------------------------------------------------------------------------------//
    private String[] messages = null;

    //---------------------------------------------------------------------------------------//
    public AnimThread (AnimView view)
    {
        super();
        this.v = view;
        this.holder = this.v.getHolder();
        t = System.currentTimeMillis();
        // Handler() binds to the looper of the constructing thread, the one calling
        // AnimView.change(), so v.finish() runs there and not on this animation thread.
        handler = new Handler();
    }

    //---------------------------------------------------------------------------------------//
    public void setRun(boolean flag)
    {
        run.set(flag);
    }
    //---------------------------------------------------------------------------------------//
    public void resart()
    {
        // Clearing the flag lets the end be posted again the next time the counter reaches
        // getFrameCount(); AnimView.restart() pairs this with resetting the counter to 0.
        finish.set(false);
    }
    //---------------------------------------------------------------------------------------//
    protected void loadBitmap(float viewHeight, float viewWidth, int numResAnim, String prefix)
    {
        bmp = new Bitmap[numResAnim];
        for (int i =  0; i < bmp.length; i++)
            bmp[i] = null;

        for (int i = 0; i < numResAnim; i++) {
            // The drawable is looked up by name at run time, e.g. prefix splash_ with i = 3 gives
            // splash_3.
            int resId = v.getResources().getIdentifier(String.format("%s%d", prefix, i), "drawable", v.getContext().getPackageName());
            Bitmap bitmap = BitmapFactory.decodeResource(v.getResources(), resId, opts);
            // Every bitmap except the last is stretched to exactly half width and half height,
            // ignoring its aspect ratio.
            if (i != (numResAnim - 1))
                bmp[i] = Bitmap.createScaledBitmap(bitmap, (int) viewWidth / 2, (int) viewHeight / 2, false);
            else {
                // The last bitmap keeps its aspect ratio at half the view height: a 400x200 source
                // in a 1000-pixel-high view gives sv = 400 / (200 / 500) = 1000.
                float sv = (float) bitmap.getWidth() / ((float) bitmap.getHeight() / (0.5f * viewHeight));
                bmp[i] = Bitmap.createScaledBitmap(bitmap, (int) sv, (int) viewHeight / 2, false);
            }
            // Below Android M the unscaled source is recycled as soon as it has been scaled.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                if ((bitmap != null) && (!bitmap.isRecycled()))
                {
                    bitmap.recycle();
                    System.gc();
                }
            }
        }
    }
    //---------------------------------------------------------------------------------------//
    protected void init()
    {
        // init() runs on the animation thread, so the drawables are decoded off the thread that
        // started it.
        h = v.getH();
        w = v.getW();
        teta = (float) getFrameCount() * 0.5f;
        omega = (float) getFrameCount() * 0.8f;
        loadBitmap(h, w, RES_COUNT, RES_PREFIX);
        opts = new BitmapFactory.Options();
        opts.inDither = true;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inScaled = false;
        //-----------------------------------------------------------------------------------//
        p = new Paint();
        // Text size is a sixteenth of the shorter side, e.g. 67.5 px for 1080x1920, and the small
        // lines use 0.64 of that (43.2 px).
        textSize = Math.min(w, h) / 16;
        pTextBig = new Paint();
        pTextBig.setColor(Color.WHITE);
        pTextBig.setTextSize(textSize);
        pTextBig.setTextAlign(Paint.Align.CENTER);
        pTextSmall = new Paint();
        pTextSmall.setColor(Color.WHITE);
        pTextSmall.setTextSize(textSize * 0.64f);
        pTextSmall.setTextAlign(Paint.Align.CENTER);
        messages = new String[4];
        messages[0] = v.getContext().getString(R.string.splash_big_0);
        messages[1] = v.getContext().getString(R.string.splash_big_1);
        messages[2] = v.getContext().getString(R.string.splash_small_0);
        messages[3] = v.getContext().getString(R.string.splash_small_1);
    }
    //---------------------------------------------------------------------------------------//
    protected void draw()
    {
        p.setAlpha(255);
        float alpha = 255;
        int cnt = v.getCounter();
        // Up to teta both layer sets sit at spaceW; after that, even-indexed bitmaps slide left
        // and odd-indexed ones slide right by w/teta canvas units per frame. With w = 1080 and
        // teta = 25, frame 30 gives firstL = 1080 - 1296 = -216 and secondL = 216, and a
        // half-width bitmap is fully off screen from frame 38.
        float firstL = teta >= cnt ? spaceW : spaceW + w  - (cnt  * w) / teta;
        float secondL = teta >= cnt ? spaceW : spaceW - w  + (cnt  * w / teta);
        // Doubling the scale lets the half-size bitmaps fill the view, and the offsets above are
        // in these scaled units.
        canva.scale(2.0f, 2.0f);
        canva.drawBitmap(bmp[0], firstL, spaceH, p);
        canva.drawBitmap(bmp[1], secondL, spaceH, p);
        canva.drawBitmap(bmp[2], firstL, spaceH, p);
        canva.drawBitmap(bmp[3], secondL, spaceH, p);
        canva.drawBitmap(bmp[4], firstL, spaceH, p);
        canva.drawBitmap(bmp[5], secondL, spaceH, p);
        // Alpha rises linearly from 0 at teta to 255 at omega, e.g. frame 31 gives 255 * 6 / 15 =
        // 102. Below teta the value is negative, but the teta checks that follow keep it unused.
        alpha = omega > cnt ? 255 * ((cnt - teta) / (omega - teta)) : 255;
        if (teta < cnt)
        {
            p.setAlpha((int)alpha);
            // Centers the last bitmap in the half-width canvas: a 1000-wide bitmap with w = 1080
            // is placed at -(1000 - 540) / 2 = -230.
            canva.drawBitmap(bmp[6], spaceW - ((float)bmp[6].getWidth() - w / 2.0f) / 2.0f, spaceH, p);
        }
        // Undoes the doubling so the text is placed in screen pixels.
        canva.scale(0.5f, 0.5f);
        if (teta < cnt)
        {
            pTextBig.setAlpha((int)alpha);
            // Lines are centered horizontally; the first starts at 65% of the height and the
            // others sit 1.1, 2.5 and 3.2 text sizes lower.
            canva.drawText(messages[0], spaceW + w / 2.0f, spaceH + h * 0.65f, pTextBig);
            canva.drawText(messages[1], spaceW + w / 2.0f, spaceH + h * 0.65f + textSize * 1.1f, pTextBig);
            pTextSmall.setAlpha((int)alpha);
            canva.drawText(messages[2], spaceW + w / 2.0f, spaceH + h * 0.65f + textSize * 2.5f, pTextSmall);
            canva.drawText(messages[3], spaceW + w / 2.0f, spaceH + h * 0.65f + textSize * 3.2f, pTextSmall);
        }
    }
    //---------------------------------------------------------------------------------------//
    @Override
    public void run()
    {
        // Start of the run, kept for the ten-second limit below.
        long timeStart = System.currentTimeMillis();
        //-----------------------------------------------------------------------------------//
        init();
        while (run.get())
        {
            canva = null;
            try
            {
                // lockCanvas returns null while the surface is not available, and then nothing is
                // drawn or posted on this pass.
                canva = holder.lockCanvas(null);
                if (canva != null)
                {
                    // The surface is transparent and on top, so each frame is cleared to full
                    // transparency rather than painted over the previous one.
                    canva.drawColor (Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    draw();
                }
            }
            catch (Exception exc)
            {
                // Any drawing failure posts the end if it has not been posted yet, and stops the
                // loop.
                L.e(exc);
                fatalFinish();
            }
            finally
            {
                if (canva != null)
                {
                    try { holder.unlockCanvasAndPost(canva); } catch (Exception exc) { L.e(exc); fatalFinish(); }
                }
            }
            try
            {
                // The counter stops at getFrameCount(). Reaching it posts the end once, and later
                // passes only redraw the last frame and wait.
                if (v.getCounter() < getFrameCount())
                    v.incrementCounter();
                else
                {
                    // This thread is still alive, so joining itself just waits up to MAX_JOIN_TIME
                    // ms and acts as a sleep.
                    if (finish.get())
                        join(MAX_JOIN_TIME);
                    else
                        finish();
                }
                //-----------------------------------------------------------------------
                long tick = MAX_JOIN_TIME - (System.currentTimeMillis() - t);
                // Waits out the rest of the frame interval: if 2 ms have passed since t, it waits
                // 3 ms; a slow frame gives tick <= 0 and no wait.
                if (tick > 0)
                    join(tick);
                t = System.currentTimeMillis();
                // After more than 10 s of running the loop stops, posting the end first if it was
                // never posted.
                if ((t - timeStart) > 10000)
                {
                    timeStart = t;
                    fatalFinish();
                }
                //-----------------------------------------------------------------------
            }
            catch (InterruptedException exc) { L.e(exc); }
        }
        //-----------------------------------------------------------------------------------//
        for (int i = 0; i < bmp.length; i++)
        {
            // The bitmaps are released once the loop ends, so a new thread must load them again.
            if ((bmp[i] != null) && (!bmp[i].isRecycled()))
            {
                bmp[i].recycle();
                bmp[i] = null;
                System.gc();
            }
        }
    }
    //---------------------------------------------------------------------------------------//
    private synchronized void finish()
    {
        // Checking and setting under the lock posts the end at most once per resart().
        if (!finish.get())
        {
            finish.set(true);
            handler.post(new Runnable() { public void run() { v.finish(); } });
        }
    }
    //---------------------------------------------------------------------------------------//
    private synchronized void fatalFinish()
    {
        // Makes sure the end is posted before the loop is stopped.
        if (!finish.get())
            finish();
        setRun(false);
    }
    //---------------------------------------------------------------------------------------//
    protected int getFrameCount()
    {
        return CYCLE;
    }
}
