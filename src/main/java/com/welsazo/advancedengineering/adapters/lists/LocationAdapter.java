/*
 * Shows each Location's name as one row_common_item row in a RecyclerView. The list is kept by
 * reference, so its current size gives the row count, and changes to it appear only after the
 * caller notifies the adapter.
 */
package com.welsazo.advancedengineering.adapters.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.models.Location;

import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.DataViewHolder> {

    /**
     * Caller's list, held without copying.
     */
    public List<Location> locations;

    public LocationAdapter(List<Location> locations) {
        this.locations = locations;
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    @Override
    public void onBindViewHolder(DataViewHolder holder, final int position) {
        Location location = locations.get(position);
        holder.txtItem.setText(location.name);
    }

    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_common_item, parent, false);
        return new DataViewHolder(view);
    }

    /**
     * Same holder shape as the manufacturer list, since both inflate row_common_item and bind only
     * txtItem.
     */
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
