/*
 * Paints the divider drawable just below each visible child of the RecyclerView, across the padded
 * width. Because it runs in onDrawOver, it is drawn after the items, and no space is reserved for
 * it. So it covers whatever lies directly under each child.
 */
package by.teltavik.gandlyarok.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import by.teltavik.gandlyarok.R;

public class DividerItem extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    public DividerItem(Context context) {
        mDivider = context.getResources().getDrawable(R.drawable.divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Example: child bottom 120, bottom margin 0, intrinsic height 2 gives a divider from
            // 120 to 122.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
