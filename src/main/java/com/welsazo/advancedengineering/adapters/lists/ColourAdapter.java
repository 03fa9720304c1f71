/*
 * Lists Colour entries by colour_Name in rows inflated from row_common_item. DataViewHolder looks
 * up the row's text view once, and each bind writes the name of the colour at that position into
 * it.
 */
package com.welsazo.advancedengineering.adapters.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.models.Colour;

import java.util.List;

public class ColourAdapter extends RecyclerView.Adapter<ColourAdapter.DataViewHolder>{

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
     * Private, so only the list given at construction is ever shown; the reference is stored as
     * is, so changes the caller makes to that list appear after a notify call.
     */
    private List<Colour> colours;

    public ColourAdapter(List<Colour> colours) {this.colours = colours;}

    public int getItemCount() {
        return this.colours.size();
    }

    public void onBindViewHolder(DataViewHolder holder, int position) {
        Colour colour = this.colours.get(position);
        holder.txtItem.setText(colour.colour_Name);
    }

    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_common_item, parent, false);
        return new DataViewHolder(view);
    }
}
