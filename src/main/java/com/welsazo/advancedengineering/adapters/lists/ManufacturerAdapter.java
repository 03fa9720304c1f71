/*
 * Shows each Manufacturer's name as one row_common_item row in a RecyclerView, using the same
 * layout and holder shape as the location list. The caller's list is kept by reference, and its
 * size is read on each getItemCount call, so additions appear only after the caller notifies the
 * adapter.
 */
package com.welsazo.advancedengineering.adapters.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.models.Manufacturer;

import java.util.List;

public class ManufacturerAdapter extends RecyclerView.Adapter<ManufacturerAdapter.DataViewHolder> {

    public List<Manufacturer> manufacturers;

    public ManufacturerAdapter(List<Manufacturer> manufacturers) {
        this.manufacturers = manufacturers;
    }

    @Override
    public int getItemCount() {
        return manufacturers.size();
    }

    @Override
    public void onBindViewHolder(DataViewHolder holder, final int position) {
        // Rows are plain text, and this adapter attaches no click handling to them.
        Manufacturer manufacturer = manufacturers.get(position);
        holder.txtItem.setText(manufacturer.name);
    }

    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_common_item, parent, false);
        return new DataViewHolder(view);
    }

    public class DataViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layout;
        protected TextView txtItem;

        public DataViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.layout);
            txtItem = view.findViewById(R.id.txtItem);
        }
    }
}
