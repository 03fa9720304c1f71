/*
 * Lists the equipment for the job held in Shared.Data.selectedJob, filtered by a serial number and
 * a category. Before the list loads, onResume requires either a RAMS record for this job and user
 * or a "not needed" flag on the job. Without either, a blocking popup asks for one. Tapping an
 * item stores it in Shared.Data.selectedEquip and opens the screen chosen by the action code the
 * adapter reports. The category picker dialog writes its choice into txtCategory, which the next
 * search reads.
 */
package com.welsazo.advancedengineering;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.advancedengineering.adapters.lists.CategoryAdapter;
import com.welsazo.advancedengineering.adapters.lists.JobEquipAdapter;
import com.welsazo.advancedengineering.db.service.UpdateActivity;
import com.welsazo.advancedengineering.helpers.OnJobEquipClickListener;
import com.welsazo.advancedengineering.helpers.RecyclerItemClickListener;
import com.welsazo.advancedengineering.management.EquipmentManagementActivity;
import com.welsazo.advancedengineering.models.Category;
import com.welsazo.advancedengineering.models.Location_Inspection;
import com.welsazo.advancedengineering.models.view.JobEquip;
import com.welsazo.advancedengineering.rams.RAMSActivity;
import com.welsazo.advancedengineering.worksheet.WorksheetActivity;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class SelectEquipmentActivity extends UpdateActivity {

  RecyclerView lv_Equipment;
  JobEquipAdapter adapter;
  ArrayList<JobEquip> equip;
  ArrayList<Category> categories;
  Dialog popupDialog;
  Button btnAddEquipment;
  Button btnCompletedWorksheet;
  EditText txtSerial;
  TextView txtCategory;
  ImageView btnCategory;
  Button btnSearch;
  TextView txtTitle;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_equipment);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    // When the job has notes, they are appended to the title. For example, notes "Bay 3" give
    // "Advanced Engineering - Select Equipment - <user name> - Bay 3".
    setTitle("Advanced Engineering - Select Equipment - " + Shared.Data.selectedUser.getFullname());
    if (Shared.Data.selectedJob.notes != null && !Shared.Data.selectedJob.notes.isEmpty()) {
      setTitle(getTitle() + " - " + Shared.Data.selectedJob.notes);
    }
    setupControls();
    setupEvents();
  }

  public void onResume() {
    super.onResume();

    // The list loads only when the job has RAMS for this user or is flagged as not needing it.
    // Otherwise the popup shows and the list stays unloaded until "No" is chosen. After "Yes",
    // this check runs again when the screen resumes.
    if (!Shared.db.DB_RAMS.jobHasRAMS(Shared.Data.selectedJob.location_Inspection_Id, Shared.Data.selectedUser.id)) {
      if (!Shared.Data.selectedJob.rams_Not_Needed) {
        loadRAMSPopup();
      } else {
        getEquipment();
      }
    } else {
      getEquipment();
    }
  }

  private void setupControls() {
    txtTitle = (TextView) findViewById(R.id.txtTitle);

    lv_Equipment = (RecyclerView) findViewById(R.id.lv_Equipment);
    // A one-column vertical grid lays the items out as a plain list.
    GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1, RecyclerView.VERTICAL, false);
    lv_Equipment.setLayoutManager(layoutManager);

    this.btnAddEquipment = (Button) this.findViewById(R.id.btnAddEquipment);
    this.btnCompletedWorksheet = (Button) findViewById(R.id.btnCompleteWorksheet);
    this.txtSerial = (EditText) findViewById(R.id.txtSerial);
    this.txtCategory = (TextView) findViewById(R.id.txtCategory);
    this.btnCategory = (ImageView) findViewById(R.id.btnCategory);
    this.btnSearch = (Button) findViewById(R.id.btnSearch);
  }

  private void setupEvents() {

    this.btnCategory.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showCategories();
      }
    });

    this.btnAddEquipment.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(getApplicationContext(), EquipmentManagementActivity.class);
        startActivity(intent);
      }
    });

    this.btnCompletedWorksheet.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(getApplicationContext(), WorksheetActivity.class);
        startActivity(intent);
      }
    });

    this.btnSearch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Reruns the query with whatever serial and category text the fields hold now.
        getEquipment();
      }
    });
  }

  /**
   * Each call rebuilds the list and a new adapter from the current filter fields. Empty fields
   * pass empty strings to getEquip.
   */
  private void getEquipment() {
    equip = Shared.db.DB_Location_Inspection.getEquip(Shared.Data.selectedJob.location_Inspection_Id, txtSerial.getText().toString(), txtCategory.getText().toString());

    adapter = new JobEquipAdapter(equip, new OnJobEquipClickListener() {
      @Override
      public void itemClick(JobEquip selectedEquip, int action) {
        // The tapped item is stored in shared state before any screen is launched.
        Shared.Data.selectedEquip = selectedEquip;

        // Action 1 opens the colour screen. Actions 2, 3 and 4 open the details screen with the
        // action number as its "inspection" extra. Any other code opens the files screen.
        if (action == 1) {
          Intent intent = new Intent(getApplicationContext(), SelectColourActivity.class);
          startActivity(intent);
        } else if (action == 2) {
          Intent intent = new Intent(getApplicationContext(), EquipmentDetailsActivity.class);
          intent.putExtra("inspection", 2);
          startActivity(intent);
        } else if (action == 3) {
          Intent intent = new Intent(getApplicationContext(), EquipmentDetailsActivity.class);
          intent.putExtra("inspection", 3);
          startActivity(intent);
        } else if (action == 4) {
          Intent intent = new Intent(getApplicationContext(), EquipmentDetailsActivity.class);
          intent.putExtra("inspection", 4);
          startActivity(intent);
        } else {
          Intent intent = new Intent(getApplicationContext(), EquipmentFilesActivity.class);
          startActivity(intent);
        }
      }
    });

    lv_Equipment.setAdapter(adapter);
    // Keeps up to 1000 off-screen item views without rebinding them.
    lv_Equipment.setItemViewCacheSize(1000);

    // Shows the row count, e.g. 12 matches give "Equipment List (12)".
    txtTitle.setText("Equipment List (" + String.valueOf(equip.size()) + ")");
  }

  private void showCategories() {
    // An empty filter loads every category into the field that the item-click handler later
    // indexes by position.
    categories = Shared.db.DB_Categories.get("");
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View promptsView = inflater.inflate(R.layout.popup_item, null);

    builder.setView(promptsView)
            .setNegativeButton("CLEAR", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Blanking the category removes that filter from the next equipment search.
                txtCategory.setText("");
                dialog.cancel();
              }
            });
    builder.create();

    RecyclerView lvCats = promptsView.findViewById(R.id.lvItems);
    final GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1, RecyclerView.VERTICAL, false);
    lvCats.setLayoutManager(layoutManager);
    final AlertDialog dialog = builder.show();
    final CategoryAdapter adapter = new CategoryAdapter(categories);
    lvCats.setAdapter(adapter);
    lvCats.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        // Reads the categories field, so a position maps to the list as last refilled by a search.
        Category category = categories.get(position);
        txtCategory.setText(category.name);

        dialog.dismiss();
      }
    }));

    final SearchView txtSearch = (SearchView) promptsView.findViewById(R.id.txtSearch);
    txtSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        // Refills the same list object in place rather than replacing the field, then notifies the
        // adapter. The query is read from the SearchView, not from the argument.
        categories.clear();
        categories.addAll(Shared.db.DB_Categories.get(txtSearch.getQuery().toString()));
        adapter.notifyDataSetChanged();
        return false;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        // Clearing the search box reloads the full category list; other typing waits for submit.
        if (newText.equals("")) {
          onQueryTextSubmit("");
        }
        return false;
      }
    });
  }

  private void loadRAMSPopup() {

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View layout = inflater.inflate(R.layout.popup_rams, null);
    builder.setView(layout);
    builder.create();

    Button btnYes = (Button) layout.findViewById(R.id.btnYes);
    Button btnNo = (Button) layout.findViewById(R.id.btnNo);

    final Dialog dialog = builder.show();
    // The dialog can't be dismissed by back or an outside tap, so one of the two buttons must be
    // chosen.
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);

    btnYes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getApplicationContext(), RAMSActivity.class);
        // LoadExisting 0 starts a new RAMS; the menu's amend action passes 1 after loading the
        // current one.
        intent.putExtra("LoadExisting", 0);
        startActivity(intent);
        dialog.dismiss();
      }
    });

    btnNo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Location_Inspection inspection = Shared.db.DB_Location_Inspection.getById(Shared.Data.selectedJob.location_Inspection_Id);
        inspection.rams_Not_Needed = true;
        inspection.rams_Not_Needed_By = Shared.Data.selectedUser.getFullname();
        // Records who declined RAMS and when, as a "yyyy/MM/dd HH:mm:ss" timestamp.
        inspection.rams_Not_Needed_When = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
        Shared.db.DB_Location_Inspection.update(Shared.db.getWritableDatabase(), inspection, true);

        // Copies the flag onto the in-memory job as well, so the check in onResume skips the popup
        // next time.
        Shared.Data.selectedJob.rams_Not_Needed = true;
        Shared.Data.selectedJob.rams_Not_Needed_By = inspection.rams_Not_Needed_By;
        Shared.Data.selectedJob.rams_Not_Needed_When = inspection.rams_Not_Needed_When;
        dialog.dismiss();

        getEquipment();
      }
    });
  }

  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_select_equipment, menu);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    if (item.getItemId() == R.id.action_amend_rams) {

      // Loads the job's current RAMS into shared state before opening the RAMS screen in edit
      // mode.
      Shared.Data.RAMS.RAMS = Shared.db.DB_RAMS.getCurrentRAMS(Shared.Data.selectedJob.current_Rams_Id);

      Intent intent = new Intent(getApplicationContext(), RAMSActivity.class);
      intent.putExtra("LoadExisting", 1);
      startActivity(intent);
    }

    return super.onOptionsItemSelected(item);
  }
}
