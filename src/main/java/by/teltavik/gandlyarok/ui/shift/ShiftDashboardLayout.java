/*
 * Draws its children clipped to a rectangle that starts as the measured header_part strip and is
 * then moved through transformClipRect or updateClipRect. ShiftBehavior is declared as its default
 * CoordinatorLayout behavior. The heights of the header_part and sub_part children are read after
 * measuring and returned by the two getters, so the inflated layout must contain both ids.
 */
package by.teltavik.gandlyarok.ui.shift;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.ui.behavior.ShiftBehavior;

@CoordinatorLayout.DefaultBehavior(ShiftBehavior.class)
public class ShiftDashboardLayout extends ShiftLayout {
    private Rect rect = new Rect(0,0,0,0);
    private int headerViewHeight;
    private int subHeaderViewHeight;

    public ShiftDashboardLayout(Context context) {
        this(context, null);
    }

    public ShiftDashboardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShiftDashboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Refreshed on every measure pass, but the clip rect itself is reset only in
        // onSizeChanged.
        headerViewHeight = findViewById(R.id.header_part).getMeasuredHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Runs only on a real size change and resets the clip to full width by header height,
        // dropping any earlier shift; a 1080-wide view with a 200-pixel header clips to
        // (0,0,1080,200).
        if (w != oldw || h != oldh) { //size changed
            headerViewHeight = findViewById(R.id.header_part).getMeasuredHeight();
            subHeaderViewHeight = findViewById(R.id.sub_part).getMeasuredHeight();
            rect.set(0,0,getMeasuredWidth(),headerViewHeight);
        }
    }

    @Override
    public void transformClipRect(int childOffset) {
        // Relative shift: with bottom at 200, an offset of 50 gives 150, and -20 after that gives
        // 170.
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
        // save and restore keep the clip confined to the children; until onSizeChanged first sets
        // the rect it is empty, and no child is drawn.
        canvas.save();
        canvas.clipRect(rect);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
