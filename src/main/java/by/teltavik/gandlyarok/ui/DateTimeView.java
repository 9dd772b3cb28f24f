/*
 * Renders a day-number text, a month label rotated -90 degrees to its right, a time string along
 * the bottom, and a filled indicator strip on the left edge. The constructor reads XML attributes
 * into three TextDrawers and an IndicatorDrawer, then sets alignments and builds the paints.
 * onSizeChanged centres the date-plus-month block horizontally and places all three texts, giving
 * the month its coordinates in the rotated frame that onDraw uses. The public setters change text
 * or colour and invalidate. Positions are computed only in onSizeChanged, from the drawers'
 * two-digit bounds.
 */
package by.teltavik.gandlyarok.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import by.teltavik.gandlyarok.R;
import by.teltavik.utils.L;

public class DateTimeView extends View {
    private TextDrawer date = null;
    private TextDrawer month = null;
    private TextDrawer time = null;
    private IndicatorDrawer indicator = null;

    // additional padding
    private int dateTopPadding = 0;
    private int monthLeftPadding = 0;
    private int timeLeftPadding = 0;

    public DateTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        date = new TextDrawer(context);
        month = new TextDrawer(context);
        time = new TextDrawer(context);
        indicator = new IndicatorDrawer();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DateTimeView);

        int n = a.getIndexCount();
        for (int i = 0; i < n; i++)
        {
            int attr = a.getIndex(i);
            switch (attr)
            {
                // As in the other views, only attributes present in the XML reach this switch;
                // absent ones keep the field defaults.
                case R.styleable.DateTimeView_indicator_size:
                    indicator.size = a.getDimensionPixelSize(attr, L.convertSPsToPixels(context, IndicatorDrawer.DEF_SIZE));
                    break;
                case R.styleable.DateTimeView_indicator_color:
                    indicator.color = a.getColor(attr, IndicatorDrawer.DEF_COLOR);
                    break;

                case R.styleable.DateTimeView_date_top_padding:
                    dateTopPadding = a.getDimensionPixelSize(attr, 0);
                    break;
                case R.styleable.DateTimeView_date_text_color:
                    date.color = a.getColor(attr, Color.BLACK);
                    break;
                case R.styleable.DateTimeView_date_text_size:
                    date.setTextSize(a.getDimensionPixelSize(attr, L.convertSPsToPixels(context, 12.0F)));
                    break;
                case R.styleable.DateTimeView_date_text:
                    date.setText(a.getString(attr));
                    break;
                case R.styleable.DateTimeView_date_font_family:
                    date.setFontFamily(a.getString(attr));
                    break;

                case R.styleable.DateTimeView_month_left_padding:
                    monthLeftPadding = a.getDimensionPixelSize(attr, 0);
                    break;
                case R.styleable.DateTimeView_month_text_color:
                    month.color = a.getColor(attr, Color.BLACK);
                    break;
                case R.styleable.DateTimeView_month_text_size:
                    month.setTextSize(a.getDimensionPixelSize(attr, L.convertSPsToPixels(context, 12.0F)));
                    break;
                case R.styleable.DateTimeView_month_text:
                    month.setText(a.getString(attr));
                    break;
                case R.styleable.DateTimeView_month_font_family:
                    month.setFontFamily(a.getString(attr));
                    break;

                case R.styleable.DateTimeView_time_left_padding:
                    timeLeftPadding = a.getDimensionPixelSize(attr, 0);
                    break;
                case R.styleable.DateTimeView_time_text_color:
                    time.color = a.getColor(attr, Color.BLACK);
                    break;
                case R.styleable.DateTimeView_time_text_size:
                    time.setTextSize(a.getDimensionPixelSize(attr, L.convertSPsToPixels(context, 12.0F)));
                    break;
                case R.styleable.DateTimeView_time_text:
                    time.setText(a.getString(attr));
                    break;
                case R.styleable.DateTimeView_time_font_family:
                    time.setFontFamily(a.getString(attr));
                    break;

                default:
                    L.e("Unknown attribute for " + DateTimeView.class.getSimpleName() + ": " + attr);
                    break;
            }
        }
        a.recycle();

        // Each paint is built after the attribute loop, and alignment is set before initPaint for
        // each text.
        indicator.initPaint();

        date.isFixedWidth = true;
        date.setAlign(Paint.Align.RIGHT);
        date.initPaint();

        month.setAlign(Paint.Align.RIGHT);
        month.initPaint();

        time.setAlign(Paint.Align.LEFT);
        time.initPaint();

        if (pBounds != null)
        {
            pBounds.setStyle(Paint.Style.STROKE);
            pBounds.setColor(0xFF5555FF);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The horizontal extent of the block is the date width, plus the padding, plus the month's
        // height, because the month is drawn sideways. Example: w=300, paddings 10, date width 80,
        // padding 10, month height 20 gives (280-80-10-20)/2 = 85.
        int xOffset = (w - getPaddingLeft() - getPaddingRight() - date.maxTwoDigitsBounds.width()
                - monthLeftPadding - month.maxTwoDigitsBounds.height())/2;

        // The date is right-aligned, so its right edge is at 10+85+80 = 175 in the example. Its
        // baseline sits one text size below the top padding plus dateTopPadding.
        date.setPos(getPaddingLeft() + xOffset + date.maxTwoDigitsBounds.width(),
                getPaddingTop() + dateTopPadding + date.textSize);

        // date.posText.y is top edge of the textDrawer filling gaps in top for text drawn at 90 degree angle
        month.setPos(-(date.posText.y - date.maxTwoDigitsBounds.height()),
                w - xOffset - getPaddingRight());

        // The time is left-aligned from the block's left edge, with its baseline on the bottom
        // padding line.
        time.setPos(getPaddingLeft() + xOffset + timeLeftPadding,
                h - getPaddingBottom());
    }

    private Paint pBounds = null;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (canvas == null)
            return;

        // draw indicator
        canvas.drawRect(0, 0, indicator.size, getHeight(), indicator.paint);

        if (pBounds != null)
        {
            canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(), pBounds);

            canvas.drawRect(0, 0, getWidth(), getHeight(), pBounds);

            canvas.drawRect(date.measuredText, pBounds);
        }

        canvas.drawText(date.text, date.posText.x , date.posText.y, date.p);

        // The month's coordinates from onSizeChanged are in this rotated frame. A rotated point
        // (x, y) lands on screen at (y, -x), so the baseline is at screen x 300-85-10 = 205 in the
        // example. The label's upper end is level with the top of the date text.
        canvas.save();
        canvas.rotate(-90);

        if (pBounds != null)
        {
            canvas.drawRect(month.measuredText, pBounds);
        }
        canvas.drawText(month.text, month.posText.x , month.posText.y, month.p);

        // Restoring here keeps the time text drawn unrotated.
        canvas.restore();

        if (pBounds != null)
        {
            canvas.drawRect(time.measuredText, pBounds);
        }
        canvas.drawText(time.text, time.posText.x , time.posText.y, time.p);

    }

    public void setIndicatorColor(int color)
    {
        indicator.setColor(color);
        invalidate();
    }

    public void setDateText(String text)
    {
        date.setText(text);
        invalidate();
    }

    /**
     * Upper-casing is applied only on this setter path, not to month text that comes from XML.
     */
    public void setMonthText(String text)
    {
        month.setText(text);
        month.setTextAllCaps();
        invalidate();
    }

    public void setTimeText(String text)
    {
        time.setText(text);
        invalidate();
    }

    /**
     * Holds the paint for the left strip; it is inner so the size initialiser can call
     * getContext().
     */
    private class IndicatorDrawer
    {
        protected static final int DEF_SIZE = 5;
        protected static final int DEF_COLOR = Color.TRANSPARENT;

        protected Paint paint = new Paint();

        protected int color = DEF_COLOR;
        protected int size = L.convertSPsToPixels(getContext(), DEF_SIZE);

        protected Paint initPaint()
        {
            paint.setColor(this.color);
            paint.setStyle(Paint.Style.FILL);

            return paint;
        }

        /**
         * The paint is rebuilt immediately. setIndicatorColor then invalidates so the new colour
         * shows.
         */
        public void setColor(int color) {
            this.color = color;
            initPaint();
        }
    }
}
