/*
 * Supplies User entries to a Spinner, such as for picking who logs in, optionally led by a fixed
 * "Please Select" entry. The constructor snapshots the list into an array, and the count, item, id
 * and both view methods read only that array, so later list changes are not shown. The closed view
 * and each drop-down row are both inflated from item_spinner and show the text from getFullname.
 */
package com.welsazo.advancedengineering.adapters.spinners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.models.User;

import java.util.List;

public class LoginSpinnerAdapter extends ArrayAdapter<User> {

    private Context context;
    private User[] values;

    public LoginSpinnerAdapter(Context context, int textViewResourceId, List<User> list,
                        boolean includePlaceholder) {
        super(context, textViewResourceId, list);
        this.context = context;
        // The placeholder User has only firstname set and is inserted at index 0 of the caller's
        // own list, which the base adapter also holds. With four users and includePlaceholder
        // true, values has five entries and position 0 is the placeholder, not a real user.
        if(includePlaceholder){
            User placeholder = new User();
            placeholder.firstname = "Please Select";
            list.add(0, placeholder);
            values = list.toArray(new User[list.size()]);
        }else{
            values = list.toArray(new User[list.size()]);
        }
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public User getItem(int position) {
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
        txtItem.setText(values[position].getFullname());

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
        txtItem.setText(values[position].getFullname());
        return convertView;
    }
}
