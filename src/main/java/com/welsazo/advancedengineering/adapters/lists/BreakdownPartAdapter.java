/*
 * Lists Breakdown_Part entries as one line of text each, in rows inflated from row_common_item.
 * DataViewHolder finds the text view once per inflated row, and onBindViewHolder builds the label
 * from the part at the given position.
 */
package com.welsazo.advancedengineering.adapters.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.models.Breakdown_Part;

import java.util.List;

public class BreakdownPartAdapter extends RecyclerView.Adapter<BreakdownPartAdapter.DataViewHolder> {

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

    public List<Breakdown_Part> parts;

    public BreakdownPartAdapter(List<Breakdown_Part> parts) {this.parts = parts;}

    public int getItemCount() {
        return this.parts.size();
    }

    public void onBindViewHolder(DataViewHolder holder, int position) {
        Breakdown_Part part = this.parts.get(position);

        // With no description only the part number is shown; otherwise both are joined by " - ",
        // so part "A12" with description "Seal" shows "A12 - Seal", and an empty description still
        // gives "A12 - ".
        if(part.description == null)
        {
            holder.txtItem.setText(part.part_No);
        }
        else{
            holder.txtItem.setText(part.part_No + " - " + part.description);
        }
    }

    @Override
    public BreakdownPartAdapter.DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_common_item, parent, false);
        return new BreakdownPartAdapter.DataViewHolder(view);
    }
}
