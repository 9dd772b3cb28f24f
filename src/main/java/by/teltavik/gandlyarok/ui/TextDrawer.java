/*
 * Keeps a text with its Paint settings and position, and computes measuredText, the box the text
 * covers around posText. The text, size and position setters recompute that box at once. Color,
 * align and typeface reach the Paint only when initPaint runs, so callers set values first and
 * then call initPaint. The box height comes from maxTwoDigitsBounds, the union of the bounds of
 * "01" to "31", so every text gets the same height.
 */
package by.teltavik.gandlyarok.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

import by.teltavik.utils.L;

public class TextDrawer {

    protected static final int DEF_TEXT_SIZE = 12;
    protected static final int DEF_TEXT_COLOR = Color.BLACK;

    protected static final String EMPTY_TEXT = "";

    protected Paint p = null;

    protected String text = EMPTY_TEXT;
    protected int color = DEF_TEXT_COLOR;
    protected int textSize;
    protected Paint.Align align = Paint.Align.CENTER;
    protected Rect measuredText = new Rect();
    protected Point posText = new Point();
    protected Rect maxTwoDigitsBounds = new Rect();
    /**
     * When true, the box width is the widest two-digit width instead of the measured text width.
     */
    protected boolean isFixedWidth = false;

    protected Typeface typeface = null;
    protected String fontFamily = null;
    protected int textStyle = Typeface.NORMAL;

    public TextDrawer(Context context) {
        p = new Paint();
        textSize = L.convertSPsToPixels(context, DEF_TEXT_SIZE);
    }

    public Paint initPaint() {
        p.setColor(color);
        p.setTextAlign(align);
        p.setTextSize(textSize);
        p.setAntiAlias(true);
        if (typeface != null) {
            p.setTypeface(typeface);
        }

        initMaxTwoDigitsBounds();
        initMeasuredText();

        return p;
    }

    public void setAlign(Paint.Align align) {
        this.align = align;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setText(String s) {
        // Null or empty input becomes the empty string.
        text = TextUtils.isEmpty(s) ? EMPTY_TEXT : s;
        initMeasuredText();
    }

    public void setTextAllCaps() {
        text = text.toUpperCase();
        initMeasuredText();
    }

    public void setTextSize(int size) {
        // The box is recomputed with the Paint's current size; the new size reaches the Paint only
        // in initPaint.
        textSize = size;
        initMeasuredText();
    }

    /**
     * Each rectangle is merged into the field, so the result also keeps any area from earlier
     * calls.
     */
    public void initMaxTwoDigitsBounds() {
        Rect rect = new Rect();
        for (int i = 1; i < 32; i++) {
            String two = String.format("%02d", i);
            p.getTextBounds(two, 0, 2, rect);
            maxTwoDigitsBounds.union(rect);
        }
    }

    public void initMeasuredText() {
        int h = maxTwoDigitsBounds.height();
        int w = isFixedWidth ? maxTwoDigitsBounds.width() : (int) p.measureText(text);
        // The box is shifted by the alignment. Example: CENTER, w = 60, posText (100, 50), h = 20
        // gives a box from (70, 30) to (130, 50).
        int dx = align == Paint.Align.CENTER ? w / 2 : align == Paint.Align.RIGHT ? w : 0;
        measuredText.set(0, 0, w, h);
        // The bottom of the box sits on the baseline at posText.y.
        measuredText.offsetTo(posText.x - dx, posText.y - h);
    }

    public void setPos(int x, int y) {
        posText.set(x, y);
        initMeasuredText();
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
        initTypeface();
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
        initTypeface();
    }

    private void initTypeface() {
        typeface = null;
        try {
            // A named family is always created with Typeface.NORMAL, so textStyle only matters
            // when fontFamily is null.
            typeface = fontFamily != null ? Typeface.create(fontFamily, Typeface.NORMAL) : Typeface.create(Typeface.DEFAULT, textStyle);
        } catch (Exception te) {
            L.e("Could not get typeface: " + te.getMessage());
            typeface = null;
        }
    }
}
