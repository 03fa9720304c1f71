/*
 * Lists Category entries by name in RecyclerView rows inflated from row_common_item. Each row's
 * DataViewHolder looks up its text view once, and binding writes the name of the category at that
 * position into it.
 */
package com.welsazo.advancedengineering.adapters.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.models.Category;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.DataViewHolder>{

    public class DataViewHolder extends RecyclerView.ViewHolder
    {
        protected LinearLayout layout;
        protected TextView txtItem;

        public DataViewHolder(View view)
        {
            super(view);

            layout = (LinearLayout) view.findViewById(R.id.layout);
            txtItem = (TextView) view.findViewById(R.id.txtItem);
        }
    }

    /**
     * Kept as passed to the constructor; the row count is its live size, so changes need a notify
     * call on the adapter before the list redraws.
     */
    public List<Category> categories;

    public CategoryAdapter(List<Category> categories) {this.categories = categories;}

    public int getItemCount() {
        return this.categories.size();
    }

    public void onBindViewHolder(DataViewHolder holder, int position) {
        Category cat = this.categories.get(position);
        holder.txtItem.setText(cat.name);
    }

    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_common_item, parent, false);
        return new DataViewHolder(view);
    }
}
