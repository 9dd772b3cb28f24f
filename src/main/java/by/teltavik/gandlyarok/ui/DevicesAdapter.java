/*
 * Shows Device rows with name and address in a RecyclerView. Each ViewHolder forwards clicks and
 * long clicks on its whole row, with the current adapter position, to an OnItemClickListener. The
 * adapter keeps the caller's list by reference. updateData swaps it and addItem appends to it, and
 * both trigger a full notifyDataSetChanged refresh.
 */
package by.teltavik.gandlyarok.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import by.teltavik.gandlyarok.R;
import by.teltavik.gandlyarok.model.Device;

import java.util.List;

public class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView name;
        public TextView address;
        public OnItemClickListener itemClickListener;

        /**
         * The holder registers itself for both click kinds on the row, and the listener may be
         * null.
         */
        public ViewHolder(View layoutView, OnItemClickListener listener) {
            super(layoutView);
            layoutView.setOnClickListener(this);
            layoutView.setOnLongClickListener(this);
            itemClickListener = listener;
            name = (TextView) layoutView.findViewById(R.id.name);
            address = (TextView) layoutView.findViewById(R.id.address);
        }

        @Override
        public void onClick(View v) {
            int position = this.getAdapterPosition();
            // NO_POSITION is returned while the item is removed or the layout is pending, so such
            // clicks are dropped.
            if (itemClickListener != null && position != RecyclerView.NO_POSITION)
                itemClickListener.onItemClick(v, position);
        }

        @Override
        public boolean onLongClick(View v) {
            int position = this.getAdapterPosition();
            if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                itemClickListener.onItemLongClick(v, position);
                // Returning true consumes the long press, so no ordinary click follows it. With no
                // listener, false lets the event continue.
                return true;
            }

            return false;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
        void onItemLongClick(View view, int pos);
    }

    /**
     * This is the caller's list instance, so addItem mutates it and it must support add.
     */
    private List<Device> devices;
    private OnItemClickListener listener;

    public DevicesAdapter(List<Device> devices, OnItemClickListener listener) {
        this.devices = devices;
        this.listener = listener;
    }

    public void updateData(List<Device> devices)
    {
        this.devices = devices;
        this.notifyDataSetChanged();
    }

    public void addItem(Device device)
    {
        this.devices.add(device);
        this.notifyDataSetChanged();
    }

    @Override
    public DevicesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only to supply layout params.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_device, parent, false);
        return new ViewHolder(layoutView, listener);
    }

    @Override
    public void onBindViewHolder(DevicesAdapter.ViewHolder vh, int position) {
        Device device = this.devices.get(position);
        vh.name.setText(device.getName());
        vh.address.setText(device.getAddress());
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public Device getItem(int position) {
        return this.devices.get(position);
    }

    /**
     * Matching relies on Device's equals.
     */
    public boolean isContains(Device device) {
        return this.devices.contains(device);
    }
}
