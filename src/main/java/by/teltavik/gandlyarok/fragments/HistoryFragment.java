/*
 * Shows the selected user's cached transaction history, filtered by that user's UI settings, in a
 * list whose rows can be swiped left and whose row actions open dialogs. A left swipe or a row's
 * reversal action runs eligibility checks, and an eligible record opens a confirmation dialog; the
 * details and template actions open dialogs the same way. Each of these paths stores the chosen
 * record in actionTrn, which getActionTrn hands to callers. The host activity must implement
 * INetAction, which receives the refund and payment button presses. onFilter, onChangeSettings and
 * refreshHistory let the host push changes into the list after the view exists.
 */
package by.teltavik.gandlyarok.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import by.teltavik.gandlyarok.GOKApplication;
import by.teltavik.gandlyarok.IDialogAction;
import by.teltavik.gandlyarok.INetAction;
import by.teltavik.gandlyarok.ITabItem;
import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.dialog.AskDialog;
import by.teltavik.gandlyarok.dialog.MessageDialog;
import by.teltavik.gandlyarok.dialog.TransactionDetailsDialog;
import by.teltavik.gandlyarok.model.InfoAction;
import by.teltavik.gandlyarok.model.ParamNames;
import by.teltavik.gandlyarok.model.RefundAction;
import by.teltavik.gandlyarok.model.TransactionInfo;
import by.teltavik.gandlyarok.model.UISettings;
import by.teltavik.gandlyarok.model.User;
import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.gandlyarok.net.api.model.HistTrnRec;
import by.teltavik.gandlyarok.ui.DividerItem;
import by.teltavik.gandlyarok.ui.EmptyRecyclerView;
import by.teltavik.gandlyarok.ui.TransactionsAdapter;
import by.teltavik.utils.L;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

/**
 * A tab page for a tabbed container; its title comes from the fragment arguments set by
 * newInstance.
 */
public class HistoryFragment extends Fragment implements ITabItem {

    private EmptyRecyclerView recyclerView;
    private TransactionsAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    private Drawable drawable = null;

    private FloatingActionButton refund;

    /**
     * The list handed to the adapter, rebuilt from the history cache by onCreateView and onFilter.
     */
    private List<HistTrnRec> filteredTrns;

    private INetAction netAction;

