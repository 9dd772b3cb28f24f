/*
 * Turns a list of history transaction records into RecyclerView rows and inserts a date header row
 * before any record whose month or day differs from the record before it. The constructor and
 * updateData both rebuild the shared row list through trnToItemData, and that list backs binding,
 * counting, clicks and getItem. Header rows show only the month or day text. Transaction rows show
 * time, masked PAN, purpose, reference number, amount and currency, coloured by status. A tap
 * either toggles in-line details or calls onInfo, depending on the selected user's UI setting. A
 * long tap calls onTemplate.
 */
package by.teltavik.gandlyarok.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.model.InfoAction;
import by.teltavik.gandlyarok.model.TransactionInfo;
import by.teltavik.gandlyarok.model.User;
import by.teltavik.gandlyarok.model.UserManager;
import by.teltavik.gandlyarok.net.api.model.HistTrnRec;
import by.teltavik.utils.L;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransactionsAdapter extends RecyclerView.Adapter<TransactionsAdapter.ViewHolder> {

    /**
     * Parses the record timestamp in trnDt. DF_Y starts with a space so that a year can be
     * appended directly after a month name. DF_D and DF_T give the day of month and the time of
     * day shown in rows.
     */
    public static final SimpleDateFormat DF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    public static final SimpleDateFormat DF_Y = new SimpleDateFormat(" yyyy");
    public static final SimpleDateFormat DF_D = new SimpleDateFormat("dd");
    public static final SimpleDateFormat DF_T = new SimpleDateFormat("HH:mm");

    /**
     * Holds the mixed row list: ItemDate headers and ItemData transaction rows, in display order.
     * Its positions are the adapter positions.
     */
    private List<ItemData> transactions;

    /**
     * Every position passed to these callbacks is an adapter position, so header rows are counted.
     * Use getItem to reach the record.
     */
    public interface OnActionListener {
        void onReversal(View view, int position);

        void onTemplate(View view, int position);

        void onInfo(View view, int position);
    }

    private OnActionListener listener;

    /**
     * Clears every row's expanded flag and redraws only when the selected user shows details as a
     * dialog. That way no row stays open in-line after switching to dialog mode.
     */
    public void onChangeSettings(Context context) {
        boolean expandInLine = UserManager.load(context).getSelectedUser().getUiSettings().isTransactionDetailsAsDialog();
        if (expandInLine) {
            for (ItemData item : transactions) {
                item.expanded = false;
            }
            notifyDataSetChanged();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public OnItemClickListener itemClickListener;

        public TextView month;
        public TextView day;
        public View indicator;
        public TextView dateTime;
        public TextView pan;
        public TextView purpose;
        public TextView rrnLabel;
        public TextView rrn;
        public TextView amount;
        public TextView cur;
        public ImageView logo;
        public TextView details;
        private final ColorStateList monthColors;
        private final ColorStateList dayColors;
        private final int logoWidth;

        /**
         * Text colours and the logo width are captured here, from the freshly inflated layout.
         * Binding later overwrites them, and recycled holders need the original values back.
         */
        public ViewHolder(View v, OnItemClickListener clickListener) {
            super(v);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);

            itemClickListener = clickListener;

            month = (TextView) v.findViewById(R.id.month);
            day = (TextView) v.findViewById(R.id.day);
            indicator = v.findViewById(R.id.indicator);
            dateTime = (TextView) v.findViewById(R.id.date_time);
            pan = (TextView) v.findViewById(R.id.pan);
            purpose = (TextView) v.findViewById(R.id.purpose);
            rrnLabel = (TextView) v.findViewById(R.id.rrn_label);
            rrn = (TextView) v.findViewById(R.id.rrn);
            amount = (TextView) v.findViewById(R.id.amount);
            cur = (TextView) v.findViewById(R.id.cur);
            logo = (ImageView) v.findViewById(R.id.logo);
            details = (TextView) v.findViewById(R.id.details);
            monthColors = month.getTextColors();
            dayColors = day.getTextColors();
            // The logo view is optional in the layout. With no logo, the width is 0 and logo
            // handling is skipped during binding.
            logoWidth = logo != null ? logo.getLayoutParams().width : 0;
        }

        @Override
        public void onClick(View view) {
            // Positions are checked against NO_POSITION because a click can arrive while the item
            // is being removed or the data set is being rebuilt.
            int position = getAdapterPosition();
            if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(view, position);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            int position = getAdapterPosition();
            if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                itemClickListener.onItemLongClick(view, position);
                return true;
            }
            return false;
        }

    }

    public void updateData(List<HistTrnRec> transactions) {
        this.transactions = trnToItemData(transactions);
        notifyDataSetChanged();
    }

    public TransactionsAdapter(List<HistTrnRec> transactions, OnActionListener listener) {
        this.listener = listener;
        this.transactions = trnToItemData(transactions);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_history, parent, false);
        // This click handler is built per holder. It reads the transactions field at click time,
        // so it always sees the latest list set by updateData.
        final ViewHolder vh = new ViewHolder(v, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                L.d("click by history item, pos = " + position);
                ItemData item = transactions.get(position);
                // Header rows ignore taps.
                if (item instanceof ItemDate) {
                    return;
                }
                User selectedUser = UserManager.load(view.getContext()).getSelectedUser();
                // When no user is selected, the code defaults to in-line expansion and logs the
                // call trace.
                boolean expandInLine = true;
                if (selectedUser != null) {
                    expandInLine = !selectedUser.getUiSettings().isTransactionDetailsAsDialog();
                } else {
                    L.e("User not selected, " + L.trace());
                }
                if (expandInLine) {
                    // Flipping the flag and notifying only this position makes onBindViewHolder
                    // show or hide the details text for this row alone.
                    item.expanded = !item.expanded;
                    notifyItemChanged(position);
                } else {
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        // Passes the holder's root view, not the tapped view, along with the
                        // adapter position.
                        listener.onInfo(v, position);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                L.d("long click by history item, pos = " + position);
                ItemData item = transactions.get(position);
                // Long taps on header rows are ignored, and onTemplate is called only for
                // transaction rows.
                if (listener != null && !(item instanceof ItemDate) && position != RecyclerView.NO_POSITION) {
                    listener.onTemplate(v, position);
                }
            }
        });
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Object item = transactions.get(position);
        ItemDate itemDate = null;
        // A header row leaves itemDate null for transaction rows. fillHolderMonth and
        // fillHolderDay then hide the month and day views.
        if (item instanceof ItemDate) {
            itemDate = (ItemDate) item;
        }
        fillHolderMonth(holder.month, itemDate);
        fillHolderDay(holder.day, itemDate);

        if (itemDate != null) {
            // Restores the layout's original colours, because setColorForText changes the month
            // and day colours on transaction rows and this holder may be recycled from one.
            holder.month.setTextColor(holder.monthColors);
            holder.day.setTextColor(holder.dayColors);
            holder.details.setVisibility(View.GONE);
            holder.dateTime.setVisibility(View.GONE);
            holder.pan.setVisibility(View.GONE);
            holder.purpose.setVisibility(View.GONE);
            holder.rrnLabel.setVisibility(View.GONE);
            holder.rrn.setVisibility(View.GONE);
            if (holder.logo != null) {
                holder.logo.setVisibility(View.GONE);
            }
            holder.amount.setVisibility(View.GONE);
            holder.cur.setVisibility(View.GONE);
        } else {
            ItemData items = (ItemData) item;
            // The details text is always filled, even when collapsed, so that expanding only needs
            // to change visibility.
            holder.details.setText(InfoAction.detailsToString(items.trn));
            if (items.expanded) {
                holder.details.setVisibility(View.VISIBLE);
            } else {
                holder.details.setVisibility(View.GONE);
            }

            Date date = null;
            try {
                date = DF.parse(items.trn.getTrnDt());
            } catch (ParseException e) {
                L.e(e);
                // If trnDt cannot be parsed, the row shows the current time instead of failing.
                date = new Date();
            }
            Context context = holder.dateTime.getContext();
            holder.dateTime.setVisibility(View.VISIBLE);
            holder.dateTime.setText(DF_T.format(date));
            holder.pan.setVisibility(View.VISIBLE);
            holder.pan.setText(items.trn.getTrnMaskPan());
            holder.purpose.setVisibility(View.VISIBLE);
            holder.purpose.setText(items.trn.getTrnInf().getPurpose());
            holder.rrnLabel.setVisibility(View.VISIBLE);
            holder.rrn.setVisibility(View.VISIBLE);
            holder.rrn.setText(items.trn.getTrnSrvInf().getRefNum());
            holder.amount.setVisibility(View.VISIBLE);
            holder.amount.setText(EditorField.toMaxCurrencyUnits(items.trn.getTrnInf().getCurAmt().getAmt(), 2));
            holder.cur.setVisibility(View.VISIBLE);
            holder.cur.setText(items.trn.getTrnInf().getCurAmt().getCurCode());

            // Every text view in the row, including the hidden month and day, gets the amount
            // colour.
            setColorForText(holder, getAmountColor(context, items));

            if (holder.logo != null) {
                holder.logo.setVisibility(View.VISIBLE);
                int logo = TransactionInfo.getLogo(items.trn.getTrnMaskPan());
                // A positive value is taken as a drawable resource. The logo width is reset to the
                // width captured at inflation, because a recycled holder may have had it collapsed
                // to 0.
                if (logo > 0) {
                    ViewGroup.LayoutParams params = holder.logo.getLayoutParams();
                    params.width = holder.logoWidth;
                    holder.logo.setLayoutParams(params);
                    holder.logo.setImageResource(logo);
                    holder.logo.setScaleType(TransactionInfo.getLogoScaleType(items.trn.getTrnMaskPan()));
                } else {
                    ViewGroup.LayoutParams params = holder.logo.getLayoutParams();
                    // With no logo, the width is set to 0 so the view takes no space while staying
                    // VISIBLE.
                    params.width = 0;
                    holder.logo.setLayoutParams(params);
                }
            }
        }

    }

    private void setColorForText(ViewHolder holder, int color) {
        holder.dateTime.setTextColor(color);
        holder.amount.setTextColor(color);
        holder.cur.setTextColor(color);
        holder.day.setTextColor(color);
        holder.details.setTextColor(color);
        holder.month.setTextColor(color);
        holder.pan.setTextColor(color);
        holder.purpose.setTextColor(color);
        holder.rrn.setTextColor(color);
        holder.rrnLabel.setTextColor(color);
    }

    /**
     * Uses the same status rules as getAmountColor but maps success to tr_success instead of
     * secondary_text.
     */
    private int getIndicatorColor(Context context, ItemData items) {
        int color = R.color.red_500;
        if ("400".equals(items.trn.getTrnStatus().getStatusCode()) ||
                "Reversal".equals(items.trn.getTrnInf().getTrnType())) {
            color = R.color.tr_reversal;
        } else if ("0".equals(items.trn.getTrnStatus().getStatusCode()) ||
                "624".equals(items.trn.getTrnStatus().getStatusCode())) {
            color = R.color.tr_success;
        }
        return context.getResources().getColor(color);
    }

    /**
     * Status code "400" or transaction type "Reversal" gives tr_reversal, and that check comes
     * first. Otherwise status "0" or "624" gives secondary_text. Anything else, including a null
     * status code, stays red_500.
     */
    private int getAmountColor(Context context, ItemData items) {
        int color = R.color.red_500;
        if ("400".equals(items.trn.getTrnStatus().getStatusCode()) ||
                "Reversal".equals(items.trn.getTrnInf().getTrnType())) {
            color = R.color.tr_reversal;
        } else if ("0".equals(items.trn.getTrnStatus().getStatusCode()) ||
                "624".equals(items.trn.getTrnStatus().getStatusCode())) {
            color = R.color.secondary_text;
        }
        return context.getResources().getColor(color);
    }

    /**
     * Shows the two-digit day of month, a space and the entry from months_day at Date.getMonth(),
     * which is zero-based. A header without a day is hidden.
     */
    private void fillHolderDay(TextView month, ItemDate items) {
        if (items == null || items.day == null) {
            month.setVisibility(View.GONE);
        } else {
            month.setVisibility(View.VISIBLE);
            String[] arrays = month.getContext().getResources().getStringArray(R.array.months_day);
            month.setText(DF_D.format(items.day) + " " + arrays[items.day.getMonth()]);
        }
    }

    /**
     * Shows the entry from the months array at the zero-based month, followed by a space and the
     * four-digit year from DF_Y. Headers without a month, such as day-only headers, hide this
     * view.
     */
    private void fillHolderMonth(TextView day, ItemDate items) {
        if (items == null || items.month == null) {
            day.setVisibility(View.GONE);
        } else {
            day.setVisibility(View.VISIBLE);
            String[] arrays = day.getContext().getResources().getStringArray(R.array.months);
            day.setText(arrays[items.month.getMonth()] + DF_Y.format(items.month));
        }
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    /**
     * Returns null for header rows. It also returns null when the ArrayIndexOutOfBoundsException
     * is caught and logged. Otherwise it returns the record behind the row.
     */
    public HistTrnRec getItem(int position) {
        ItemData item = null;
        try {
            item = transactions.get(position);
        } catch (ArrayIndexOutOfBoundsException e) {
            L.e(e);
        }
        return item == null || item instanceof ItemDate ? null : item.trn;
    }

    // Builds a month/day header when the record starts a new month or day compared to the previous one.
    private static ItemDate instanceItemDate(HistTrnRec prev, HistTrnRec my) {
        // Only neighbouring records are compared, so headers follow the order of the input list. A
        // first record, or a change of year or month, gets both month and day set. A new day
        // within the same month gets only a day. If either timestamp fails to parse, it returns
        // null and no header is added.
        ItemDate item = null;
        try {
            Date myDate = DF.parse(my.getTrnDt());
            if (prev == null) {
                item = new ItemDate();
                item.month = myDate;
                item.day = myDate;
            } else {
                Date prevDate = DF.parse(prev.getTrnDt());
                if (myDate.getYear() == prevDate.getYear() &&
                        myDate.getMonth() == prevDate.getMonth()) {
                    if (myDate.getDate() != prevDate.getDate()) {
                        item = new ItemDate();
                        item.day = myDate;
                    }
                } else {
                    item = new ItemDate();
                    item.month = myDate;
                    item.day = myDate;
                }
            }
        } catch (ParseException e) {
            L.e(e);
        }
        return item;
    }

    /**
     * Each header is added directly before the record that triggered it, so the result holds every
     * record plus at most one header per record. The initial capacity covers only the records.
     */
    private List<ItemData> trnToItemData(List<HistTrnRec> trnList) {
        List<ItemData> result = new ArrayList<>(trnList.size());
        HistTrnRec prev = null;
        for (HistTrnRec my : trnList) {
            ItemDate date = instanceItemDate(prev, my);
            if (date != null) {
                result.add(date);
            }
            result.add(new ItemData(my));
            prev = my;
        }
        return result;
    }

    /**
     * Parses the string as a double and formats it with two decimals, '.' as the decimal separator
     * and spaces between groups of three digits. For example, "1234567.5" becomes "1 234 567.50".
     * Input that cannot be parsed is logged and returned unchanged.
     */
    @Deprecated
    public static String formatAmount(String amount) {
        double doubleValue;
        try {
            doubleValue = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            L.e(e);
            return amount;
        }
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        otherSymbols.setGroupingSeparator(' ');
        DecimalFormat df = new DecimalFormat("#,##0.00", otherSymbols);
        df.setGroupingSize(3);
        return df.format(doubleValue);
    }

    /**
     * A transaction row. The expanded flag persists for each row across rebinds until the list is
     * rebuilt or onChangeSettings clears it.
     */
    private static class ItemData {
        protected HistTrnRec trn;
        protected boolean expanded;

        public ItemData(HistTrnRec trn) {
            this.trn = trn;
        }
    }

    /**
     * A header row with no record. The month field is non-null only when a month title should
     * show, and day is non-null whenever a day title should show.
     */
    private static class ItemDate extends ItemData {
        protected Date month = null;
        protected Date day = null;

        public ItemDate() {
            super(null);
        }
    }
}
