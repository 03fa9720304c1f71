/*
 * Lists Company entries by name in rows inflated from row_common_item. DataViewHolder finds the
 * row's text view once when the row is created, and onBindViewHolder fills it with the name of the
 * company at the bound position.
 */
package com.welsazo.advancedengineering.adapters.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.models.Company;

import java.util.List;

public class CompanyAdapter extends RecyclerView.Adapter<CompanyAdapter.DataViewHolder>{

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
     * The list handed to the constructor, read on each getItemCount and bind, so its current size
     * sets the row count.
     */
    public List<Company> companies;

    public CompanyAdapter(List<Company> companies) {this.companies = companies;}

    public int getItemCount() {
        return this.companies.size();
    }

    public void onBindViewHolder(DataViewHolder holder, int position) {
        Company company = this.companies.get(position);
        holder.txtItem.setText(company.name);
    }

    @Override
    public CompanyAdapter.DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_common_item, parent, false);
        return new CompanyAdapter.DataViewHolder(view);
    }
}
