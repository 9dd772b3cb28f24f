/*
 * Test screen that lists sample transaction history from TestData in a RecyclerView with
 * swipe-left handling. The ItemTouchHelper callback allows a swipe only on rows that have an item.
 * While a row is dragged, it draws a delete icon for reversible transactions and a neutral
 * background for the rest. A swipe on a non-reversible row is undone by rebinding the row.
 * isCanReversal is the single rule behind both the drawn hint and the snap-back, and tapping info
 * on a row logs a receipt text and opens TransactionDetailsDialog.
 */
package by.teltavik.gandlyarok.screen;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.dialog.TransactionDetailsDialog;
import by.teltavik.gandlyarok.model.InfoAction;
import by.teltavik.gandlyarok.model.TransactionInfo;
import by.teltavik.gandlyarok.net.api.TestData;
import by.teltavik.gandlyarok.net.api.model.HistTrnRec;
import by.teltavik.gandlyarok.screen.base.BaseActivity;
import by.teltavik.gandlyarok.ui.DividerItem;
import by.teltavik.gandlyarok.ui.TransactionsAdapter;
import by.teltavik.utils.L;

import java.util.List;

@Deprecated
public class TestActivity extends BaseActivity {

    /**
     * The adapter is assigned in onCreate, and the touch callbacks and isCanReversal dereference
     * it, so they depend on creation having run.
     */
    private TransactionsAdapter adapter;
    private Drawable drawable = null;
    private Drawable drawable_no = null;

    /**
     * Drag flags of 0 disable moving rows; only swipes to the left are enabled.
     */
    private ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int position = viewHolder.getAdapterPosition();
            // A row whose adapter item is null gets 0 swipe directions, so it cannot be swiped at
            // all.
            if(null == adapter.getItem(position))
                return 0;
            return super.getSwipeDirs(recyclerView, viewHolder);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            int position = viewHolder.getAdapterPosition();
            L.d("swiped, item pisiton = " + position);
            // A non-reversible row is rebound through notifyItemChanged, which brings it back into
            // place. Reversible rows get no handling here.
            if(!isCanReversal(position)) {
                adapter.notifyItemChanged(position);
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                View itemView = viewHolder.itemView;
                int height = itemView.getHeight();
                float swiped_distance = dX;
                // The drawn strip is clamped to one row height. With a height of 120 px, a dX of
                // -300 becomes -120, while a dX of -50 stays -50.
                if(-swiped_distance > height) {
                    swiped_distance = -height;
                }

                // cX is the left edge of the revealed strip. dX is negative on left swipes, so the
                // strip runs from cX to the row's right edge.
                float cX = itemView.getRight() + swiped_distance;
                Rect rect = new Rect((int) cX, itemView.getTop(), itemView.getRight(), itemView.getBottom());

                if(isCanReversal(viewHolder.getAdapterPosition())) {
                    if(null != drawable) {
                        drawable.setBounds(rect);
                        drawable.draw(c);
                    }
                } else {
                    if(null != drawable_no) {
                        drawable_no.setBounds(rect);
                        drawable_no.draw(c);
                    }
                }
            }

            // super still moves the row by the full dX; only the background hint is clamped.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    };

    private ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);

    /**
     * A row is reversible only when its item exists, its transaction type name equals Purchase or
     * Return, and its status code is exactly "0". A Return with status "05" gives false.
     */
    private boolean isCanReversal(int position) {
        HistTrnRec item = adapter.getItem(position);
        return (null != item
                && (
                item.getTrnInf().getTrnType().equals(TransactionInfo.Type.Purchase.name())
                        || item.getTrnInf().getTrnType().equals(TransactionInfo.Type.Return.name()))
                &&
                "0".equals(item.getTrnStatus().getStatusCode())); // 0 - успешная
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreate(savedInstanceState, R.layout.a_test);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        // The rows come from the sample history response in TestData, not from the network.
        List<HistTrnRec> list = TestData.getInfHist().getMcaInfRs().getMcaHistRs().getHistTrnList().getHistTrnRec();
        adapter = new TransactionsAdapter(list, new TransactionsAdapter.OnActionListener() {
            @Override
            public void onInfo(View root, int position) {
                L.d("info, item pisiton = " + position);


                HistTrnRec trn = adapter.getItem(position);

                if(null != trn) {
                    // Posting to the root view defers the dialog to the UI thread until the
                    // current click handling has finished.
                    root.post(new Runnable() {
                        @Override
                        public void run() {
                            TransactionInfo info = new TransactionInfo(trn, "SGG07980");
                            L.i(TransactionInfo.getTaxiCartCheck(root.getContext(), info));

                            TransactionDetailsDialog.showNewInstance(TestActivity.this, new InfoAction(trn));
                        }
                    });
                }

            }

            @Override
            public void onTemplate(View root, int position) {
                L.d("template, item pisiton = " + position);
            }

            // The template and reversal actions only log the position on this screen.
            @Override
            public void onReversal(View root, int position) {
                L.d("reversal, item pisiton = " + position);
            }
        });
        recyclerView.setAdapter(adapter);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new DividerItem(this));



        // Both drawables are created before the touch helper is attached; onChildDraw still checks
        // them for null before drawing.
        drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_delete, getTheme());
        drawable_no = ContextCompat.getDrawable(this, R.drawable.editor_bg_selector_empty);

        // Attaching last means swipe handling starts only once the adapter, the layout manager and
        // the drawables are in place.
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

}
