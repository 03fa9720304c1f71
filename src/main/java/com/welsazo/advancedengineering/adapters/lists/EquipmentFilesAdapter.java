/*
 * Lists equipment files by name; each row has a files image that, when tapped, hands the row's
 * EquipmentFileDto to the OnEquipFileClickListener given to the constructor. What happens with the
 * file is left entirely to that listener. Rows are inflated from row_equip_files, and
 * EquipFilesViewHolder looks up the name text and the image once per row.
 */
package com.welsazo.advancedengineering.adapters.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.helpers.OnEquipFileClickListener;
import com.welsazo.advancedengineering.models.dto.EquipmentFileDto;

import java.util.List;

public class EquipmentFilesAdapter extends RecyclerView.Adapter<EquipmentFilesAdapter.EquipFilesViewHolder>{

    public class EquipFilesViewHolder extends RecyclerView.ViewHolder
    {
        protected TextView txtFileName;
        protected ImageView btnFiles;

        public EquipFilesViewHolder(View view)
        {
            super(view);

            txtFileName = (TextView) view.findViewById(R.id.txtFileName);
            btnFiles = (ImageView) view.findViewById(R.id.btnFiles);
        }
    }

    public EquipmentFilesAdapter(List<EquipmentFileDto> files, OnEquipFileClickListener listener)
    {
        this.files = files;
        this.listener = listener;
    }

    /**
     * The caller's list, read live by getItemCount and onBindViewHolder; changes need a notify
     * call on the adapter to show.
     */
    public List<EquipmentFileDto> files;
    OnEquipFileClickListener listener;

    @Override
    public int getItemCount()
    {
        return this.files.size();
    }

    @Override
    public void onBindViewHolder(EquipFilesViewHolder holder, int position)
    {
        final EquipmentFileDto fileDto = this.files.get(position);

        holder.txtFileName.setText(fileDto.file_Name);

        // The click passes the DTO object captured at bind time, not a position, so the listener
        // gets the file this row was showing; a later bind replaces this listener with one for the
        // new file.
        holder.btnFiles.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){listener.itemClick(fileDto);}
        });
    }

    @Override
    public EquipFilesViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_equip_files, parent, false);
        return new EquipFilesViewHolder(view);
    }
}
