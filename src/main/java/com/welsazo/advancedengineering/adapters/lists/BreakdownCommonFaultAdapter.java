/*
 * Shows a list of Breakdown_Common_Fault entries in a RecyclerView, one row per fault, using the
 * shared row_common_item layout. onCreateViewHolder inflates a row and wraps it in DataViewHolder,
 * which looks up the text view once per row; onBindViewHolder then writes the fault text of the
 * entry at the given position into that view.
 */
package com.welsazo.advancedengineering.adapters.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.models.Breakdown_Common_Fault;

import java.util.List;

public class BreakdownCommonFaultAdapter extends RecyclerView.Adapter<BreakdownCommonFaultAdapter.DataViewHolder>{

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
     * This is the caller's own list, assigned as given, so the row count follows its current size;
     * after changing it the caller has to notify the adapter for the rows to redraw.
     */
    public List<Breakdown_Common_Fault> faults;

    public BreakdownCommonFaultAdapter(List<Breakdown_Common_Fault> faults) {this.faults = faults;}

    public int getItemCount() {
        return this.faults.size();
    }

    public void onBindViewHolder(DataViewHolder holder, int position) {
        Breakdown_Common_Fault fault = this.faults.get(position);
        holder.txtItem.setText(fault.fault);
    }

    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_common_item, parent, false);
        return new DataViewHolder(view);
    }
}
