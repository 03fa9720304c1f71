/*
 * Supplies Manufacturer entries to a Spinner, optionally led by a placeholder entry whose name is
 * caller-given text. The constructor snapshots the list into an array, and the count, item, id and
 * both view methods read only that array, so list changes made after construction do not reach the
 * spinner. The closed view and each drop-down row are both inflated from item_spinner and show the
 * manufacturer name.
 */
package com.welsazo.advancedengineering.adapters.spinners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.models.Manufacturer;

import java.util.List;

public class ManufacturerSpinnerAdapter extends ArrayAdapter<Manufacturer> {

    private Context context;
    private Manufacturer[] values;

    /**
     * The placeholder is inserted at index 0 of the caller's own list, which the base adapter also
     * holds, so the caller sees the extra entry. With two manufacturers and includePlaceholder
     * true, values has three entries and position 0 is the placeholder, which carries only a name.
     */
    public ManufacturerSpinnerAdapter(Context context, int textViewResourceId, List<Manufacturer> list, boolean includePlaceholder, String placeholderText) {
        super(context, textViewResourceId, list);
        this.context = context;
        if(includePlaceholder){
            Manufacturer placeholder = new Manufacturer();
            placeholder.name = placeholderText;
            list.add(0, placeholder);
            values = list.toArray(new Manufacturer[list.size()]);
        }else{
            values = list.toArray(new Manufacturer[list.size()]);
        }
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public Manufacturer getItem(int position) {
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
        txtItem.setText(values[position].name);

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
        txtItem.setText(values[position].name);
        return convertView;
    }
}
