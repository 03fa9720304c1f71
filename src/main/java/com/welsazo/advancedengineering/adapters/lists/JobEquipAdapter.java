/*
 * Lists the equipment on a job, one row_equip row per item, showing text details and five action
 * icons. Each icon reports the item and a fixed action code to an OnJobEquipClickListener. Each
 * bind fills the text first. setVisibility then decides which icons the item's category and manual
 * flag allow, and setIconColours tints and disables icons for work already done. setVisibility
 * makes all five icons visible before hiding any, and setIconColours sets both tint and enabled
 * state in each branch for the four task icons, because holders are recycled between items. The
 * caller's list is kept by reference and is only read here.
 */
package com.welsazo.advancedengineering.adapters.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.helpers.OnJobEquipClickListener;
import com.welsazo.advancedengineering.models.view.JobEquip;

import java.util.List;

public class JobEquipAdapter extends RecyclerView.Adapter<JobEquipAdapter.JobEquipViewHolder> {

    /**
     * Receives every icon tap. It comes from the constructor and must be non-null by the time an
     * icon is tapped, since the click handlers call it directly.
     */
    OnJobEquipClickListener listener;
    public List<JobEquip> equip;

    public JobEquipAdapter(List<JobEquip> equip, OnJobEquipClickListener listener) {
        this.equip = equip;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return equip.size();
    }

    @Override
    public void onBindViewHolder(JobEquipViewHolder holder, final int position) {
        final JobEquip item = equip.get(position);
        holder.txtSerialNum.setText(item.serial_Num);
        holder.txtCategory.setText(item.category_Name);
        holder.txtDescription.setText(item.description);
        holder.txtManufacturer.setText(item.manufacturer_Name);
        setVisibility(holder, item);
        setIconColours(holder, item);

        // set click listeners
        holder.btnRote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button has a fixed action code: 1 rote, 2 maintenance, 3 repair, 4
                // training, 5 files, and the listener tells them apart only by this number. The
                // handlers are replaced on every bind, so a recycled row reports its current item
                // rather than the one it showed before.
                listener.itemClick(item, 1);
            }
        });
        holder.btnMaintenance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.itemClick(item, 2);
            }
        });
        holder.btnRepair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.itemClick(item, 3);
            }
        });
        holder.btnTraining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.itemClick(item, 4);
            }
        });
        holder.btnFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.itemClick(item, 5);
            }
        });
    }

    @Override
    public JobEquipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_equip, parent, false);
        return new JobEquipViewHolder(view);
    }

    /**
     * Chooses which icons the item may show. For example, category 4 without an admin manual shows
     * maintenance, repair and training, while category 2 with a manual shows only rote and files.
     */
    private void setVisibility(JobEquipViewHolder holder, JobEquip equip) {
        // recycled rows may still have buttons hidden from a previous item
        holder.btnRote.setVisibility(View.VISIBLE);
        holder.btnMaintenance.setVisibility(View.VISIBLE);
        holder.btnRepair.setVisibility(View.VISIBLE);
        holder.btnTraining.setVisibility(View.VISIBLE);
        holder.btnFiles.setVisibility(View.VISIBLE);

        // Categories 1 to 3 keep only rote and files, 4 drops rote, and 5 and 6 drop training; any
        // other id keeps all five. The manual check below runs after this chain, so the files icon
        // can be hidden for any category.
        if (equip.category_Id == 1 || equip.category_Id == 2 || equip.category_Id == 3) {
            holder.btnMaintenance.setVisibility(View.GONE);
            holder.btnRepair.setVisibility(View.GONE);
            holder.btnTraining.setVisibility(View.GONE);
        } else if (equip.category_Id == 4) {
            holder.btnRote.setVisibility(View.GONE);
        } else if (equip.category_Id == 5) {
            holder.btnTraining.setVisibility(View.GONE);
        } else if (equip.category_Id == 6) {
            holder.btnTraining.setVisibility(View.GONE);
        }
        if (!equip.has_Admin_Manual) {
            // hide
            holder.btnFiles.setVisibility(View.GONE);
        }
    }

    /**
     * For each of rote, maintenance, repair and training, a set completion flag tints the icon
     * green and disables it, so its click handler does not run for a finished task. An unset flag
     * clears the tint and re-enables the icon, undoing state left by a previous item in a recycled
     * row. The files icon is only tinted, never disabled, and only when a manual exists.
     */
    private void setIconColours(JobEquipViewHolder holder, JobEquip equip) {
        if (equip.completed) {
            holder.btnRote.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.green));
            holder.btnRote.setEnabled(false);
        } else {
            holder.btnRote.clearColorFilter();
            holder.btnRote.setEnabled(true);
        }
        if (equip.maintenance_Completed) {
            holder.btnMaintenance.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.green));
            holder.btnMaintenance.setEnabled(false);
        } else {
            holder.btnMaintenance.clearColorFilter();
            holder.btnMaintenance.setEnabled(true);
        }
        if (equip.repair_Completed) {
            holder.btnRepair.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.green));
            holder.btnRepair.setEnabled(false);
        } else {
            holder.btnRepair.clearColorFilter();
            holder.btnRepair.setEnabled(true);
        }
        if (equip.training_Completed) {
            holder.btnTraining.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.green));
            holder.btnTraining.setEnabled(false);
        } else {
            holder.btnTraining.clearColorFilter();
            holder.btnTraining.setEnabled(true);
        }
        if (equip.has_Admin_Manual) {
            holder.btnFiles.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.green));
        }
    }

    /**
     * Holds the row's views, found once per inflated row_equip layout so that binds do not search
     * the view tree again.
     */
    public class JobEquipViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layoutRow;
        protected TextView txtSerialNum;
        protected TextView txtManufacturer;
        protected TextView txtCategory;
        protected TextView txtDescription;
        protected ImageView btnRote;
        protected ImageView btnMaintenance;
        protected ImageView btnRepair;
        protected ImageView btnTraining;
        protected ImageView btnFiles;

        public JobEquipViewHolder(View view) {
            super(view);
            layoutRow = view.findViewById(R.id.layoutRow);
            txtSerialNum = view.findViewById(R.id.txtSerialNum);
            txtManufacturer = view.findViewById(R.id.txtManufacturer);
            txtCategory = view.findViewById(R.id.txtCategory);
            txtDescription = view.findViewById(R.id.txtDescription);
            btnRote = view.findViewById(R.id.btnRote);
            btnMaintenance = view.findViewById(R.id.btnMaintenance);
            btnRepair = view.findViewById(R.id.btnRepair);
            btnTraining = view.findViewById(R.id.btnTraining);
            btnFiles = view.findViewById(R.id.btnFiles);
        }
    }
}
