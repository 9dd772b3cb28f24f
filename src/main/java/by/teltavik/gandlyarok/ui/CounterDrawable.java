/*
 * Draws a count badge: an accent-filled circle in the top-right corner of the bounds, with the
 * number in white bold centred on it. setCount stores the text and recomputes the geometry, and
 * onBoundsChange recomputes it again whenever the bounds move. When the count is not positive the
 * text is null and draw paints nothing. The static setCount places a badge into the ic_counter
 * layer of a LayerDrawable, reusing one that is already there.
 */
package by.teltavik.gandlyarok.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import by.teltavik.gandlyarok.R;

public class CounterDrawable extends Drawable {

    /**
     * Null means the badge is hidden. changed() measures this string, so it must only run while
     * the string is non-null.
     */
    private String text = null;
    private Paint bgP;
    private Paint textP;
    private float radius;
    private float centerX;
    private float centerY;
    private float textHeight;
    private float textY;

    public CounterDrawable(Context context) {
        Resources r = context.getResources();
        float textSize = r.getDimension(R.dimen.event_counter_text_size);

        bgP = new Paint();
        bgP.setColor(r.getColor(R.color.accent));
        bgP.setAntiAlias(true);
        bgP.setStyle(Paint.Style.FILL);

        textP = new Paint();
        textP.setColor(Color.WHITE);
        textP.setTypeface(Typeface.DEFAULT_BOLD);
        textP.setTextSize(textSize);
        textP.setAntiAlias(true);
        textP.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        if (text != null)
            changed();
    }

    @Override
    public void draw(Canvas canvas) {
        if (text != null) {
            canvas.drawCircle(centerX, centerY, radius, bgP);
            canvas.drawText(text, centerX, textY, textP);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    public void setCount(int count) {
        // Zero and negative counts hide the badge rather than showing a number.
        if (count > 0)  {
            text = Integer.toString(count);
            changed();
        }
        else
            text = null;

        invalidateSelf();
    }

    private void changed() {
        Rect bounds = getBounds();
        float width = bounds.width();
        float height = bounds.height();
        // Example: 48x48 bounds give radius (24-1)/2 = 11.5, centre x 48-11.5-1 = 35.5 and centre
        // y 12.5. That is a circle of a quarter of the smaller side's diameter, 1px in from the
        // top-right corner.
        radius = (Math.min(width, height)/2 - 1)/2;
        centerX = width - radius - 1;
        centerY = radius + 1;

        Rect rectText = new Rect();
        textP.getTextBounds(text, 0, text.length(), rectText);
        // The baseline sits half the measured text height below the centre, so the digits appear
        // vertically centred in the circle.
        textY = centerY + rectText.height()/2f;
    }

    public static void setCount(Context context, LayerDrawable icon, int count) {
        CounterDrawable badge;

        // Reusing the badge already in the layer keeps its paints and avoids building a new
        // drawable on each update.
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_counter);
        if (reuse instanceof CounterDrawable)
            badge = (CounterDrawable) reuse;
        else
            badge = new CounterDrawable(context);

        badge.setCount(count);
        // mutate stops the layer change from affecting other drawables that share the same
        // constant state.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_counter, badge);
    }
}
