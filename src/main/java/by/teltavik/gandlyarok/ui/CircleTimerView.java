/*
 * Draws a progress ring with a number centred inside it: a faint full oval, then a stroked arc
 * whose sweep is cur/max of a full turn, then the text. The constructor copies XML attributes into
 * a TextDrawer and the inner CircleDrawer and builds their paints. onSizeChanged derives the text
 * position and the arc rectangle from the padded size. updateTimer stores the values and
 * invalidates so onDraw repaints. arcBounds starts null and is set only in onSizeChanged, so the
 * first layout must come before the first draw.
 */
package by.teltavik.gandlyarok.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import by.teltavik.gandlyarok.R;
import by.teltavik.utils.L;

public class CircleTimerView extends View {

    private TextDrawer timer = null;
    private CircleDrawer circle = null;

    /**
     * Set only through updateTimer; the ratio cur/max sets how much of the circle the arc covers.
     */
    private int cur = 0;
    private int max = 0;

    private RectF arcBounds = null;

    public CircleTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        timer = new TextDrawer(context);
        circle = new CircleDrawer();

        // Only attributes actually present in the XML are visited through getIndex, so any absent
        // attribute keeps the default from the drawers' field initialisers.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleTimerView);

        int n = a.getIndexCount();
        for (int i = 0; i < n; i++)
        {
            int attr = a.getIndex(i);
            switch (attr)
            {
                case R.styleable.CircleTimerView_circle_color:
                    circle.color = a.getColor(attr, 0);
                    break;
                case R.styleable.CircleTimerView_circle_width:
                    circle.width = a.getDimensionPixelSize(attr, L.convertSPsToPixels(context, CircleDrawer.DEF_WIDTH));
                    break;

                case R.styleable.CircleTimerView_android_fontFamily:
                    timer.setFontFamily(a.getString(attr));
                    break;
                case R.styleable.CircleTimerView_android_textColor:
                    timer.color = a.getColor(attr, Color.BLACK);
                    break;
                case R.styleable.CircleTimerView_android_textStyle:
                    timer.setTextStyle(a.getInt(attr, Typeface.NORMAL));
                    break;
                case R.styleable.CircleTimerView_android_textSize:
                    timer.setTextSize(a.getDimensionPixelSize(attr, 0));
                    break;
                default:
                    // An unrecognised attribute index is logged and skipped rather than failing
                    // construction.
                    L.e("Unknown attribute for " + CircleTimerView.class.getSimpleName() + ": " + attr);
                    break;
            }
        }
        a.recycle();

        // Paints are built after the loop so they pick up the colour and width read from the
        // attributes.
        circle.initPaint();

        timer.setAlign(Paint.Align.CENTER);
        timer.initPaint();

        if (pBounds != null)
        {
            pBounds.setStyle(Paint.Style.STROKE);
            pBounds.setColor(0xFF5555FF);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example: w=200 with all paddings 10 gives x = 10 + 180/2 = 100. The baseline moves down
        // by half the two-digit text height so the number sits vertically centred on the same
        // point.
        timer.setPos(getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight())/2,
                getPaddingTop() + (h - getPaddingTop() - getPaddingBottom())/2 + timer.maxTwoDigitsBounds.height()/2);

        // The oval is inset by the full stroke width on each side so the stroke stays inside the
        // padded area. Example: w=200, padding 10, width 5 gives left 15 and right 185.
        int width = circle.width;
        arcBounds = new RectF(getPaddingLeft() + width, getPaddingTop() + width,
                getWidth() - getPaddingRight() - width, getHeight() - getPaddingBottom() - width);
    }

    /**
     * Field initialisers run before the constructor body, so the null check there sees this value.
     * When it is non-null, the text's measured bounds are outlined in onDraw.
     */
    private Paint pBounds = null;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (canvas == null)
            return;

        // The background oval is drawn first so the coloured arc paints over it.
        canvas.drawOval(arcBounds, circle.bgPaint);

        // Example: cur=15, max=60 gives 15*360/60 = 90 degrees.
        float sweepAngle = cur*360f/max;

        L.d("cur = " + cur + ", max = " + max + ", angle = " + sweepAngle);

        canvas.save();
        // A start of -90 is the 12 o'clock position, and the negative sweep runs
        // counter-clockwise. 90 degrees therefore fills the arc from the top round to the 9
        // o'clock point.
        canvas.drawArc(arcBounds, -90, -sweepAngle, false, circle.paint);

        if (pBounds != null)
            canvas.drawRect(timer.measuredText, pBounds);
        canvas.drawText(timer.text, timer.posText.x , timer.posText.y, timer.p);
    }

    /**
     * The paint is rebuilt but invalidate is not called here, so the new colour appears at the
     * next redraw.
     */
    public void setCircleColor(int color)
    {
        circle.setColor(color);
    }

    public void updateTimer(int cur, int max)
    {
        // Only cur is shown as text; max affects just the arc.
        timer.setText(String.valueOf(cur));
        this.cur = cur;
        this.max = max;
        this.invalidate();
    }

    /**
     * This is an inner, non-static class so its field initialiser can call getContext() on the
     * enclosing view.
     */
    private class CircleDrawer
    {
        protected static final int DEF_COLOR = Color.TRANSPARENT;
        /**
         * Alpha 0x10 over black gives a faint translucent ring behind the arc.
         */
        protected static final int DEF_COLOR_BG = 0x10000000;
        protected static final int DEF_WIDTH = 5;

        protected Paint paint = new Paint();
        protected Paint bgPaint = new Paint();

        protected int color = DEF_COLOR;
        protected int width = L.convertSPsToPixels(getContext(), DEF_WIDTH);

        /**
         * Both paints stroke at the same width so the arc exactly covers the background ring. The
         * background always uses DEF_COLOR_BG, and only the foreground paint is returned.
         */
        protected Paint initPaint()
        {
            paint.setColor(this.color);
            paint.setStrokeWidth(width);
            paint.setStyle(Paint.Style.STROKE);

            bgPaint.setColor(DEF_COLOR_BG);
            bgPaint.setStrokeWidth(width);
            bgPaint.setStyle(Paint.Style.STROKE);

            return paint;
        }

        public void setColor(int color) {
            this.color = color;
            initPaint();
        }
    }
}
