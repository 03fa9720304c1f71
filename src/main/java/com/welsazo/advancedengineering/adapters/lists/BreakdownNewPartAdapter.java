/*
 * Lists Breakdown_Part entries, each row showing part number, description and a remove button. The
 * adapter removes nothing itself: a button click forwards the clicked view and the row's position
 * to the OnItemClickListener passed to the constructor, and that listener decides what to do with
 * dataList. Rows are inflated from row_breakdown_part and their views are looked up once in
 * PartViewHolder.
 */
package com.welsazo.advancedengineering.adapters.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.helpers.RecyclerItemClickListener;
import com.welsazo.advancedengineering.models.Breakdown_Part;

import java.util.List;

public class BreakdownNewPartAdapter extends RecyclerView.Adapter<BreakdownNewPartAdapter.PartViewHolder> {

    /**
     * The caller's list, used directly; getItemCount reads its size on every call, so edits must
     * be followed by a notify call on the adapter before rows change.
     */
    public List<Breakdown_Part> dataList;
    RecyclerItemClickListener.OnItemClickListener listener;

    public BreakdownNewPartAdapter(List<Breakdown_Part> dataList, RecyclerItemClickListener.OnItemClickListener listener) {
        this.dataList = dataList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.dataList.size();
    }

    @Override
    public void onBindViewHolder(PartViewHolder holder, final int position) {

        final Breakdown_Part part = this.dataList.get(position);
        holder.vPartNo.setText(part.part_No);
        holder.vDescription.setText(part.description);

        // A fresh listener is set on every bind, replacing the one from the row's previous
        // position, so a click reports the position this row was last bound to.
        holder.vRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });
    }

    @Override
    public PartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_breakdown_part, parent, false);
        return new PartViewHolder(view);
    }



    public class PartViewHolder extends RecyclerView.ViewHolder
    {
        protected TextView vPartNo;
        protected TextView vDescription;
        protected Button vRemove;

        public PartViewHolder(View view)
        {
            super(view);

            vPartNo = (TextView) view.findViewById(R.id.txtPartNo);
            vDescription = (TextView) view.findViewById(R.id.txtDescription);
            vRemove = (Button) view.findViewById(R.id.btnRemove);
        }
    }
}
