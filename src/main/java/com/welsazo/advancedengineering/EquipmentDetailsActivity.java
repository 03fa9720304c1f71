/*
 * Shows the details of the equipment item currently selected in Shared.Data and routes to an
 * inspection form chosen by the inspection type in the launching intent. The equipment row is
 * re-read from the database on create and on every resume, so changes made through the menu's
 * management screen appear on return. For types 1 and 3 the Missing button writes a missing-item
 * record straight to the database, marks the item done in the selected job and goes back to the
 * equipment list. The Inspect button stamps the current time on the shared record for the chosen
 * form, then starts that form for the type and equipment category.
 */
package com.welsazo.advancedengineering;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.welsazo.advancedengineering.breakdown.BreakdownInspectionActivity;
import com.welsazo.advancedengineering.cranemaintenance.CraneMaintenanceInspectionActivity;
import com.welsazo.advancedengineering.db.service.UpdateActivity;
import com.welsazo.advancedengineering.management.EquipmentManagementActivity;
import com.welsazo.advancedengineering.mepmaintenance.MEPMaintenanceInspectionActivity;
import com.welsazo.advancedengineering.models.Breakdown_Inspection;
import com.welsazo.advancedengineering.models.Equipment;
import com.welsazo.advancedengineering.models.Inspection;
import com.welsazo.advancedengineering.repair.RepairInspectionActivity;
import com.welsazo.advancedengineering.rote.RoteInspectionActivity;
import com.welsazo.advancedengineering.training.TrainingInspectionActivity;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class EquipmentDetailsActivity extends UpdateActivity {

    /**
     * Unboxed in each comparison with an int literal, so == compares values here.
     */
    Integer inspectionType;

    TextView txtDescription;
    TextView txtSerialNum;
    TextView txtAssetNum;
    TextView txtSWL;
    TextView txtManufacturer;
    TextView txtDateOfManufacturer;
    TextView txtCategory;
    TextView txtOtherDetails;

    Button btnMissing;
    Button btnInspect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle("Advanced Engineering - Equipment Details");

        // Type 1 is used when the launching intent carries no "inspection" extra.
        inspectionType = getIntent().getIntExtra("inspection",
                1);

        setupControls();
        setupEvents();

        loadEquipmentDetails();
        // Leaves Missing visible only for type 1, for type 3 items outside category 4, and for
        // types above 4.
        if (inspectionType == 2 || inspectionType == 4) {
            btnMissing.setVisibility(View.GONE);
        }else if(inspectionType==3&&Shared.Data.selectedEquip.category_Id==4){
            btnMissing.setVisibility(View.GONE);
        }
    }

    private void setupControls(){
        txtDescription = findViewById(R.id.txtDescription);
        txtSerialNum = findViewById(R.id.txtSerialNum);
        txtAssetNum = findViewById(R.id.txtAssetNum);
        txtSWL = findViewById(R.id.txtSWL);
        txtManufacturer = findViewById(R.id.txtManufacturer);
        txtDateOfManufacturer = findViewById(R.id.txtDateOfManufacturer);
        txtCategory = findViewById(R.id.txtCategory);
        txtOtherDetails = findViewById(R.id.txtOtherDetails);

        btnMissing = findViewById(R.id.btnMissing);
        btnInspect = findViewById(R.id.btnInspect);
    }

    private void setupEvents(){
        btnMissing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 saves a full Inspection flagged missing and not safe for use, with the
                // inspection time and next inspection date both set to now.
                if (inspectionType == 1) {
                    Inspection inspection = new Inspection();

                    inspection.equipment_Id = Shared.Data.selectedEquip.equipment_Id;
                    inspection.inspected_At = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
                    inspection.tablet_User_Id = Shared.Data.selectedUser.id;
                    inspection.location_Inspection_Id = Shared.Data.selectedJob.location_Inspection_Id;
                    inspection.missing = true;
                    inspection.safe_For_Use = false;
                    inspection.next_Inspection_Date = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");

                    // Maps the interval to a purpose id, 4→1, 6→2, 12→3; any other interval leaves
                    // the field unassigned.
                    if (Shared.Data.selectedEquip.inspection_Interval == 4) {
                        inspection.purpose_Of_Examination_Id = 1;
                    } else if (Shared.Data.selectedEquip.inspection_Interval == 6) {
                        inspection.purpose_Of_Examination_Id = 2;
                    } else if (Shared.Data.selectedEquip.inspection_Interval == 12) {
                        inspection.purpose_Of_Examination_Id = 3;
                    }

                    // The remaining flags are false and the text fields empty, so only ids, dates
                    // and the job colour carry data.
                    inspection.first_Examination = false;
                    inspection.installed_Correctly = false;
                    inspection.in_Accordance = false;
                    inspection.after_Occurrence = false;
                    inspection.immediate_To_Persons = false;
                    inspection.danger_To_Persons = "";
                    inspection.defect_Code = "";
                    inspection.become_Danger_To_Persons = false;
                    inspection.repair = "";
                    inspection.repair_Date = "";
                    inspection.identification = "";
                    inspection.particulars = "";
                    inspection.colour_Id = Shared.Data.selectedJob.colour_Id;

                    inspection.inspection_Images = new ArrayList<>();

                    // Only a result above zero counts as saved; the item is marked completed in
                    // the job only then, so a failed insert leaves it pending.
                    if (MySQLHelper.DB_Inspections.add(Shared.db.getWritableDatabase(), inspection, true) > 0) {
                        MySQLHelper.DB_Location_Inspection_Equip.markCompleted(Shared.Data.selectedJob.location_Inspection_Id,
                                Shared.Data.selectedEquip.equipment_Id);

                        Toast.makeText(getApplicationContext(), "Successfully saved inspection as missing.", Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(getApplicationContext(), SelectEquipmentActivity.class);
                        // With CLEAR_TOP an existing SelectEquipmentActivity in the stack is
                        // reused and the screens above it are cleared; finish() also closes this
                        // one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "Error saving inspection as missing.", Toast.LENGTH_SHORT).show();
                    }
                }
                else if(inspectionType==3){
                    // Type 3 saves a Breakdown_Inspection instead and marks the item through
                    // markRepairCompleted rather than markCompleted.
                    Breakdown_Inspection inspection = new Breakdown_Inspection();

                    inspection.equipment_Id = Shared.Data.selectedEquip.equipment_Id;
                    inspection.inspected_At = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
                    inspection.tablet_User_Id = Shared.Data.selectedUser.id;
                    inspection.location_Inspection_Id = Shared.Data.selectedJob.location_Inspection_Id;
                    inspection.missing = true;
                    inspection.repair_Required = false;

                    // Time on site is stored as the text "0".
                    inspection.time_On_Site = "0";
                 if (MySQLHelper.DB_Breakdown_Inspections.add(Shared.db.getWritableDatabase(), inspection, true) > 0) {
                        MySQLHelper.DB_Location_Inspection_Equip.markRepairCompleted(Shared.Data.selectedJob.location_Inspection_Id,
                                Shared.Data.selectedEquip.equipment_Id);

                        Toast.makeText(getApplicationContext(), "Successfully saved crane repair as missing.", Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(getApplicationContext(), SelectEquipmentActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "Error saving crane repair as missing.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Each branch stamps the start time on the shared record its form uses, then starts that
        // form; this activity stays open, so Back returns here and onResume reloads the details.
        btnInspect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inspectionType == 1) {
                    Shared.Data.ROTE.inspected_At = new DateTime(DateTime.now()).toString("yyyy/MM/dd HH:mm:ss");

                    Intent intent = new Intent(getApplicationContext(), RoteInspectionActivity.class);
                    startActivity(intent);
                }else if(inspectionType == 2){
                    // Category 4 selects the MEP form for type 2 and the repair form for type 3;
                    // other categories get the crane maintenance and breakdown forms.
                    if (Shared.Data.selectedEquip.category_Id == 4) {
                        Shared.Data.MEP_Maintenance.inspected_At = new DateTime(DateTime.now()).toString("yyyy/MM/dd HH:mm:ss");

                        Intent intent = new Intent(getApplicationContext(), MEPMaintenanceInspectionActivity.class);
                        startActivity(intent);
                    } else {
                        Shared.Data.Crane_Maintenance.inspected_At = new DateTime(DateTime.now()).toString("yyyy/MM/dd HH:mm:ss");

                        Intent intent = new Intent(getApplicationContext(), CraneMaintenanceInspectionActivity.class);
                        startActivity(intent);
                    }
                }
                else if(inspectionType == 3){
                    if(Shared.Data.selectedEquip.category_Id == 4){
                        Shared.Data.Repair.inspected_At = new DateTime(DateTime.now()).toString("yyyy/MM/dd HH:mm:ss");

                        Intent intent = new Intent(getApplicationContext(), RepairInspectionActivity.class);
                        startActivity(intent);
                    }
                    else{
                        Shared.Data.Breakdown.inspected_At = new DateTime(DateTime.now()).toString("yyyy/MM/dd HH:mm:ss");

                        Intent intent = new Intent(getApplicationContext(), BreakdownInspectionActivity.class);
                        startActivity(intent);
                    }

                }
                else{
                    // Any type other than 1, 2 or 3 goes to the training form.
                    Shared.Data.Training.inspected_At = new DateTime(DateTime.now()).toString("yyyy/MM/dd HH:mm:ss");

                    Intent intent = new Intent(getApplicationContext(), TrainingInspectionActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Also runs right after onCreate, so the first display loads the row twice.
        loadEquipmentDetails();
    }

    private void loadEquipmentDetails(){
        // Looks the row up by id instead of using selectedEquip's own fields, so edits saved
        // elsewhere are shown.
        Equipment equip = MySQLHelper.DB_Equipment.get(Shared.Data.selectedEquip.equipment_Id);

        txtDescription.setText(equip.description);
        txtSerialNum.setText(equip.serial_Num);
        txtAssetNum.setText(equip.asset_Num);
        txtSWL.setText(equip.swl);
        txtManufacturer.setText(equip.manufacturer_Name);
        txtDateOfManufacturer.setText(equip.date_Of_Manufacturer);
        txtCategory.setText(equip.category_Name);
        txtOtherDetails.setText(equip.other_Details);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_equipment_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_edit_equipment) {
            // A fresh copy from the database is passed, not the shared selection object.
            Equipment equip = MySQLHelper.DB_Equipment.get(Shared.Data.selectedEquip.equipment_Id);

            Intent intent =
                    new Intent(getApplicationContext(), EquipmentManagementActivity.class);

            // This putExtra overload accepts only a Serializable or Parcelable, which Equipment
            // must therefore be.
            intent.putExtra("equipment", equip);

            startActivity(intent);
        }

        // Defers to the superclass for every item, including the edit action after it has started
        // the editor.
        return super.onOptionsItemSelected(item);
    }
}
