/*
 * Shows the selected user's seller name and info in its header views and draws its children
 * clipped to a movable rectangle that starts at the header_text height. The constructor fills the
 * texts right after the base class has inflated the android:layout content, so header_text and
 * sub_header must come from that layout. Measure and size-change passes read both heights. The
 * clip rect is reset only on a size change and is then shifted by transformClipRect or replaced by
 * updateClipRect.
 */
package by.teltavik.gandlyarok.ui.shift;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.model.ParamNames;
import by.teltavik.gandlyarok.model.User;
import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.gandlyarok.ui.behavior.ShiftBehavior;

@CoordinatorLayout.DefaultBehavior(ShiftBehavior.class)
public class ShiftTitleLayout extends ShiftLayout {

    private Rect rect = new Rect(0, 0, 0, 0);
    private int headerViewHeight;
    private int subHeaderViewHeight;

    public ShiftTitleLayout(@NonNull Context context) {
        this(context, null);
    }

    public ShiftTitleLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public ShiftTitleLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The user manager may be absent or may have no selected user; in either case the header
        // views keep their XML text.
        User u = null;
        if (UserManager.load(getContext()) != null) {
            u = UserManager.load(getContext()).getSelectedUser();
        }
        if (u != null) {
            // Each view is looked up among the freshly inflated children and skipped when missing,
            // yet onMeasure later needs header_text and onSizeChanged needs both ids.
            TextView t = (TextView) findViewById(R.id.header_text);
            if (t != null) {
                t.setText(u.getParam(ParamNames.SELLER_NAME));
            }
            TextView s = (TextView) findViewById(R.id.sub_header);
            if (s != null) {
                s.setText(u.getParam(ParamNames.SELLER_INFO));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        headerViewHeight = findViewById(R.id.header_text).getMeasuredHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) { //size changed

            headerViewHeight = findViewById(R.id.header_text).getMeasuredHeight();
            subHeaderViewHeight = findViewById(R.id.sub_header).getMeasuredHeight();
            // The clip starts as full width by header_text height, for example (0,0,720,96), and
            // any earlier shift is discarded.
            rect.set(0, 0, getMeasuredWidth(), headerViewHeight);


        }
    }

    @Override
    public void transformClipRect(int childOffset) {
        // The offset is subtracted, so a positive value raises the bottom edge and a negative one
        // lowers it.
        rect.bottom -= childOffset;
        invalidate();
    }

    @Override
    public void updateClipRect(int bottom) {
        rect.bottom = bottom;
        invalidate();
    }

    @Override
    public int getHeaderHeight() {
        return headerViewHeight;
    }

    public int getSubHeaderHeight() {
        return subHeaderViewHeight;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The clip is pushed and popped around the child drawing so it never affects later drawing
        // on the same canvas.
        canvas.save();
        canvas.clipRect(rect);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
