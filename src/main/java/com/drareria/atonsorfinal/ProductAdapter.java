/*
 * Fills a RecyclerView with products, each row showing a name, an image loaded through Glide and a
 * checkbox. Checked state comes from the shared SelectedProductsManager singleton rather than from
 * the adapter, so selections survive row recycling and new adapters. Checkbox clicks add or remove
 * the product in that manager and then tell the optional listener, and row taps go through the
 * same path.
 */
package com.drareria.atonsorfinal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    private Context context;
    /**
     * Stored as passed, so this list's size and order drive getItemCount and binding.
     */
    private List<productDTO> productList;

    public interface OnProductSelectedListener {
        void onProductSelected(productDTO product);
    }

    /**
     * May be null; every call site checks it first.
     */
    private OnProductSelectedListener onProductSelectedListener;

    public ProductAdapter(Context context, List<productDTO> productList, OnProductSelectedListener listener) {
        this.context = context;
        this.productList = productList;
        this.onProductSelectedListener = listener;
    }

    /**
     * Looks up the three child views once per inflated row, so binding only sets their contents.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView productName;
        ImageView productImage;
        CheckBox productCheckBox;

        public ProductViewHolder(View itemView) {
            super(itemView);

            productName = itemView.findViewById(R.id.productName);
            productImage = itemView.findViewById(R.id.productImage);
            productCheckBox = itemView.findViewById(R.id.productCheckBox);
        }
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_product, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        // Selection is matched with List.contains, so it depends on productDTO equality. This lets
        // a new instance of the same product still show as checked.
        final productDTO product = productList.get(position);
        holder.productName.setText(product.getProductName());
        Glide.with(context)
                .load(product.getProductImageUrl())
                .into(holder.productImage);

        // Check if the product is already in the SelectedProductsManager
        List<productDTO> selectedProducts = SelectedProductsManager.getInstance().getSelectedProducts();
        boolean isSelected = selectedProducts.contains(product);
        holder.productCheckBox.setChecked(isSelected);

        // A click listener, not a checked-change listener, so the setChecked during binding never
        // changes the manager. isChecked already holds the new state when this runs. The listener
        // is replaced on each bind, so a recycled row acts on its current product.
        holder.productCheckBox.setOnClickListener(v -> {
            if (holder.productCheckBox.isChecked()) {
                SelectedProductsManager.getInstance().addSelectedProduct(product);
            } else {
                SelectedProductsManager.getInstance().removeSelectedProduct(product);
            }
            // Called for both adding and removing; the receiver must read the manager to learn
            // which happened.
            if (onProductSelectedListener != null) {
                onProductSelectedListener.onProductSelected(product);
            }

        });

        // A tap on the row flips the checkbox and then runs the checkbox's click listener, so the
        // manager and listener update the same way as a direct tap.
        holder.itemView.setOnClickListener(v -> {
            holder.productCheckBox.setChecked(!holder.productCheckBox.isChecked());
            holder.productCheckBox.callOnClick();
        });
    }

    @Override
    public int getItemCount() {
        // Reads the list size on each call, so changes to the caller's list show up at the next
        // layout pass that asks for it.
        return productList.size();
    }
}
