package by.teltavik.gandlyarok.ui.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import by.teltavik.gandlyarok.ui.shift.ShiftLayout;

/**
 * CoordinatorLayout behaviour of the shift layouts (their default behaviour). The layout shows
 * only its header at first; a sibling's vertical nested scroll moves the bottom of its visible
 * part between the header height and its full height: pulling down at the top of the list opens
 * it, scrolling the list up closes it. The scroll itself is left to the list.
 */
public class ShiftBehavior extends CoordinatorLayout.Behavior<ShiftLayout> {
    /**
     * Bottom of the visible part; below zero until the first layout.
     */
    private int bottom = -1;

    public ShiftBehavior() {
    }

    public ShiftBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull ShiftLayout child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
        // A new size resets the layout's clip to its header, so the kept position is set again.
        bottom = bottom < 0 ? child.getHeaderHeight()
                : Math.max(child.getHeaderHeight(), Math.min(bottom, child.getHeight()));
        child.updateClipRect(bottom);
        return true;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull ShiftLayout child,
                                       @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull ShiftLayout child,
                               @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed, int type) {
        if (dyConsumed > 0) {
            shift(child, dyConsumed);
        } else if (dyUnconsumed < 0) {
            shift(child, dyUnconsumed);
        }
    }

    /**
     * Moves the bottom up by dy (down when negative) within its bounds.
     */
    private void shift(ShiftLayout child, int dy) {
        if (bottom < 0) {
            return;
        }
        int next = Math.max(child.getHeaderHeight(), Math.min(bottom - dy, child.getHeight()));
        int offset = bottom - next;
        if (offset != 0) {
            bottom = next;
            child.transformClipRect(offset);
        }
    }
}
