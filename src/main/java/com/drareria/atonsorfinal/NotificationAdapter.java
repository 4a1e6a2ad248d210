/*
 * Binds a list of Notificationitem to rows of notification_item_layout, showing each item's text
 * and its date converted to local time. Row taps go to a listener given at construction. Each
 * holder remembers the item it last bound, so a click reports the item the row shows now.
 */
package com.drareria.atonsorfinal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 until setItems is called.
     */
    private List<Notificationitem> items = new ArrayList<>();
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Notificationitem notificationitem);
    }

    public NotificationAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }
    /**
     * Keeps the caller's list object itself and redraws every row. Passing null would make
     * getItemCount throw.
     */
    public void setItems(List<Notificationitem> items) {
        this.items = items;
        notifyDataSetChanged();
    }
    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_item_layout, parent, false);
        return new NotificationViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        Notificationitem currentitem = items.get(position);
        holder.bind(currentitem);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView notificationText;
        private TextView notificationDate;
        private Notificationitem notificationitem;

        private OnItemClickListener listener;

        public NotificationViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            notificationText = itemView.findViewById(R.id.notificationText);
            notificationDate = itemView.findViewById(R.id.notificationDate);
            itemView.setOnClickListener(this);
        }

        public void bind(Notificationitem notificationitem) {
            this.notificationitem = notificationitem;
            notificationText.setText(notificationitem.getNotificationText());
            // getNotificationDate can return null for an unparseable time, and setText then shows
            // an empty field.
            notificationDate.setText(notificationitem.getNotificationDate());
        }

        @Override
        public void onClick(View v) {
            // A click before any bind, or with no listener, does nothing.
            if (listener != null && notificationitem != null) {
                listener.onItemClick(notificationitem);
            }
        }
    }
}
