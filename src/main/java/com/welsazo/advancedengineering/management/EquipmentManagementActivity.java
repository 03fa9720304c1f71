/*
 * Lets the user add a new equipment record for the current job's location, or edit one passed in
 * through the "equipment" intent extra. onCreate binds the views, attaches the listeners, and
 * pre-fills the form when editing. The category and manufacturer dialogs write the chosen ids into
 * categoryId and manufacturerId, and validate() requires both to be non-zero. Save then calls
 * addEquipment, which inserts the equipment and its inspection link in one transaction and returns
 * to SelectEquipmentActivity, or editEquipment, which updates the row and mirrors the new values
 * into Shared.Data.selectedEquip.
 */
package com.welsazo.advancedengineering.management;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.advancedengineering.MySQLHelper;
import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.SelectEquipmentActivity;
import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.adapters.lists.CategoryAdapter;
import com.welsazo.advancedengineering.adapters.lists.ManufacturerAdapter;
import com.welsazo.advancedengineering.db.service.UpdateActivity;
import com.welsazo.advancedengineering.helpers.DatePickerFragment;
import com.welsazo.advancedengineering.helpers.RecyclerItemClickListener;
import com.welsazo.advancedengineering.models.Category;
import com.welsazo.advancedengineering.models.Equipment;
import com.welsazo.advancedengineering.models.Location_Inspection_Equip;
import com.welsazo.advancedengineering.models.Manufacturer;

import java.util.ArrayList;
import java.util.UUID;

import org.joda.time.DateTime;

public class EquipmentManagementActivity extends UpdateActivity {

    EditText txtDescription;
    EditText txtSerialNum;
    EditText txtAssetNum;
    EditText txtSWL;
    TextView txtManufacturer;
    ImageView btnManufacturer;
    TextView txtDateOfManufacturer;
    ImageView btnManufDate;
    CheckBox chkUnknown;
    TextView txtCategory;
    ImageView btnCategory;
    EditText txtOtherDetails;
    Button btnSave;

    /**
     * Zero means nothing has been chosen, and validate() rejects it. It is set by the manufacturer
     * dialog or by loadEquipment.
     */
    private int manufacturerId = 0;
    private int categoryId = 0;
    /**
     * Null means add mode and non-null means edit mode. In edit mode, editEquipment changes this
     * object's fields in place before saving it.
     */
    Equipment selectedEquipment;

