/*
 * Shows a list of users, one row each with a title and a details line, and hands taps and long
 * taps straight to the listener given at construction. For guest users, the row shows the user's
 * email and one of two status strings, chosen by the send-request flag. For other users, the row
 * shows the seller name and info parameters, falling back to the email and a fixed string when
 * those are missing. The list can be replaced with updateData, which redraws every row.
 */
package by.teltavik.gandlyarok.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.model.ParamNames;
import by.teltavik.gandlyarok.model.User;

import java.util.List;

public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.ViewHolder> {

    private List<User> users;

    /**
     * Keeps the caller's list reference without copying it, then redraws everything.
     */
    public void updateData(List<User> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        public OnItemClickListener itemClickListener;
        public TextView title;
        public TextView details;
        public CircleImageView photo;

        /**
         * The holder gets the adapter's listener directly. Positions reported through it come from
         * getAdapterPosition and map one-to-one to users.
         */
        public ViewHolder(View v, OnItemClickListener clickListener) {
            super(v);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);

            itemClickListener = clickListener;

            title = (TextView) v.findViewById(R.id.title);
            // The details field is bound to the view with id time in the user row layout.
            details = (TextView) v.findViewById(R.id.time);
            photo = (CircleImageView) v.findViewById(R.id.photo);
        }

        @Override
        public void onClick(View view) {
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

    private OnItemClickListener listener;

    public UsersAdapter(List<User> users, OnItemClickListener listener) {
        this.users = users;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_user, parent, false);
        return new ViewHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        User user = users.get(position);
        Context context = holder.title.getContext();
        // Guest rows never set the photo. Only non-guest rows set the account drawable.
        if (user.isGuest()) {
            holder.title.setText(user.getUserInfo().getEmail());
            if (user.isSendRequest()) {
                holder.details.setText(context.getString(R.string.wait_approve));
            } else {
                holder.details.setText(context.getString(R.string.demo_mode));
            }
        } else {
            String sellerName = user.getParam(ParamNames.SELLER_NAME);
            String sellerInfo = user.getParam(ParamNames.SELLER_INFO);
            // Each missing parameter falls back on its own, so a user may show its seller name
            // with the no_activate text, or its email with its seller info.
            if (sellerName == null) {
                sellerName = user.getUserInfo().getEmail();
            }
            if (sellerInfo == null) {
                sellerInfo = context.getString(R.string.no_activate);
            }
            holder.photo.setImageResource(R.drawable.ic_temp_account);
            holder.title.setText(sellerName);
            holder.details.setText(sellerInfo);
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Positions map directly to the list, so an out-of-range position throws from List.get.
     */
    public User getItem(int position){
        return users.get(position);
    }
}
