/*
 * Lets a user create an inspection job by picking a company, then one of that company's locations,
 * then a scheduled date, and saving. The company and location pickers are dialogs built from a
 * shared popup layout. Each search box re-queries MySQLHelper, and tapping a row writes its id
 * into companyId or locationId. Save runs validate and then addJob. In one database transaction,
 * addJob inserts a job row, a row linking the job to Shared.Data.selectedUser, and one row per
 * piece of equipment at the chosen location. The location button and validation both rely on ids
 * set by the pickers, so the expected order is company, location, date, save.
 */
package com.welsazo.advancedengineering.management;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.advancedengineering.MySQLHelper;
import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.adapters.lists.CompanyAdapter;
import com.welsazo.advancedengineering.adapters.lists.LocationAdapter;
import com.welsazo.advancedengineering.db.service.UpdateActivity;
import com.welsazo.advancedengineering.helpers.DatePickerFragment;
import com.welsazo.advancedengineering.helpers.RecyclerItemClickListener;
import com.welsazo.advancedengineering.models.Company;
import com.welsazo.advancedengineering.models.Equipment;
import com.welsazo.advancedengineering.models.Location;

import java.util.ArrayList;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class JobManagementActivity extends UpdateActivity {

    TextView txtCompany;
    ImageView btnCompany;

    TextView txtLocation;
    ImageView btnLocation;

    EditText txtNotes;

    TextView txtScheduledDate;
    ImageView btnScheduledDate;

    EditText txtJobNo;

    Button btnSave;

    /**
     * Zero means nothing has been picked. validate and the location button treat 0 as unset, and
     * clear resets both ids to it after a save.
     */
    private int companyId = 0;
    private int locationId = 0;

    /**
     * Loaded each time the company dialog opens, which then filters this same list.
     */
    ArrayList<Company> companies;
    /**
     * Loaded while companyId is still 0 at construction. showLocations replaces this list with the
     * chosen company's locations before it is ever shown.
     */
    ArrayList<Location> locations = MySQLHelper.DB_Locations.getByCompany("", companyId);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_management);

        // set the action bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Advanced Engineering - Job Management");

        // Controls must be looked up before setupEvents attaches listeners to them; otherwise the
        // listeners would be set on null references.
        setupControls();
        setupEvents();
    }

    private void setupControls() {
        txtCompany = findViewById(R.id.txtCompany);
        btnCompany = findViewById(R.id.btnCompany);

        txtLocation = findViewById(R.id.txtLocation);
        btnLocation = findViewById(R.id.btnLocation);

        txtNotes = findViewById(R.id.txtNotes);

        txtScheduledDate = findViewById(R.id.txtScheduledDate);
        btnScheduledDate = findViewById(R.id.btnScheduledDate);

        txtJobNo = findViewById(R.id.txtJobNo);

        btnSave = findViewById(R.id.btnSave);
    }

    private void setupEvents() {
        btnCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCompanies();
            }
        });

        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locations are fetched per company, so without a chosen company there is nothing
                // to list.
                if (companyId == 0) {
                    Toast.makeText(getApplicationContext(), "Please select a company",Toast.LENGTH_SHORT).show();
                    return;
                }
                showLocations(companyId);
            }
        });

        btnScheduledDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment datePicker = new DatePickerFragment();

                // set the listener
                datePicker.SetListener(new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            // The picker supplies a zero-based month, so 1 is added to match
                            // Joda's one-based months; month 0 becomes 1, the first month.
                            DateTime date = new DateTime(year, month + 1, day, 0,0);
                            // This dd/MM/yyyy text is the same form that the picker argument and
                            // addJob both parse back, so the three patterns must stay in step.
                            String dateStr = date.toString("dd/MM/yyyy");

                            txtScheduledDate.setText(dateStr);
                        }
                    });

                Bundle args = new Bundle();

                // The fragment receives the text already in the field under the key "date", or
                // today's date in the same dd/MM/yyyy form when the field is empty.
                String date = txtScheduledDate.getText().toString();
                if (date.isEmpty()) {
                    date = DateTime.now().toString("dd/MM/yyyy");
                }

                args.putString("date", date);
                datePicker.setArguments(args);

                // show the date picker
                datePicker.show(getSupportFragmentManager(), "datePicker");
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards addJob, which parses the date field and uses locationId without checking
                // them itself.
                if (!validate()) return;

                // insert the job and its equipment records
                addJob();
            }
        });
    }

    private boolean validate() {
        // verify information
           if (companyId == 0) {
            Toast.makeText(getApplicationContext(), "Please select a company", Toast.LENGTH_SHORT).show();
            return false;
           }

           if (locationId == 0) {
            Toast.makeText(getApplicationContext(), "Please select a location", Toast.LENGTH_SHORT).show();
            return false;
           }

           if (txtScheduledDate.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please select a scheduled date", Toast.LENGTH_SHORT).show();
            return false;
           }

           return true;
    }

    private void addJob() {
        // create a job based on the location
        SQLiteDatabase db= Shared.db.getReadableDatabase();
        db.beginTransaction();
        try {

            // This generated id is the job's key. It is also written as location_Inspection_Id in
            // the user and equipment rows, which ties them to the job.
            String recordId = UUID.randomUUID().toString();
            // item_Count records how many equipment rows the loop below will add for this
            // location. A location with no equipment gives a job with a count of 0 and no
            // equipment rows.
            int totalItems = MySQLHelper.DB_Equipment.getByLocation(locationId).size();

            // add the main job
            ContentValues values = new ContentValues();
            values.put("id", recordId);
            values.put("location_Id", locationId);
            values.put("created", DateTime.now().toString("yyyy/MM/dd HH:mm:ss"));
            values.put("completed", 0);
            values.put("purpose_Of_Examination_Id", 0);
            // Reorders the displayed date into year-first form for storage. Text that does not
            // match dd/MM/yyyy makes parse throw, which lands in the catch and rolls the
            // transaction back.
            DateTime scheduledDate = DateTime.parse(txtScheduledDate.getText().toString(), DateTimeFormat.forPattern("dd/MM/yyyy"));
            values.put("scheduled_Date", scheduledDate.toString("yyyy/MM/dd"));
            values.put("item_Count", totalItems);
            values.put("notes", txtNotes.getText().toString());
            values.put("job_No", txtJobNo.getText().toString());
            values.put("colour_Id", 0);
            values.put("deleted", 0);
            values.put("approved", 0);
            values.put("completed_Worksheet", 0);
            values.put("toBeSynced", 1);

            // SQLiteDatabase.insert signals failure by returning -1 rather than throwing, so a
            // rejected row does not by itself reach the catch or prevent the commit.
            db.insert("location_Inspections", null, values);

            // insert the selected user
            values = new ContentValues();
            values.put("id", UUID.randomUUID().toString());
            values.put("location_Inspection_Id", recordId);
            // Links the job to the current user taken from shared state. If selectedUser is null,
            // this line throws and the whole job is rolled back.
            values.put("tablet_User_Id", Shared.Data.selectedUser.id);
            values.put("expired", 0);
            values.put("toBeSynced", 1);

            db.insert("location_Inspection_Users", null, values);

            // add other records for equipment
            // select the equipment based on location
            ArrayList<Equipment> equipment = MySQLHelper.DB_Equipment.getByLocation(locationId);

            // Adds one row per equipment item, each starting with every completion flag at 0.
            for (int i = 0; i < equipment.size(); i++) {
                // insert into location equipment items
                values = new ContentValues();
                values.put("id", UUID.randomUUID().toString());
                values.put("location_Inspection_Id", recordId);
                values.put("equipment_Id", equipment.get(i).id);
                values.put("completed", 0);
                values.put("maintenance_Completed", 0);
                values.put("repair_Completed", 0);
                values.put("training_Completed", 0);
                values.put("toBeSynced", 1);

                db.insert("location_Inspection_Equip", null, values);
            }

            db.setTransactionSuccessful();

            Toast.makeText(getApplicationContext(), "Successfully created job", Toast.LENGTH_SHORT).show();

            // clear only resets the form, so it can run inside try after the transaction is marked
            // successful. The scheduled date field is left as it is for the next job.
            clear();
        }
        catch(Exception e) {
            // Any exception, including a failed date parse, ends up here. The transaction is then
            // ended without being marked successful, so nothing is committed.
            Toast.makeText(getApplicationContext(), "Error creating job", Toast.LENGTH_SHORT).show();
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Resetting the ids to 0 means validate rejects another save until a company and location are
     * picked again.
     */
    private void clear(){
        companyId = 0;
        txtCompany.setText("");

        locationId = 0;
        txtLocation.setText("");

        txtJobNo.setText("");
        txtNotes.setText("");
    }

    private void showCompanies() {
        companies = MySQLHelper.DB_Companies.get("");
        // create a instance of the popup windows
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate(R.layout.popup_item,null);

        builder.setView(view)
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.create();

        RecyclerView lvCompanies = view.findViewById(R.id.lvItems);
        // One span with vertical orientation gives a single-column list.
        lvCompanies.setLayoutManager(new GridLayoutManager(this.getApplicationContext(), 1, GridLayoutManager.VERTICAL, false));

        // show the dialog
        AlertDialog dialog = builder.show();

        // create the company list
        CompanyAdapter adapter = new CompanyAdapter(companies);
        // The adapter holds the same companies list object that the click and search handlers
        // change, so a clicked position matches the list index.
        lvCompanies.setAdapter(adapter);
        lvCompanies.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                Company selectedCompany = companies.get(pos);
                txtCompany.setText(selectedCompany.name);
                if (companyId != selectedCompany.id) {
                    locationId = 0;
                    txtLocation.setText("");
                }
                companyId = selectedCompany.id;

                dialog.dismiss();
            }
        }));

        SearchView txtSearch = view.findViewById(R.id.txtSearch);
        txtSearch.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // The list is cleared and refilled in place rather than replaced, because the
                // adapter keeps a reference to this object. notifyDataSetChanged then redraws the
                // rows.
                companies.clear();
                companies.addAll(MySQLHelper.DB_Companies.get(txtSearch.getQuery().toString()));
                adapter.notifyDataSetChanged();

                // Returning false lets the SearchView carry out its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does not filter; filtering waits for submit. Clearing the box
                // reruns the query, and since the submit handler reads txtSearch, which is now
                // empty, the list is restored with an empty search.
                if (newText.equals("")) {
                    onQueryTextSubmit("");
                }

                return false;
            }
        });
    }

    private void showLocations(final Integer company_Id) {
        // Reloaded on every opening for the given company, so a filter from an earlier location
        // search does not carry over.
        locations = MySQLHelper.DB_Locations.getByCompany("", company_Id);

        // create a instance of the popup windows
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate(R.layout.popup_item,null);

        builder.setView(view)
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.create();

        RecyclerView lvLocations = view.findViewById(R.id.lvItems);
        lvLocations.setLayoutManager(new GridLayoutManager(this.getApplicationContext(), 1, GridLayoutManager.VERTICAL, false));

        // show the dialog
        AlertDialog dialog = builder.show();

        // create the location list
        LocationAdapter adapter = new LocationAdapter(locations);
        // As with companies, the adapter and the handlers share one list object, so refilling it
        // keeps the rows and click positions in step.
        lvLocations.setAdapter(adapter);
        lvLocations.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // locations is the field reassigned at the start of this method, which is the list
                // the adapter was given, so pos lines up with it.
                Location selectedLocation= locations.get(pos);
                txtLocation.setText(selectedLocation.name);
                locationId = selectedLocation.id;

                dialog.dismiss();
            }
        }));

        SearchView txtSearch = view.findViewById(R.id.txtSearch);
        txtSearch.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                locations.clear();
                // The search stays within company_Id, which was captured when the location button
                // was clicked.
                locations.addAll(MySQLHelper.DB_Locations.getByCompany(txtSearch.getQuery().toString(), company_Id));
                adapter.notifyDataSetChanged();

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText.equals("")) {
                    onQueryTextSubmit("");
                }

                return false;
            }
        });
    }
}
