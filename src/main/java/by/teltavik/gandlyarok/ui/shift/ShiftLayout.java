/*
 * Base FrameLayout for the shift views. Its constructor can inflate a layout named by the
 * android:layout attribute straight into itself, so subclasses can find those children as soon as
 * super returns. It keeps a header height that is recomputed on every measure pass and size
 * change. It also offers empty clip hooks that the clipping subclasses override, and it declares
 * ShiftBehavior as its default CoordinatorLayout behavior.
 */
package by.teltavik.gandlyarok.ui.shift;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.ui.EditorField;
import by.teltavik.gandlyarok.ui.behavior.ShiftBehavior;
import by.teltavik.utils.L;

@CoordinatorLayout.DefaultBehavior(ShiftBehavior.class)
public class ShiftLayout extends FrameLayout {

    /**
     * Header height computed from the constant 64f through L; subclasses that override
     * getHeaderHeight return their own value instead.
     */
    protected int mHeaderViewHeight;

    public ShiftLayout(@NonNull Context context) {
        this(context, null);
    }

    public ShiftLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShiftLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The index loop visits only attributes actually set in XML; any index other than
        // android:layout is logged and ignored.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShiftLayout);
        final int count = a.getIndexCount();
        @LayoutRes int layout = 0;
        for (int i = 0; i < count; ++i) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.ShiftLayout_android_layout:
                    layout = a.getResourceId(attr, layout);
                    break;
                default:
                    L.e("Unknown attribute for " + EditorField.class.getSimpleName() + ": " + attr);
            }
        }
        // The TypedArray is recycled before inflating and must not be read after this point.
        a.recycle();
        init(context, layout);
    }

    private void init(@NonNull Context context, @LayoutRes int layout) {
        // Zero means no android:layout was given, which leaves the view empty for children added
        // in XML or code.
        if(layout != 0){
            LayoutInflater.from(context).inflate(layout,this);
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mHeaderViewHeight = L.convertDipsToPixels(getContext(), 64f);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) { //size changed
            mHeaderViewHeight = L.convertDipsToPixels(getContext(), 64f);
        }
    }

    /**
     * No-op hooks; only subclasses that clip their drawing react to them.
     */
    public void transformClipRect(int childOffset) {}

    public void updateClipRect(int bottom) {}

    public int getHeaderHeight() {
        return mHeaderViewHeight;
    }
}
