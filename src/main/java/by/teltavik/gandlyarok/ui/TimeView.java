/*
 * Draws a filled indicator bar down the left edge and one line of text near the centre, configured
 * from DateTimeView attributes. The constructor fills the inner IndicatorDrawer and a TextDrawer
 * from the attributes and then calls their initPaint methods. onSizeChanged places the text, and
 * onDraw paints the bar and then the text. setIndicatorColor and setTimeText update the drawers
 * and ask for a redraw.
 */
package by.teltavik.gandlyarok.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import by.teltavik.gandlyarok.R;
import by.teltavik.utils.L;

public class TimeView extends View {

    /**
     * An inner, non-static class, so it can use the enclosing view's getContext for its default
     * size.
     */
    private class IndicatorDrawer {

        /**
         * A color value of 0 is fully transparent, so the bar is invisible unless a color is set.
         */
        protected static final int DEF_COLOR = 0;
        protected static final int DEF_SIZE = 5;

        protected Paint indicatorPaint = null;

        protected int color = DEF_COLOR;
        protected int size = 0;

        public IndicatorDrawer() {
            indicatorPaint = new Paint();
            size = L.convertSPsToPixels(getContext(), DEF_SIZE);
        }

        protected Paint initPaint() {
            indicatorPaint.setColor(color);
            indicatorPaint.setStyle(Paint.Style.FILL);
            return indicatorPaint;
        }

        public void setColor(int color) {
            this.color = color;
            this.initPaint();
        }
    }

    private TextDrawer time = null;
    private IndicatorDrawer indicator = null;

    private int dateTopPadding = 0;
    private int timeLeftPadding = 0;

    private Paint pBounds = null;

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        time = new TextDrawer(context);
        indicator = new IndicatorDrawer();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DateTimeView);
        int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.DateTimeView_date_top_padding:
                    dateTopPadding = a.getDimensionPixelSize(attr, 0);
                    break;
                case R.styleable.DateTimeView_indicator_color:
                    // Stored without touching the Paint; indicator.initPaint after the loop
                    // applies it.
                    indicator.color = a.getColor(attr, IndicatorDrawer.DEF_COLOR);
                    break;
                case R.styleable.DateTimeView_indicator_size:
                    indicator.size = a.getDimensionPixelSize(attr, L.convertSPsToPixels(context, IndicatorDrawer.DEF_SIZE));
                    break;
                case R.styleable.DateTimeView_time_left_padding:
                    timeLeftPadding = a.getDimensionPixelSize(attr, 0);
                    break;
                case R.styleable.DateTimeView_time_font_family:
                    time.setFontFamily(a.getString(attr));
                    break;
                case R.styleable.DateTimeView_time_text:
                    time.setText(a.getString(attr));
                    break;
                case R.styleable.DateTimeView_time_text_color:
                    // Also stored directly and only applied when time.initPaint runs after the
                    // loop.
                    time.color = a.getColor(attr, TextDrawer.DEF_TEXT_COLOR);
                    break;
                case R.styleable.DateTimeView_time_text_size:
                    time.setTextSize(a.getDimensionPixelSize(attr, L.convertSPsToPixels(context, TextDrawer.DEF_TEXT_SIZE)));
                    break;
                default:
                    L.e("Unknown attribute for " + TimeView.class.getSimpleName() + ": " + attr);
                    break;
            }
        }
        a.recycle();

        // These calls must follow the attribute loop so the parsed color, size and typeface reach
        // the Paints.
        indicator.initPaint();
        time.setAlign(Paint.Align.CENTER);
        time.initPaint();

        if (pBounds != null) {
            pBounds.setStyle(Paint.Style.STROKE);
            pBounds.setColor(0xFF5555FF);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example: w = 200, h = 100, no padding, timeLeftPadding 10 and a digit height of 30 put
        // the text at (110, 80). Its box then runs from y = 50, the centre, down to the baseline
        // at 80.
        int dw = (w - getPaddingLeft() - getPaddingRight()) / 2;
        int dh = (h - getPaddingTop() - getPaddingBottom()) / 2;

        time.setPos(getPaddingLeft() + dw + timeLeftPadding, getPaddingTop() + dh + time.maxTwoDigitsBounds.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (canvas == null) {
            return;
        }

        // The bar starts at x = 0 and spans the full height, ignoring padding.
        canvas.drawRect(0, 0, indicator.size, (float) getHeight(), indicator.indicatorPaint);

        if (pBounds != null) {
            canvas.drawRect(time.measuredText, pBounds);
        }
        // Alignment is CENTER, so posText.x is the middle of the text.
        canvas.drawText(time.text, time.posText.x, time.posText.y, time.p);
    }

    public void setIndicatorColor(int color) {
        // setColor also calls initPaint, so the Paint already has the new color before the redraw.
        indicator.setColor(color);
        invalidate();
    }

    public void setTimeText(String time) {
        // Recomputes the text box width and redraws the view with the new text.
        this.time.setText(time);
        invalidate();
    }
}
