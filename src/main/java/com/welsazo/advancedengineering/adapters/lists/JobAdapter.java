/*
 * Shows a list of Job records in a RecyclerView, one row_job row per job, with company, location,
 * job number, first address line, postcode and optional notes. The adapter keeps the caller's list
 * by reference, so the list's current size gives the row count, and callers that change the list
 * must notify the adapter themselves. Each holder looks up its text views once and is then reused
 * as rows scroll.
 */
package com.welsazo.advancedengineering.adapters.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.models.view.Job;

import java.util.List;

public class JobAdapter extends RecyclerView.Adapter<JobAdapter.JobViewHolder> {

    /**
     * Same list object the caller passed in, with no copy made, so outside edits show up on the
     * next bind.
     */
    public List<Job> jobs;

    public JobAdapter(List<Job> jobs) {
        this.jobs = jobs;
    }

    @Override
    public int getItemCount() {
        return jobs.size();
    }

    @Override
    public void onBindViewHolder(JobViewHolder holder, final int position) {
        final Job job = jobs.get(position);
        holder.txtCompany.setText(job.company_Name);
        holder.txtLocation.setText(job.location_Name);
        holder.txtJobNo.setText(job.job_No);
        holder.txtAddress1.setText(job.address1);
        holder.txtPostcode.setText(job.postcode);
        // Only null hides the notes, so an empty string still shows an empty, visible line. Both
        // branches set the visibility because a recycled holder may keep the state left by its
        // previous job.
        if (job.notes != null) {
            holder.txtNotes.setText(job.notes);
            holder.txtNotes.setVisibility(View.VISIBLE);
        } else {
            holder.txtNotes.setVisibility(View.GONE);
        }
    }

    @Override
    public JobViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_job, parent, false);
        return new JobViewHolder(view);
    }

    public class JobViewHolder extends RecyclerView.ViewHolder {
        protected TextView txtCompany;
        protected TextView txtLocation;
        protected TextView txtJobNo;
        protected TextView txtAddress1;
        protected TextView txtPostcode;
        protected TextView txtNotes;

        public JobViewHolder(View view) {
            super(view);
            txtCompany = view.findViewById(R.id.txtCompany);
            txtLocation = view.findViewById(R.id.txtLocation);
            txtJobNo = view.findViewById(R.id.txtJobNo);
            txtAddress1 = view.findViewById(R.id.txtAddress1);
            txtPostcode = view.findViewById(R.id.txtPostcode);
            txtNotes = view.findViewById(R.id.txtNotes);
        }
    }
}
