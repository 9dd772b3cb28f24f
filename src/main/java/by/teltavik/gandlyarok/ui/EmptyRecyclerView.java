package by.teltavik.gandlyarok.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that shows a separate empty view when there is no adapter or the adapter has no
 * items.
 */
public class EmptyRecyclerView extends RecyclerView {

    private View empty;

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Handles onChanged and item range insertions and removals, so the empty view updates on
     * notifyDataSetChanged and on item range notifications.
     */
    final AdapterDataObserver observer = new AdapterDataObserver() {

        @Override
        public void onChanged() {
            super.onChanged();
            checkEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            checkEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            checkEmpty();
        }

    };

    private void checkEmpty() {
        if (empty != null) {
            empty.setVisibility(getAdapter() != null && getAdapter().getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Moves the observer to the new adapter so the old one stops toggling the empty view. The
     * empty view itself is refreshed here, by setEmpty or by the next change.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        checkEmpty();
    }

    public void setEmpty(View empty) {
        this.empty = empty;
        checkEmpty();
    }

}
