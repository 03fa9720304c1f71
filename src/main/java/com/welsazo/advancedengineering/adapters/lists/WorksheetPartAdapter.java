/*
 * Shows worksheet parts in a RecyclerView, one row per part, using the shared common-item row
 * layout. onCreateViewHolder inflates a row and caches its views in a DataViewHolder, and
 * onBindViewHolder writes the text for the part at that position. The adapter reads the public
 * parts list directly, so a caller that changes the list must notify the adapter before the rows
 * reflect it.
 */
package com.welsazo.advancedengineering.adapters.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.models.Worksheet_Part;

import java.util.List;

public class WorksheetPartAdapter extends RecyclerView.Adapter<WorksheetPartAdapter.DataViewHolder> {
    
    public List<Worksheet_Part> parts;
    
    public WorksheetPartAdapter(List<Worksheet_Part> parts) {
        this.parts = parts;
    }
    
@Override
    public int getItemCount() {
        return parts.size();
    }
 
    @Override
    public void onBindViewHolder(DataViewHolder viewHolder, int position) {
        final Worksheet_Part part = parts.get(position);
        // A null description shows the part number alone; otherwise the number and description are
        // joined, e.g. "A12" and "Hose clamp" give "A12 - Hose clamp".
        if(part.description == null){
            viewHolder.txtItem.setText(part.part_No);   
        }else{
            viewHolder.txtItem.setText(part.part_No + " - " + part.description);
        }
    }
 
    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The parent is passed with attachToRoot false so the row gets layout params from the
        // RecyclerView while the RecyclerView, not the inflater, adds it.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_common_item, viewGroup, false);
        
        return new DataViewHolder(itemView);
    }
 
    public class DataViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layout;
        protected TextView txtItem;
        
        public DataViewHolder(View v) {
            super(v);
            layout = (LinearLayout) v.findViewById(R.id.layout);
            txtItem = (TextView) v.findViewById(R.id.txtItem);
        }
    }
    
}
