/*
 * Draws one line of text centred in the view with a stroked rectangle around it, both in
 * R.color.red_tr_500. The text starts as the upper-cased R.string.transaction_cancel string. It
 * can be replaced by another upper-cased string resource. onDraw measures it on every draw to size
 * the frame.
 */
package by.teltavik.gandlyarok.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.StringRes;

import by.teltavik.gandlyarok.R;
import by.teltavik.utils.L;

public class StampView extends View {

    private Paint paint = null;
    private Paint textCenter = null;
    private Rect stampBounds = new Rect();

    private String text = "";

    public StampView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setBackgroundColor(Color.TRANSPARENT);

        int color = getResources().getColor(R.color.red_tr_500);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(L.convertSPsToPixels(context, 3));
        paint.setColor(color);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Text size follows the screen, not the view. Example: a 1080 x 1920 screen gives 1080 /
        // 21 = 51 pixels.
        int d = Math.min(dm.widthPixels, dm.heightPixels) / 21;
        textCenter = this.createPaint(color, Paint.Align.CENTER, d, null);

        text = this.getResources().getString(R.string.transaction_cancel).toUpperCase();
    }

    public StampView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StampView(Context context) {
        this(context, null);
    }

    public void setMessageTextByID(@StringRes int resId) {
        // No redraw is requested here; the new text appears at the next draw.
        text = this.getResources().getString(resId).toUpperCase();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();

        // The bounds are measured from the baseline origin, so top is negative and the height is
        // the glyph height dd.
        textCenter.getTextBounds(text, 0, text.length(), stampBounds);
        int dd = stampBounds.height();

        // A baseline at (h + dd) / 2 centres the glyphs vertically. Example: h = 200 and dd = 40
        // put the baseline at 120 and the glyphs roughly between 80 and 120.
        canvas.drawText(text, w / 2, (h + dd) / 2, textCenter);
        // Moves the measured box onto the drawn text, then widens it by dd on each side and by
        // dd/2 above and below. In the example this gives a frame from about 60 to 140.
        stampBounds.offset((w - stampBounds.width()) / 2, (h + dd) / 2);
        stampBounds.left -= dd;
        stampBounds.right += dd;
        stampBounds.top -= dd / 2;
        stampBounds.bottom += dd / 2;
        canvas.drawRect(stampBounds, paint);

        super.onDraw(canvas);
    }

    private Paint createPaint(int color, Paint.Align align, int size, Typeface typeface) {
        Paint res = new Paint();
        res.setColor(color);
        res.setTextAlign(align);
        res.setTextSize(size);
        if (typeface != null) {
            res.setTypeface(typeface);
        }
        return res;
    }
}
