/*
 * Supplies Colour entries to a Spinner, optionally led by a placeholder entry whose colour name is
 * caller-given text. The constructor snapshots the list into an array, and the count, item, id and
 * both view methods read only that array, so later list changes do not reach the spinner. The
 * closed view and each drop-down row are both inflated from item_spinner and show colour_Name.
 */
package com.welsazo.advancedengineering.adapters.spinners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.models.Colour;

import java.util.List;

public class ColourSpinnerAdapter extends ArrayAdapter<Colour> {

    private Context context;
    private Colour[] values;

    /**
     * The placeholder is added at index 0 of the caller's own list, which the base adapter also
     * holds, so the caller's list grows by one. With five colours and includePlaceholder true,
     * values has six entries and position 0 is the placeholder rather than a real colour.
     */
    public ColourSpinnerAdapter(Context context, int textViewResourceId, List<Colour> list, boolean includePlaceholder, String placeholderText) {
        super(context, textViewResourceId, list);
        this.context = context;
        if(includePlaceholder){
            Colour placeholder = new Colour();
            placeholder.colour_Name = placeholderText;
            list.add(0, placeholder);
            values = list.toArray(new Colour[list.size()]);
        }else{
            values = list.toArray(new Colour[list.size()]);
        }
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public Colour getItem(int position) {
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids only hold while the array is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled view is reused with only its text replaced; the null parent means
        // item_spinner's root layout params are not applied.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_spinner, null, true);
        }

        TextView txtItem = (TextView)convertView.findViewById(R.id.txtValue);
        txtItem.setText(values[position].colour_Name);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView,ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_spinner, null, true);
        }

        TextView txtItem = (TextView)convertView.findViewById(R.id.txtValue);
        txtItem.setText(values[position].colour_Name);
        return convertView;
    }
}
