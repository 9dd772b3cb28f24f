/*
 * RecyclerView adapter that shows a list of AppEvent items, one i_event row each, and passes row
 * taps and long presses to an OnItemClickListener as adapter positions. The list is kept by
 * reference and replaced as a whole by updateData. Each bind sets the time, a title that stays
 * bold until the event is read, and a message chosen by whether the event is processed. Callers
 * turn a reported position back into its event with getItem.
 */
package by.teltavik.gandlyarok.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.model.events.AppEvent;

import java.util.List;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.ViewHolder> {

    /**
     * Stored as given; changes the caller makes to this list appear only after a notify call such
     * as the one in updateData.
     */
    private List<AppEvent> events;
    private OnItemClickListener listener;

    // Provide a suitable constructor (depends on the kind of dataset)
    public EventsAdapter(List<AppEvent> events, OnItemClickListener listener) {
        this.events = events;
        this.listener = listener;
    }

    /**
     * notifyDataSetChanged rebinds every visible row, because no per-item change is reported.
     */
    public void updateData(List<AppEvent> events) {
        this.events = events;
        notifyDataSetChanged();
    }


    // Create new views (invoked by the layout manager)
    @NonNull
    @Override
    public EventsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.i_event, parent, false);
        return new ViewHolder(v, listener);
    }

    // Replace the contents of a view (invoked by the layout manager)

    @Override
    public void onBindViewHolder(@NonNull final EventsAdapter.ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        AppEvent event = events.get(position);
        holder.time.setText(event.getDateTime());
        // Unread events use the bold weight of the condensed sans-serif family and read ones the
        // normal weight; the typeface is set on every bind because holders are reused for other
        // events.
        Typeface tf = Typeface.create("sans-serif-condensed", event.isRead() ? Typeface.NORMAL : Typeface.BOLD);
        holder.title.setTypeface(tf);
        Context ctx = holder.title.getContext();
        holder.title.setText(event.getTitle(ctx));
        // Processed events show their processed text, and the others their ask text.
        holder.message.setText(event.isProcessed() ? event.getProcessed(ctx) : event.getAsk(ctx));
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return events.size();
    }

    public AppEvent getItem(int position) {
        return events.get(position);
    }


    /**
     * The holder listens for both clicks and long clicks on the whole row and forwards them with
     * the row's current adapter position.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView time;
        public TextView title;
        public TextView message;

        public OnItemClickListener itemClickListener;

        public ViewHolder(View v, OnItemClickListener itemClickListener) {
            super(v);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            this.itemClickListener = itemClickListener;
            title = v.findViewById(R.id.title);
            time = v.findViewById(R.id.time );
            message = v.findViewById(R.id.message);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION while the row is being removed or adapter
            // updates are pending; taps in that state are ignored.
            int position = getAdapterPosition();
            if (itemClickListener != null && position != RecyclerView.NO_POSITION)
                itemClickListener.onItemClick(v, position);
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                itemClickListener.onItemLongClick(v, position);
                // Returning true consumes the long press, so no click follows; when there is no
                // listener or position, false lets normal handling go on.
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * Events handler
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
        void onItemLongClick(View v, int position);
    }


}
