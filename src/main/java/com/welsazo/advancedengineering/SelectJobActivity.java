/*
 * Shows the job list with a live search and hands the tapped job to the equipment screen through
 * Shared.Data.selectedJob. loadJobs rebuilds the adapter and the tap listener together. It runs on
 * create, on every search-text change, on resume and on UpdateUI, each time with the current
 * query. The menu can flag a sync, send the database when a network is up, or open job management.
 * Back asks for confirmation before leaving.
 */
package com.welsazo.advancedengineering;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.advancedengineering.adapters.lists.JobAdapter;
import com.welsazo.advancedengineering.db.service.DatabaseService;
import com.welsazo.advancedengineering.db.service.UpdateActivity;
import com.welsazo.advancedengineering.helpers.RecyclerItemClickListener;
import com.welsazo.advancedengineering.helpers.SendDBFile;
import com.welsazo.advancedengineering.management.JobManagementActivity;
import com.welsazo.advancedengineering.models.view.Job;

import java.util.ArrayList;
import java.util.List;

public class SelectJobActivity extends UpdateActivity {

  RecyclerView lv_Jobs;
  JobAdapter adapter;
  ArrayList<Job> jobs;
  SearchView txtSearch;
  RecyclerItemClickListener jobClickListener;

  Context thisContext;
  Activity appActivity;

  /**
   * Request code passed with the runtime permission request.
   */
  public static final int REQUEST_PERMISSIONS = 124;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_job);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    setTitle("Advanced Engineering - Select Job - " + Shared.Data.selectedUser.getFullname());

    // Runtime permissions apply from API 23, so older versions skip the request.
    if (Build.VERSION.SDK_INT > 22) {
      requestMultiplePermissions();
    }

    appActivity = this;
    thisContext = this;

    setupControls();
    setupEvents();

    loadJobs("");
  }

  private void setupControls() {
    lv_Jobs = (RecyclerView) findViewById(R.id.lv_Jobs);
    GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1, RecyclerView.VERTICAL, false);
    lv_Jobs.setLayoutManager(layoutManager);

    txtSearch = (SearchView) findViewById(R.id.txtSearch);
  }

  private void setupEvents() {

    // Each keystroke already reloads the list, so submit only keeps the SearchView's default
    // handling by returning false.
    txtSearch.setSubmitButtonEnabled(true);
    txtSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextChange(String s) {
        loadJobs(s);
        return false;
      }

      @Override
      public boolean onQueryTextSubmit(String s) {
        return false;
      }
    });
  }

  public void onPause() {
    super.onPause();
  }

  public void onResume() {
    super.onResume();

    loadJobs(txtSearch.getQuery().toString());
  }

  @Override
  public void onBackPressed() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage("Are you sure you want to logout?")
            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                // Only YES runs the default back action, which finishes this screen; NO just
                // closes the dialog.
                SelectJobActivity.super.onBackPressed();
              }
            })
            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {

              }
            });

    builder.create();
    builder.show();
  }

  private void loadJobs(String value) {
    // The tap handler reads this jobs field, so positions always refer to the latest search
    // result.
    jobs = Shared.db.DB_Location_Inspection.getList(value);
    adapter = new JobAdapter(jobs);
    lv_Jobs.setAdapter(adapter);
    // Replace the previous click listener so a tap opens the job only once
    if (jobClickListener != null) {
      lv_Jobs.removeOnItemTouchListener(jobClickListener);
    }
    jobClickListener = new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        // Shared.Data is cleared before the new job is stored, so the reset can't wipe
        // selectedJob.
        Shared.Data.Clear();

        Shared.Data.selectedJob = jobs.get(position);
        Intent intent = new Intent(getApplicationContext(), SelectEquipmentActivity.class);
        startActivity(intent);
      }
    });
    lv_Jobs.addOnItemTouchListener(jobClickListener);
  }

  @Override
  public void UpdateUI() {
    // RecyclerView changes must happen on the UI thread, so the reload is posted through
    // runOnUiThread. It runs at once if already on that thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        loadJobs(txtSearch.getQuery().toString());
      }
    });
  }

  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_main, menu);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    int id = item.getItemId();

    //noinspection SimplifiableIfStatement
    if (id == R.id.action_sync) {
      // Only sets the DatabaseService flag and returns true without reaching the superclass
      // handler.
      DatabaseService.UpdateNow = true;
      return true;
    } else if (id == R.id.action_send_database) {
      // Without an active connected network the send is refused with a toast and false is
      // returned.
      if (!isNetworkAvailable()) {
        Toast.makeText(this, "No internet available", Toast.LENGTH_SHORT).show();
        return false;
      }
      SendDBFile.sendFile(thisContext, true, appActivity);
    } else if (id == R.id.action_add) {

      Intent intent = new Intent(getApplicationContext(), JobManagementActivity.class);
      startActivity(intent);
    }

    return super.onOptionsItemSelected(item);
  }

  @TargetApi(Build.VERSION_CODES.M)
  private void requestMultiplePermissions() {

    int readStoragePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
    int cameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
    int internetPermission = checkSelfPermission(Manifest.permission.INTERNET);
    int writeStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    // Collects only the permissions not yet granted, so an empty list means no request is made.
    List<String> remainingPermissions = new ArrayList<>();
    if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
      remainingPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
    }
    if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
      remainingPermissions.add(Manifest.permission.CAMERA);
    }
    if (internetPermission != PackageManager.PERMISSION_GRANTED) {
      remainingPermissions.add(Manifest.permission.INTERNET);
    }
    if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
      remainingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    if (!remainingPermissions.isEmpty()) {
      requestPermissions(remainingPermissions.toArray(new String[remainingPermissions.size()]), REQUEST_PERMISSIONS);
    }
  }

  private boolean isNetworkAvailable() {
    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    // A missing active network, such as airplane mode, yields null and so false.
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }
}