    /**
     * The category and manufacturer dialog adapters hold these same lists. Searching clears and
     * refills them in place; each opening of a dialog reloads its whole list.
     */
    ArrayList<Category> categories;
    ArrayList<Manufacturer> manufacturers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_management);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle("Advanced Engineering - " + "Equipment Management");

        //Get equipment object
        // The cast gives null when no extra was passed, which puts the screen in add mode.
        selectedEquipment = (Equipment) getIntent().getSerializableExtra("equipment");

        // The views must be looked up before listeners are attached to them or loadEquipment fills
        // them, so this call order matters.
        setupControls();
        setupEvents();

        if(selectedEquipment != null){
            loadEquipment();
        }
    }

    private void setupControls() {
        txtDescription = (EditText) findViewById(R.id.txtDescription);
        txtSerialNum = (EditText) findViewById(R.id.txtSerialNum);
        txtAssetNum = (EditText) findViewById(R.id.txtAssetNum);
        txtSWL = (EditText) findViewById(R.id.txtSWL);
        txtManufacturer = (TextView) findViewById(R.id.txtManufacturer);
        btnManufacturer = (ImageView) findViewById(R.id.btnManufacturer);
        txtDateOfManufacturer = (TextView) findViewById(R.id.txtDateOfManufacturer);
        btnManufDate = (ImageView) findViewById(R.id.btnManufDate);
        chkUnknown = (CheckBox) findViewById(R.id.chkUnknown);
        txtCategory = (TextView) findViewById(R.id.txtCategory);
        btnCategory = (ImageView) findViewById(R.id.btnCategory);
        txtOtherDetails = (EditText) findViewById(R.id.txtOtherDetails);
        btnSave = (Button) findViewById(R.id.btnSave);
    }

    private void setupEvents() {
        btnCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategories();
            }
        });

        btnManufacturer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showManufacturers();
            }
        });

        btnManufDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment gets two things: a listener that writes the picked date back to the
                // text view, and a "date" argument in dd/MM/yyyy format.
                DialogFragment newFragment = new DatePickerFragment();
                ((DatePickerFragment)newFragment).SetListener(
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            //monthOfYear is zero indexed
                            DateTime date = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0);
                            String sDate = date.toString("dd/MM/yyyy");
                            txtDateOfManufacturer.setText(sDate);
                        }
                    }
                );

                Bundle args = new Bundle();
                String sCompDate = txtDateOfManufacturer.getText().toString();
                // When no date has been entered yet, the picker opens on today instead of
                // receiving an empty string.
                if(sCompDate.isEmpty()){
                    sCompDate = DateTime.now().toString("dd/MM/yyyy");
                }
                args.putString("date", sCompDate);
                newFragment.setArguments(args);

                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is saved unless every check passes. The presence of selectedEquipment
                // then picks update or insert.
                if(!validate()) return;
                if(selectedEquipment != null){
                    editEquipment();
                }else{
                    addEquipment();
                }
            }
        });
    }

    /**
     * Shows a searchable single-choice list of categories. Tapping a row stores its name and id
     * and closes the dialog; Cancel leaves the current choice unchanged.
     */
    private void showCategories() {
        categories = MySQLHelper.DB_Categories.get("");
        AlertDialog.Builder builder = new AlertDialog.Builder(EquipmentManagementActivity.this);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_item, null);
        builder
                .setView(popupView)
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.create();

        RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.lvItems);
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1, LinearLayoutManager.VERTICAL, false));

        // show() returns the dialog the click handler later dismisses. The adapter and listeners
        // are attached after the dialog is on screen.
        AlertDialog d = builder.show();
        final CategoryAdapter adapter = new CategoryAdapter(categories);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the same list the adapter displays, so after a search it
                // picks from the filtered results.
                Category category = categories.get(position);
                txtCategory.setText(category.name);
                categoryId = category.id;
                d.dismiss();
            }
        }));
        final SearchView txtSearch = (SearchView) popupView.findViewById(R.id.txtSearch);
        txtSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // The list is refilled rather than replaced, because the adapter keeps a reference
                // to this list object. notifyDataSetChanged then redraws the rows.
                categories.clear();
                categories.addAll(MySQLHelper.DB_Categories.get((txtSearch.getQuery().toString())));
                adapter.notifyDataSetChanged();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing does not filter; only submit does. Clearing the box to an empty string
                // re-queries with an empty filter, which restores the full list.
                if(s.equals("")){
                    onQueryTextSubmit("");
                }
                return false;
            }
        });
    }

    /**
     * Works like showCategories, but for manufacturers and the manufacturer id and name.
     */
    private void showManufacturers() {
        manufacturers = MySQLHelper.DB_Manufacturers.get("");
        AlertDialog.Builder builder = new AlertDialog.Builder(EquipmentManagementActivity.this);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_item, null);
        builder
                .setView(popupView)
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.create();

        RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.lvItems);
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1, LinearLayoutManager.VERTICAL, false));

        AlertDialog d = builder.show();
        final ManufacturerAdapter adapter = new ManufacturerAdapter(manufacturers);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Manufacturer manufacturer = manufacturers.get(position);
                txtManufacturer.setText(manufacturer.name);
                manufacturerId = manufacturer.id;
                d.dismiss();
            }
        }));

        final SearchView txtSearch = (SearchView) popupView.findViewById(R.id.txtSearch);
        txtSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Refills the list the adapter holds, using the current query text as the filter.
                manufacturers.clear();
                manufacturers.addAll(MySQLHelper.DB_Manufacturers.get((txtSearch.getQuery().toString())));
                adapter.notifyDataSetChanged();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // An empty query reloads the unfiltered manufacturer list; non-empty changes wait
                // for submit.
                if(s.equals("")){
                    onQueryTextSubmit("");
                }
                return false;
            }
        });
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing one toast. Asset
     * number and other details are optional.
     */
    private boolean validate() {
        if(txtDescription.getText().toString().isEmpty()){
            Toast.makeText(getApplicationContext(), "Please enter a description", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(txtSerialNum.getText().toString().isEmpty()){
            Toast.makeText(getApplicationContext(), "Please enter a serial #", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(txtSWL.getText().toString().isEmpty()){
            Toast.makeText(getApplicationContext(), "Please enter a SWL", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(manufacturerId == 0){
            Toast.makeText(getApplicationContext(), "Please select a manufacturer", Toast.LENGTH_SHORT).show();
            return false;
        }
        // A date is required unless Unknown is checked. A date with Unknown also checked passes.
        if(txtDateOfManufacturer.getText().toString().isEmpty() && !chkUnknown.isChecked()){
            Toast.makeText(getApplicationContext(), "Please enter a Date of Manufacturer or select Unknown", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(categoryId == 0){
            Toast.makeText(getApplicationContext(), "Please select a category", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Builds a new Equipment with a random UUID for the selected job's location. It then inserts
     * the equipment and a Location_Inspection_Equip row inside one transaction.
     */
    private void addEquipment() {
        SQLiteDatabase db = Shared.db.getWritableDatabase();
        // The transaction starts before the duplicate check, so every exit path below calls
        // endTransaction.
        db.beginTransaction();

        Equipment equipment = new Equipment();
        equipment.id = UUID.randomUUID().toString();
        equipment.location_Id = Shared.Data.selectedJob.location_Id;
        equipment.description = txtDescription.getText().toString();
        equipment.serial_Num = txtSerialNum.getText().toString();
        equipment.asset_Num = txtAssetNum.getText().toString();
        equipment.swl = txtSWL.getText().toString();
        equipment.manufacturer_Id = manufacturerId;
        // With Unknown checked, date_Of_Manufacturer is left at whatever a new Equipment holds,
        // even if date text was entered.
        if(!chkUnknown.isChecked()){
            equipment.date_Of_Manufacturer = txtDateOfManufacturer.getText().toString();
        }
        equipment.category_Id = categoryId;
        equipment.other_Details = txtOtherDetails.getText().toString();
        equipment.expired = false;
        equipment.has_Admin_Manual = false;

        //Check if we already have equipment with the same serial no for this location
        int count = MySQLHelper.DB_Equipment.checkEquipSerialNo(equipment.location_Id, equipment.serial_Num);
        if(count > 0){
            // Ends the transaction without marking it successful, so nothing is committed.
            db.endTransaction();
            Toast.makeText(getApplicationContext(), "Serial number already exists", Toast.LENGTH_SHORT).show();
            return;
        }

        boolean success = MySQLHelper.DB_Equipment.add(db, equipment, true);
        if(success){
            // The link ties the new equipment to the selected job's location inspection, with
            // every completion flag starting false.
            Location_Inspection_Equip location_equip = new Location_Inspection_Equip();
            location_equip.id = UUID.randomUUID().toString();
            location_equip.equipment_Id = equipment.id;
            location_equip.location_Inspection_Id = Shared.Data.selectedJob.location_Inspection_Id;
            location_equip.completed = false;
            location_equip.maintenance_Completed = false;
            location_equip.repair_Completed = false;
            location_equip.training_Completed = false;
            success = MySQLHelper.DB_Location_Inspection_Equip.add(db, location_equip, true);
            if(success){
                // The transaction is marked successful only after both inserts succeed, so neither
                // row is kept without the other.
                db.setTransactionSuccessful();
                db.endTransaction();

                Toast.makeText(getApplicationContext(), "Successfully saved equipment", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getApplicationContext(), SelectEquipmentActivity.class);
                // CLEAR_TOP brings an existing SelectEquipmentActivity to the front and removes
                // activities above it in the back stack. finish() also closes this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return;
            }
        }

        // Reached when either insert fails. Ending without setTransactionSuccessful rolls back the
        // equipment insert too.
        db.endTransaction();
        Toast.makeText(getApplicationContext(), "Error saving equipment", Toast.LENGTH_SHORT).show();
    }

    /**
     * Updates the loaded equipment without a transaction and without the duplicate-serial check
     * used when adding. With Unknown checked, the object's date is cleared.
     */
    private void editEquipment() {
        SQLiteDatabase db = Shared.db.getWritableDatabase();

        selectedEquipment.description = txtDescription.getText().toString();
        selectedEquipment.serial_Num = txtSerialNum.getText().toString();
        selectedEquipment.asset_Num = txtAssetNum.getText().toString();
        selectedEquipment.swl = txtSWL.getText().toString();
        selectedEquipment.manufacturer_Id = manufacturerId;
        if(!chkUnknown.isChecked()){
            selectedEquipment.date_Of_Manufacturer = txtDateOfManufacturer.getText().toString();
        } else {
            selectedEquipment.date_Of_Manufacturer = null;
        }
        selectedEquipment.category_Id = categoryId;
        selectedEquipment.other_Details = txtOtherDetails.getText().toString();
        // Every successful edit resets expired to false.
        selectedEquipment.expired = false;

        boolean success = MySQLHelper.DB_Equipment.update(db, selectedEquipment, true);
        if(success){
            // Copies the edited values into the shared selected equipment so other screens see
            // them after finish(). Asset number and other details are not copied. The name fields
            // are taken from the names shown for the chosen manufacturer and category.
            Shared.Data.selectedEquip.description = selectedEquipment.description;
            Shared.Data.selectedEquip.serial_Num = selectedEquipment.serial_Num;
            Shared.Data.selectedEquip.swl = selectedEquipment.swl;
            Shared.Data.selectedEquip.manufacturer_Name = txtManufacturer.getText().toString();
            Shared.Data.selectedEquip.manufacturer_Id = manufacturerId;
            Shared.Data.selectedEquip.category_Name = txtCategory.getText().toString();
            Shared.Data.selectedEquip.category_Id = selectedEquipment.category_Id;

            Toast.makeText(getApplicationContext(), "Successfully saved equipment", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Toast.makeText(getApplicationContext(), "Error saving equipment", Toast.LENGTH_LONG).show();
    }

    /**
     * Restores the ids along with the visible names, so validate() passes without reselecting. A
     * null or empty date checks Unknown instead of filling the date field.
     */
    private void loadEquipment(){
        txtDescription.setText(selectedEquipment.description);
        txtSerialNum.setText(selectedEquipment.serial_Num);
        txtAssetNum.setText(selectedEquipment.asset_Num);
        txtSWL.setText(selectedEquipment.swl);
        txtManufacturer.setText(selectedEquipment.manufacturer_Name);
        manufacturerId = selectedEquipment.manufacturer_Id;
        if(selectedEquipment.date_Of_Manufacturer != null && !selectedEquipment.date_Of_Manufacturer.equals(""))
            txtDateOfManufacturer.setText(selectedEquipment.date_Of_Manufacturer);
        else
            chkUnknown.setChecked(true);
        txtCategory.setText(selectedEquipment.category_Name);
        categoryId = selectedEquipment.category_Id;
        txtOtherDetails.setText(selectedEquipment.other_Details);
    }

}
