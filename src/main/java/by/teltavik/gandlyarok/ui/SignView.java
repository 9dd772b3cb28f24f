/*
 * Captures a finger-drawn signature as a Path and exports it as a fixed-size bitmap or PNG. Touch
 * events add points to the shared path. onDraw paints padded corner marks, a dotted guide line, a
 * rotated hint and then the path. The optional ISignListener hears when the view switches between
 * empty and non-empty. onSizeChanged has to run before drawing so the guide line and the hint
 * position match the current size. getPngImage calls getBmpImage, which copies the path, scales
 * and centres it in a 250 by 500 box through onFitDraw, and then turns the bitmap by −90 degrees.
 */
package by.teltavik.gandlyarok.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import by.teltavik.gandlyarok.R;
import by.teltavik.utils.L;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SignView extends View implements View.OnTouchListener {

    public interface ISignListener {

        /**
         * Receives true when the path has no strokes and false once it has some; setListener,
         * onTouch and clear decide when it is called.
         */
        void state(boolean isEmpty);
    }

    /**
     * Pixel size of the export box before the −90 degree turn; onFitDraw shrinks and centres the
     * strokes to fit inside it.
     */
    private static final int DFAULT_SIGN_WIDTH = 250;
    private static final int DFAULT_SIGN_HEIGHT = 500;
    /**
     * Kept in a field so onFitDraw can scale the stroke by the same factor as the path.
     */
    private final int strokeWidth;

    private Path path = null;
    private Paint pSign = null;
    private Paint pCorners = null;
    private Paint pDotted = null;
    private final int cornerSize;

    private Drawable dBackground = null;
    private TextDrawer hint = null;

    /**
     * Vertical guide line at one third of the width, rebuilt on every size change.
     */
    private Path dottedPath = new Path();

    private ISignListener listener = null;

    public SignView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.setOnTouchListener(this);
        setBackgroundColor(Color.TRANSPARENT);

        hint = new TextDrawer(context);

        // Only the four SignView attributes are handled; any other index is passed to L.e and
        // otherwise ignored.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SignView);
        int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.SignView_sign_background:
                    dBackground = a.getDrawable(attr);
                    break;
                case R.styleable.SignView_sign_hint:
                    String value = a.getString(attr);
                    if (value != null) {
                        // The hint is stored in lower case whatever case the attribute uses.
                        hint.setText(value.toLowerCase());
                    }
                    break;
                case R.styleable.SignView_sign_hint_font_family:
                    hint.setFontFamily(a.getString(attr));
                    break;
                case R.styleable.SignView_sign_hint_text_size:
                    hint.setTextSize(a.getDimensionPixelSize(attr, L.convertSPsToPixels(context, 12)));
                    break;
                default:
                    L.e("Unknown attribute for " + EditorField.class.getSimpleName() + ": " + attr);
                    break;
            }
        }
        a.recycle();

        // setAlign and setColor only store values; initPaint copies them, the text size and any
        // typeface into the hint Paint and measures the digit height, so it must come after them
        // and after the attribute loop.
        hint.setAlign(Paint.Align.CENTER);
        hint.setColor(context.getResources().getColor(R.color.grey_600));
        hint.initPaint();

        path = new Path();

        strokeWidth = L.convertSPsToPixels(context, 2);
        pSign = new Paint();
        pSign.setAntiAlias(true);
        pSign.setStyle(Paint.Style.STROKE);
        pSign.setStrokeWidth(strokeWidth);
        pSign.setColor(context.getResources().getColor(R.color.primary_text));

        cornerSize = L.convertDipsToPixels(context, 15);
        pCorners = new Paint();
        pCorners.setAntiAlias(true);
        pCorners.setStyle(Paint.Style.STROKE);
        pCorners.setStrokeWidth(L.convertSPsToPixels(context, 2));
        pCorners.setColor(context.getResources().getColor(R.color.grey_500));

        pDotted = new Paint();
        pDotted.setAntiAlias(true);
        pDotted.setStyle(Paint.Style.STROKE);
        pDotted.setStrokeWidth(L.convertSPsToPixels(context, 1));
        pDotted.setColor(context.getResources().getColor(R.color.grey_400));
        int dotted = L.convertSPsToPixels(context, 1);
        // Dashes are dotted pixels long and the gaps are twice that.
        pDotted.setPathEffect(new DashPathEffect(new float[]{dotted, 2 * dotted}, 0));
    }

    public SignView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignView(Context context) {
        this(context, null);
    }

    public void setListener(ISignListener listener) {
        this.listener = listener;
        // The new listener is told the current state at once, so passing null throws a
        // NullPointerException here.
        this.listener.state(isEmpty());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example: w = 300, h = 600, no padding, hintHeight = 20 gives dotted = 100 and a hint
        // position of (280, −80). The rotated canvas shows this at screen x = 80, y = 280, so the
        // text lies between x = 80 and the guide line at 100.
        int dotted = w / 3;
        int hintHeight = hint.measuredText.height();
        hint.measuredText.width();
        // hint is drawn on a canvas rotated by 90 degrees, left of the dotted line
        hint.setPos(h / 2 - getPaddingTop() - hintHeight, getPaddingRight() - getPaddingLeft() + hintHeight - dotted);

        // Reset first so the line from an earlier size does not stay in the path.
        dottedPath.reset();
        dottedPath.moveTo(dotted, getPaddingTop() + hintHeight);
        dottedPath.lineTo(dotted, h - getPaddingBottom() - hintHeight);

        if (dBackground != null) {
            // The background covers the whole view, padding included.
            dBackground.setBounds(0, 0, w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (dBackground != null) {
            dBackground.draw(canvas);
        }

        int pl = getPaddingLeft();
        int pr = getPaddingRight();
        int pt = getPaddingTop();
        int pb = getPaddingBottom();
        int w = getWidth();
        int h = getHeight();

        // Each padded corner gets two strokes cornerSize long that meet at the corner, top corners
        // first, then bottom.
        canvas.drawLine(pl, pt, pl + cornerSize, pt, pCorners);
        canvas.drawLine(pl, pt, pl, pt + cornerSize, pCorners);
        canvas.drawLine(w - pr - cornerSize, pt, w - pr, pt, pCorners);
        canvas.drawLine(w - pr, pt, w - pr, pt + cornerSize, pCorners);

        canvas.drawLine(pl, h - pb, pl + cornerSize, h - pb, pCorners);
        canvas.drawLine(pl, h - pb, pl, h - pb - cornerSize, pCorners);
        canvas.drawLine(w - pr - cornerSize, h - pb, w - pr, h - pb, pCorners);
        canvas.drawLine(w - pr, h - pb, w - pr, h - pb - cornerSize, pCorners);

        canvas.drawPath(dottedPath, pDotted);

        // rotate(90) about the origin maps a point (x, y) to (−y, x) on screen, which is why
        // posText holds rotated coordinates. save and restore keep the rotation away from the
        // signature drawn after it.
        canvas.save();
        canvas.rotate(90);
        canvas.drawText(hint.text, hint.posText.x, hint.posText.y, hint.p);
        canvas.restore();

        // The signature is drawn last so strokes lie over the guides and hint.
        canvas.drawPath(path, pSign);
    }

    private void onFitDraw(Canvas canvas) {
        // Copies keep the on-screen path and paint unchanged while they are scaled and moved.
        Path pRes = new Path(path);
        Paint pImg = new Paint(pSign);

        L.i("fit image start");

        RectF bounds = new RectF();
        pRes.computeBounds(bounds, true);
        L.d(bounds.toString());

        // The margin is min(width, height) / 40 in integer math. Example: bounds 500 x 300 in a
        // 400 x 800 view add 10 and give 510 x 310.
        float bw = bounds.width() + Math.min(getWidth(), getHeight())/40;
        float bh = bounds.height() + Math.min(getWidth(), getHeight())/40;
        L.d("sign w = " + bw + ", h = " + bh);

        float kW = 1;
        if (bw > DFAULT_SIGN_WIDTH) {
            kW = DFAULT_SIGN_WIDTH / bw;
        }

        float kH = 1;
        if (bh > DFAULT_SIGN_HEIGHT) {
            kH = DFAULT_SIGN_HEIGHT / bh;
        }

        L.d("scale factor kW = " + kW + ", kH = " + kH);

        // Paths are only ever shrunk, never enlarged, and by one factor on both axes. In the
        // example kW = 250/510 ≈ 0.49 and kH = 1, so k ≈ 0.49.
        if (kW < 1 || kH < 1) {
            float k = Math.min(kW, kH);
            L.d("scale to k = " + k);
            Matrix mScale = new Matrix();
            mScale.setScale(k, k);
            pRes.transform(mScale);
            pImg.setStrokeWidth(k * strokeWidth);
        }

        // Bounds are taken again without the margin, so the margin only affects the scale factor.
        pRes.computeBounds(bounds, true);
        L.d(bounds.toString());

        bw = bounds.width();
        bh = bounds.height();
        L.d("new sign w = " + bw + ", h = " + bh);

        // Moves the bounds' top-left so the shape is centred. Example: scaled width 245 gives dx =
        // (250 − 245) / 2 − bounds.left.
        float dx = (DFAULT_SIGN_WIDTH - bw) / 2 - bounds.left;
        float dy = (DFAULT_SIGN_HEIGHT - bh) / 2 - bounds.top;
        Matrix mTranslate = new Matrix();
        mTranslate.setTranslate(dx, dy);
        pRes.transform(mTranslate);

        L.i("fit image end");
        canvas.drawPath(pRes, pImg);
    }

    public Bitmap getBmpImage() {
        // Returns null when nothing has been drawn.
        if (isEmpty()) {
            return null;
        }

        Bitmap bmResult = Bitmap.createBitmap(DFAULT_SIGN_WIDTH, DFAULT_SIGN_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas cnResult = new Canvas(bmResult);
        onFitDraw(cnResult);
        // The 250 x 500 bitmap becomes 500 wide and 250 tall after the −90 degree turn.
        bmResult = rotateBmp(bmResult, -90);

        return bmResult;
    }

    public static Bitmap rotateBmp(Bitmap src, float deg) {
        Matrix mrt = new Matrix();
        mrt.postRotate(deg);
        // The final true turns on filtering when the bitmap is resampled.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), mrt, true);
    }

    public byte[] getPngImage() {
        Bitmap bmImage = getBmpImage();
        if (bmImage == null) {
            return null;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        L.d("start compressing image ...");
        long moStamp = System.currentTimeMillis();
        // PNG is lossless, so the quality value of 100 has no effect.
        bmImage.compress(Bitmap.CompressFormat.PNG, 100, bos);
        L.d("... finish, compressing time = " + ((System.currentTimeMillis() - moStamp)) + " ms");
        byte[] byImage = bos.toByteArray();
        L.d("png size " + byImage.length + " bytes");
        // A failure to close is passed to L.e, and the bytes are still returned.
        try {
            bos.close();
        } catch (IOException e) {
            L.e(e);
        }
        return byImage;
    }

    public void clear() {
        // The state before the reset is kept so the listener hears only a real change, from
        // non-empty to empty, passed as true.
        boolean empty = this.isEmpty();
        path.reset();
        if (listener != null && empty != this.isEmpty()) {
            listener.state(!empty);
        }
        invalidate();
    }

    public boolean isEmpty() {
        return path.isEmpty();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Stops parent views from taking over the gesture while a stroke is drawn.
        view.getParent().requestDisallowInterceptTouchEvent(true);

        final float mfX = event.getX();
        final float mfY = event.getY();

        // Read before the point is added so the empty-to-drawn change can be detected.
        final boolean bEmpty = isEmpty();

        // ACTION_DOWN starts a new subpath. Every event, including the down itself, then adds a
        // line, so a single tap still leaves a segment.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            path.moveTo(mfX, mfY);
        }

        path.lineTo(mfX, mfY);

        invalidate();
        // The listener hears false only on the first point after the path was empty.
        if (listener != null && bEmpty) {
            listener.state(false);
        }
        return true;
    }

    public static Bitmap getBitmap(byte[] byImage) {
        // byImage must not be null. The return value is null when the bytes do not decode to an
        // image.
        return BitmapFactory.decodeByteArray(byImage, 0, byImage.length);
    }
}
