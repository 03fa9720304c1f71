package com.welsazo.advancedengineering;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.advancedengineering.adapters.lists.ColourAdapter;
import com.welsazo.advancedengineering.db.service.UpdateActivity;
import com.welsazo.advancedengineering.helpers.RecyclerItemClickListener;
import com.welsazo.advancedengineering.models.Colour;
import com.welsazo.advancedengineering.models.Location_Inspection;

import java.util.ArrayList;

/** Picks the job's colour before a ROTE, then opens the equipment's details. */
public class SelectColourActivity extends UpdateActivity {

    RecyclerView lv_Colours;
    ArrayList<Colour> colours;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_colour);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Select Colour - " + Shared.Data.selectedEquip.serial_Num);

        colours = Shared.db.DB_Colours.get("");

        lv_Colours = (RecyclerView) findViewById(R.id.lv_Colours);
        lv_Colours.setLayoutManager(new LinearLayoutManager(this));
        lv_Colours.setAdapter(new ColourAdapter(colours));
        lv_Colours.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectColour(colours.get(position));
            }
        }));
    }

    private void selectColour(Colour colour) {
        Shared.Data.selectedJob.colour_Id = colour.id;

        Location_Inspection job = Shared.db.DB_Location_Inspection.getById(Shared.Data.selectedJob.location_Inspection_Id);
        job.colour_Id = colour.id;
        Shared.db.DB_Location_Inspection.update(Shared.db.getWritableDatabase(), job, true);

        startActivity(new Intent(getApplicationContext(), EquipmentDetailsActivity.class));
        finish();
    }
}
