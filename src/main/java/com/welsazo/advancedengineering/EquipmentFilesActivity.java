package com.welsazo.advancedengineering;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welsazo.advancedengineering.adapters.lists.EquipmentFilesAdapter;
import com.welsazo.advancedengineering.db.service.UpdateActivity;
import com.welsazo.advancedengineering.helpers.OnEquipFileClickListener;
import com.welsazo.advancedengineering.models.dto.EquipmentFileDto;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Lists the selected equipment's files from the office server; a tap opens one in the viewer. */
public class EquipmentFilesActivity extends UpdateActivity {

    RecyclerView lv_Files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_files);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Files - " + Shared.Data.selectedEquip.serial_Num);

        lv_Files = (RecyclerView) findViewById(R.id.lv_Files);
        lv_Files.setLayoutManager(new LinearLayoutManager(this));

        loadFiles(Shared.Data.selectedEquip.equipment_Id);
    }

    private void loadFiles(final String equipmentId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<EquipmentFileDto> files = null;
                try {
                    String res = Shared.GET("equipment/getfiles?equipment_Id=" + URLEncoder.encode(equipmentId, "UTF-8"));
                    files = new Gson().fromJson(res, new TypeToken<ArrayList<EquipmentFileDto>>() {}.getType());
                } catch (Exception e) {
                    files = null;
                }
                final List<EquipmentFileDto> result = files;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFiles(result);
                    }
                });
            }
        }).start();
    }

    private void showFiles(List<EquipmentFileDto> files) {
        if (files == null) {
            Toast.makeText(this, "Unable to load the files", Toast.LENGTH_LONG).show();
            files = new ArrayList<>();
        }
        lv_Files.setAdapter(new EquipmentFilesAdapter(files, new OnEquipFileClickListener() {
            @Override
            public void itemClick(EquipmentFileDto fileDto) {
                Shared.Data.base64 = fileDto.base64String;
                startActivity(new Intent(getApplicationContext(), ViewEquipmentManualActivity.class));
            }
        }));
    }
}
