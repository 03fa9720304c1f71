/*
 * Supplies Category entries to a Spinner, optionally led by a placeholder entry that carries only
 * a caller-given name. The constructor snapshots the list into an array, and the count, item, id
 * and both view methods read only that array, so later changes to the list do not change what the
 * spinner shows. The closed view and each drop-down row are both inflated from item_spinner and
 * show the category name.
 */
package com.welsazo.advancedengineering.adapters.spinners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.models.Category;

import java.util.List;

public class CategorySpinnerAdapter extends ArrayAdapter<Category> {

    private Context context;
    private Category[] values;

    /**
     * The placeholder is inserted at index 0 of the caller's own list, which the base adapter also
     * holds, so the caller sees it too. With three categories and includePlaceholder true, values
     * has four entries and position 0 is the placeholder, so any code reading the selection must
     * treat position 0 as no real category.
     */
    public CategorySpinnerAdapter(Context context, int textViewResourceId, List<Category> list, boolean includePlaceholder, String placeholderText) {
        super(context, textViewResourceId, list);
        this.context = context;
        if(includePlaceholder){
            Category placeholder = new Category();
            placeholder.name = placeholderText;
            list.add(0, placeholder);
            values = list.toArray(new Category[list.size()]);
        }else{
            values = list.toArray(new Category[list.size()]);
        }
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public Category getItem(int position) {
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id only identifies an entry while the array stays
        // as built.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled view is reused and only its text is rewritten; inflating with a null parent
        // means the root layout params in item_spinner are not applied.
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
