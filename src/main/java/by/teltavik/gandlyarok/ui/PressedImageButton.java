/*
 * Image button that darkens its image while pressed. It applies a gray multiply color filter on
 * touch down and removes it on release, on cancel, or when the pressed state is cleared.
 */
package by.teltavik.gandlyarok.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.TintTypedArray;

import by.teltavik.gandlyarok.R;

public class PressedImageButton extends AppCompatImageButton {
    private Drawable bg = null;

    /**
     * Multiplying by mid-gray (128 of 255 per channel) roughly halves each color channel and
     * leaves opaque alpha unchanged.
     */
    private static final PorterDuffColorFilter CF = new PorterDuffColorFilter(Color.argb(255, 128, 128, 128), PorterDuff.Mode.MULTIPLY);

    public PressedImageButton(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        Drawable d = getDrawable();
        TintTypedArray typedArray = null;
        // When android:src gave no drawable, srcCompat is read directly, with -1 marking it as
        // absent.
        if (d == null) {
            typedArray = TintTypedArray.obtainStyledAttributes(getContext(), attrs,
                    R.styleable.AppCompatImageView);
            int id = typedArray.getResourceId(R.styleable.AppCompatImageView_srcCompat, -1);
            if (id != -1) {
                d = getResources().getDrawable(id);
            }
        }
        if (typedArray != null) {
            typedArray.recycle();
        }
        if (d != null) {
            // mutate() gives this button its own drawable state, so the color filter does not tint
            // other views that share the same resource.
            bg = d.mutate();
            setImageDrawable(bg);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A disabled button, or one without an image, is not tinted; the event always reaches
        // super.
        if (isEnabled() && bg != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    bg.setColorFilter(CF);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    bg.clearColorFilter();
                    invalidate();
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // Also clears the tint whenever the pressed state is set to false, covering releases that
        // never arrive here as up or cancel.
        if (!pressed && bg != null) {
            bg.clearColorFilter();
            invalidate();
        }
        super.dispatchSetPressed(pressed);
    }
}
