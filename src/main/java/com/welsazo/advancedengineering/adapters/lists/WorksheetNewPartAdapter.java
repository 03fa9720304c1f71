/*
 * Lists Worksheet_Part rows showing part number, description and quantity, each with a remove
 * button. The adapter removes nothing itself: a tap hands the button view and the row position to
 * the OnItemClickListener, and any change to dataList is left to that listener.
 */
package com.welsazo.advancedengineering.adapters.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.helpers.RecyclerItemClickListener;
import com.welsazo.advancedengineering.models.Worksheet_Part;

import java.util.List;

public class WorksheetNewPartAdapter extends RecyclerView.Adapter<WorksheetNewPartAdapter.PartViewHolder> {

    /**
     * Held by reference, so changes the caller makes show up after a notify call.
     */
    public List<Worksheet_Part> dataList;
    RecyclerItemClickListener.OnItemClickListener listener;

    public WorksheetNewPartAdapter(List<Worksheet_Part> dataList, RecyclerItemClickListener.OnItemClickListener listener) {
        this.dataList = dataList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PartViewHolder holder, int position) {
        Worksheet_Part part = dataList.get(position);
        holder.vPartNo.setText(part.part_No);
        holder.vDescription.setText(part.description);
        // quantity is an object, so toString is used to turn it into text for the TextView.
        holder.vQuantity.setText(part.quantity.toString());

        holder.vRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the position from this bind; the listener decides what removal means.
                listener.onItemClick(view, position);
            }
        });
    }

    @NonNull
    @Override
    public PartViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v =  LayoutInflater.from(parent.getContext()).inflate(R.layout.row_worksheet_part, parent, false);
        return new PartViewHolder(v);
    }

    /**
     * Holds the four views of row_worksheet_part, looked up once when the holder is created.
     */
    public class PartViewHolder extends RecyclerView.ViewHolder {
        protected TextView vPartNo;
        protected TextView vDescription;
        protected TextView vQuantity;
        protected Button vRemove;

        public PartViewHolder(View view) {
            super(view);
            this.vPartNo = view.findViewById(R.id.txtPartNo);
            this.vDescription = view.findViewById(R.id.txtDescription);
            this.vQuantity = view.findViewById(R.id.txtQuantity);
            this.vRemove = view.findViewById(R.id.btnRemove);
        }
    }
}
