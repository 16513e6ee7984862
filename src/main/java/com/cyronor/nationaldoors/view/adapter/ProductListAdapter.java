/*
 * Binds each row from the JSONObject at the same position in the list, showing its name and its
 * price, formatted to two decimals inside the rupee string. A tap on the row goes to the optional
 * click listener. A tap on the add control calls the owning ProductListFragment's showAddDialog
 * with the row's position. Both pass the holder's current adapter position, so positions must line
 * up with the list the adapter was given. The fragment is also used to resolve string resources.
 */
package com.cyronor.nationaldoors.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyronor.nationaldoors.R;
import com.cyronor.nationaldoors.view.fragment.ProductListFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One row per product with its name, price and an add control that opens the quick-add dialog.
 */
public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ProductViewHolder> {

    private final ProductListFragment fragment;
    /**
     * Shared with the caller, not copied; after changing it, the caller must notify the adapter.
     */
    private final List<JSONObject> productList;
    private OnItemClickListener clickListener;

    public ProductListAdapter(ProductListFragment fragment, List<JSONObject> productList) {
        this.fragment = fragment;
        this.productList = productList;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_product, viewGroup, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        try {
            JSONObject product = productList.get(position);
            holder.name.setText(product.getString("name"));
            // Example: a price of 1499.5 becomes "1499.50" and fills the rupee placeholder;
            // String.format uses the default locale, so the decimal mark can differ from device to
            // device.
            holder.price.setText(fragment.getString(R.string.rupee, String.format("%.2f", product.getDouble("price"))));
        } catch (JSONException e) {
            // A missing name or a non-numeric price stops binding at that point, leaving the rest
            // of the row as it was from its last use.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    public void SetOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name, price;

        ProductViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            price = (TextView) itemView.findViewById(R.id.price);
            itemView.setOnClickListener(this);
            // This child listener takes the tap itself, so tapping add opens the dialog without
            // also firing the row click.
            itemView.findViewById(R.id.add_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        fragment.showAddDialog(getAdapterPosition());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
