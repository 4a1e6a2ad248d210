/*
 * Binds a list of Item clients to rows inflated from item_layout, showing the full name, email and
 * phone, and passes a tapped row's Item and view to the listener given at construction. The
 * adapter keeps the caller's list reference and redraws only when setItems is called, so changes
 * made to that list afterwards are not shown until setItems runs again.
 */
package com.drareria.atonsorfinal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Client rows in item_layout; a tap on a row hands its client to the listener.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {
    /**
     * Starts empty, so getItemCount is zero before the first setItems.
     */
    private List<Item> items = new ArrayList<>();
    private final OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(Item item, View view);
    }

    public ItemAdapter(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setItems(List<Item> items) {
        this.items = items;
        // notifyDataSetChanged rebinds every row, since no finer change is known here.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        Item item = items.get(position);
        // The name parts are joined with one space; a null part shows as the text null.
        holder.fullname.setText(item.getFirstName() + " " + item.getLastName());
        holder.email.setText(item.getEmail());
        holder.phone.setText(item.getPhone());
        // The click listener is set again on each bind, so a recycled row reports the item it now
        // shows.
        holder.itemView.setOnClickListener(v -> onItemClickListener.onItemClick(item, v));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView fullname, email, phone;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            fullname = itemView.findViewById(R.id.fullnameTextView);
            email = itemView.findViewById(R.id.emailTextView);
            phone = itemView.findViewById(R.id.phoneTextView);
        }
    }
}