    /**
     * No drag directions (0) and only left swipes are enabled.
     */
    private ItemTouchHelper.SimpleCallback simpleItemTouchCallback =
            new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    int position = viewHolder.getAdapterPosition();
                    L.d("swiped, direction = " + direction + ", item pisiton = " + position);
                    // isCanReversal also stores the record in actionTrn as a side effect.
                    if (isCanReversal(position)) {
                        reversal(position);
                    } else {
                        // The swiped row has already slid out of view, so rebinding it returns it
                        // to its place instead of leaving a gap.
                        adapter.notifyItemChanged(position);
                        L.t(getContext(), getString(R.string.can_not_reversal_this_trn));
                    }
                }

                @Override
                public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                    // The icon is drawn only during a swipe, not while idle or dragging.
                    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                        View itemView = viewHolder.itemView;
                        if (drawable != null) {
                            // The icon strip is right-aligned and its width follows the swipe,
                            // capped at the row height: for a 96 px row, dX = -40 gives a strip
                            // from right-40 to right, and dX = -150 gives right-96 to right.
                            int deleteWidth = itemView.getHeight();
                            // the delete icon area is at most as wide as the item is high
                            float swipeX = (-dX > deleteWidth) ? -deleteWidth : dX;
                            Rect bounds = new Rect((int) (itemView.getRight() + swipeX),
                                    itemView.getTop(),
                                    itemView.getRight(),
                                    itemView.getBottom());
                            drawable.setBounds(bounds);
                            drawable.draw(c);
                        }
                    }
                    // The superclass call moves the item view by dX, revealing the icon drawn
                    // behind it.
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }

                @Override
                public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    int pos = viewHolder.getAdapterPosition();
                    // Rows whose adapter item is null get no swipe directions and cannot be swiped
                    // at all.
                    if (adapter.getItem(pos) != null) {
                        return super.getSwipeDirs(recyclerView, viewHolder);
                    } else {
                        return 0;
                    }
                }

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    // Reordering is not supported, so a move is never accepted.
                    return false;
                }
            };

    /**
     * Built at field initialisation from the callback above; it is attached to the list in
     * onCreateView.
     */
    private ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);

    /**
     * The record last picked by a swipe, the reversal, info or template action; stays null when
     * the adapter returns no item for the position.
     */
    private HistTrnRec actionTrn;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so arguments
     * must be passed through newInstance.
     */
    public HistoryFragment() {

    }

    /**
     * The title is kept in the arguments so it survives re-creation and is read back by getTitle.
     */
    public static HistoryFragment newInstance(String title) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host cannot take network actions, rather than on the first
        // button press.
        if (context instanceof INetAction) {
            netAction = (INetAction) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement"
                    + INetAction.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so fields such as actionTrn persist
        // while the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_history, container, false);
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        List<HistTrnRec> cachedTrns = GOKApplication.getHistoryCash(getActivity().getApplicationContext()).getTrns();

        // The selected user's transaction filter decides which cached records the adapter shows.
        filteredTrns = UserManager.load(getContext()).getSelectedUser().getUiSettings().getTransactionFilter().apply(cachedTrns);

        adapter = new TransactionsAdapter(filteredTrns, new TransactionsAdapter.OnActionListener() {
            @Override
            public void onInfo(View view, int position) {
                L.d("info, item pisiton = " + position);
                actionTrn = adapter.getItem(position);
                if (actionTrn != null) {
                    // The dialog is posted to the view's queue, so it opens after the current
                    // click handling returns.
                    view.post(new Runnable() {
                        public void run() {
                            TransactionDetailsDialog.showNewInstance(HistoryFragment.this.getActivity(), new InfoAction(actionTrn));
                        }
                    });
                }
            }

            @Override
            public void onReversal(View view, int position) {
                L.d("reversal, item pisiton = " + position);
                reversal(position);
            }

            @Override
            public void onTemplate(View view, int position) {
                L.d("template, item pisiton = " + position);
                actionTrn = adapter.getItem(position);
                if (actionTrn != null) {
                    L.d(" trnType = " + actionTrn.getTrnInf().getTrnType());
                    // A record can become a template only for a non-taxi user and only when its
                    // type is Purchase.
                    boolean enable = !UserManager.load(getContext()).getSelectedUser().isTaxi() && actionTrn.getTrnInf().getTrnType().equals(TransactionInfo.Type.Purchase.name());
                    if (enable) {
                        AskDialog.showNewInstance(getActivity(), getString(R.string.ask_as_template), IDialogAction.TEMPLATE_TRANSACTION);
                    } else {
                        L.t(getActivity(), getString(R.string.can_not_use_as_template));
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // The empty_view from the layout is passed to the list, which shows it when there are no
        // rows.
        recyclerView.setEmpty(view.findViewById(R.id.empty_view));
        recyclerView.addItemDecoration(new DividerItem(getActivity()));
        // Until this icon is loaded, drawable is null and onChildDraw draws nothing behind the
        // swiped row.
        drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_delete, getActivity().getTheme());
        itemTouchHelper.attachToRecyclerView(recyclerView);

        refund = view.findViewById(R.id.refund);
        refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                netAction.mpos(new RefundAction());
            }
        });
        // Visibility is set once here and again by onChangeSettings.
        updateRefundVisible();

        FloatingActionButton payment = view.findViewById(R.id.payment);
        payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the user's update is still in progress, a message replaces the move to the
                // next screen.
                if (UserManager.load(getContext()).getSelectedUser().getUpdateProgressStatus()) {
                    MessageDialog.showNewInstance(getActivity(), R.layout.d_message, getString(R.string.error_update_not_complite), IDialogAction.NO_ACTION_ID, false);
                } else {
                    netAction.next(HistoryFragment.this);
                }
            }
        });

        return view;
    }

    /**
     * Returns true only for a non-taxi user, a non-null record, type Purchase or Return, and
     * status code "0"; a Return record with status "0" passes, the same record with any other code
     * does not.
     */
    private boolean isCanReversal(int position) {
        User user = UserManager.load(getContext()).getSelectedUser();
        if (user.isTaxi()) {
            L.d("Taxi user can't do manual reversal.");
            return false;
        }
        actionTrn = adapter.getItem(position);
        return actionTrn != null
                && (
                actionTrn.getTrnInf().getTrnType().equals(TransactionInfo.Type.Purchase.name())
                        || actionTrn.getTrnInf().getTrnType().equals(TransactionInfo.Type.Return.name())
        )
                && "0".equals(actionTrn.getTrnStatus().getStatusCode());
    }

    /**
     * Re-checks the record so each refusal gets its own message; it is reached from the reversal
     * action without any prior check. On refusal the whole list is redrawn, which also brings back
     * a swiped-out row.
     */
    private void reversal(int position) {
        actionTrn = adapter.getItem(position);
        if (actionTrn != null) {
            L.d(" trnType = " + actionTrn.getTrnInf().getTrnType());
            if (actionTrn.getTrnInf().getTrnType().equals(TransactionInfo.Type.Purchase.name())
                    || actionTrn.getTrnInf().getTrnType().equals(TransactionInfo.Type.Return.name())) {
                if ("0".equals(actionTrn.getTrnStatus().getStatusCode())) {
                    // The dialog is tagged REVERSAL_TRANSACTION, and actionTrn holds the record it
                    // refers to.
                    AskDialog.showNewInstance(getActivity(), getString(R.string.ask_reversal), IDialogAction.REVERSAL_TRANSACTION);
                } else {
                    adapter.notifyDataSetChanged();
                    MessageDialog.showNewInstance(getActivity(),
                            getString(R.string.can_not_reversal) + actionTrn.getTrnStatus().getStatusText());
                }
            } else {
                adapter.notifyDataSetChanged();
                MessageDialog.showNewInstance(getActivity(), getString(R.string.can_not_reversal_this_trn));
            }
        }
    }

    /**
     * Before onCreateView the adapter is null, so only filteredTrns is updated; onCreateView
     * reapplies the filter anyway.
     */
    public void onFilter() {
        List<HistTrnRec> cachedTrns = GOKApplication.getHistoryCash(getActivity().getApplicationContext()).getTrns();

        filteredTrns = UserManager.load(getContext()).getSelectedUser().getUiSettings().getTransactionFilter().apply(cachedTrns);

        if (adapter != null) {
            adapter.updateData(filteredTrns);
        }
    }

    /**
     * The refund button is shown only when the user's RETURN_ENABLED parameter is "1" and the UI
     * settings allow returns. It uses refund, so it needs the view created.
     */
    private void updateRefundVisible() {
        L.d(L.trace());
        User mainUser = UserManager.load(getContext()).getSelectedUser();
        UISettings uiSettings = mainUser.getUiSettings();

        if ("1".equals(mainUser.getParam(ParamNames.RETURN_ENABLED)) && uiSettings.isAllowReturn()) {
            // show and hide animate the floating button, while setVisibility also sets its
            // visibility directly.
            refund.show();
            refund.setVisibility(View.VISIBLE);
        } else {
            refund.hide();
            refund.setVisibility(View.GONE);
        }
    }

    /**
     * Uses refund and adapter, so it expects onCreateView to have run.
     */
    public void onChangeSettings() {
        updateRefundVisible();
        adapter.onChangeSettings(getContext());
    }

    public void refreshHistory() {
        // Redraws the current rows only; the cache and filter are re-read by onFilter.
        adapter.notifyDataSetChanged();
    }

    public HistTrnRec getActionTrn() {
        return actionTrn;
    }

    @Override
    public String getTitle() {
        return getArguments().getString(TITLE);
    }
}
