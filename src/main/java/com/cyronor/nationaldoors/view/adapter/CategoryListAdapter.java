/*
 * Reads each cell's name from the JSONArray entry at the same index, so the array's order is the
 * grid's order and its length is the item count. A click passes on the holder's current adapter
 * position, and the caller looks up the category in the same array. A cell whose entry is not an
 * object or lacks "name" keeps whatever text its recycled view last showed.
 */
package com.cyronor.nationaldoors.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyronor.nationaldoors.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One grid cell per category, showing its name; a tap reports the cell's position. Home is the only
 * list it serves, so isHomeList changes nothing.
 */
public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.CategoryViewHolder> {

    private final Context context;
    /**
     * Held by reference, not copied; changes to the array show only after the caller notifies the
     * adapter.
     */
    private final JSONArray category;
    private OnItemClickListener clickListener;

    public CategoryListAdapter(Context context, JSONArray category, boolean isHomeList) {
        this.context = context;
        this.category = category;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_category, viewGroup, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        try {
            holder.name.setText(category.getJSONObject(position).getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return category.length();
    }

    public void SetOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name;

        CategoryViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            // The whole cell is the click target, and clickListener is looked up at tap time, so
            // it may be set after the cells are bound.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps made before SetOnItemClickListener is called are dropped.
            if (clickListener != null) {
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
