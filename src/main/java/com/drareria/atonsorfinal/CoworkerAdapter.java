/*
 * RecyclerView adapter that shows one row per coworker from a caller-supplied list, with the full
 * name and the email. Each row tap is forwarded to an optional listener along with the tapped
 * coworker object.
 */
package com.drareria.atonsorfinal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

    /**
     * Keeps the constructor's list reference without copying it, so getItemCount follows changes
     * to that list, and RecyclerView must be notified of those changes.
     */
    public class CoworkerAdapter extends RecyclerView.Adapter<CoworkerAdapter.CoworkerViewHolder> {
        private List<coworkersDetailsDTO.Coworker> coworkersList;
        private Context context;
        private OnItemClickListener onItemClickListener;

        public CoworkerAdapter(Context context, List<coworkersDetailsDTO.Coworker> coworkersList) {
            this.context = context;
            this.coworkersList = coworkersList;
        }

        @NonNull
        @Override
        public CoworkerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_coworker, parent, false);
            return new CoworkerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CoworkerViewHolder holder, int position) {
            coworkersDetailsDTO.Coworker coworker = coworkersList.get(position);
            // The first and last names are joined with a space into the tvFirstname view.
            holder.tvFirstname.setText(coworker.getFirstname() + " " + coworker.getLastname());  // Combine firstname and lastname
            holder.tvEmail.setText(coworker.getEmail());

            // The listener field is read when the row is clicked, not at bind time, so a listener
            // set later still receives taps; while it is null, taps do nothing.
            holder.itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(coworker);  // Pass the selected coworker object
                }
            });
        }

        @Override
        public int getItemCount() {
            return coworkersList.size();
        }

        /**
         * Looks up the row's text views once per inflated row so that binding does not repeat
         * findViewById.
         */
        public static class CoworkerViewHolder extends RecyclerView.ViewHolder {
            TextView tvFirstname, tvLastname, tvEmail;

            public CoworkerViewHolder(@NonNull View itemView) {
                super(itemView);
                tvFirstname = itemView.findViewById(R.id.tvFirstname);
                tvLastname = itemView.findViewById(R.id.tvLastname);
                tvEmail = itemView.findViewById(R.id.tvEmail);
            }
        }

        // Interface to handle item clicks
        public interface OnItemClickListener {
            void onItemClick(coworkersDetailsDTO.Coworker coworker);  // Return the coworker object
        }

        /**
         * May be called at any time; the new listener replaces any earlier one for all rows.
         */
        public void setOnItemClickListener(OnItemClickListener listener) {
            this.onItemClickListener = listener;
        }
    }
