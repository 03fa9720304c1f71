/*
 * Shows a PDF manual passed as Base64 text in Shared.Data.base64. loadManual decodes it into a
 * randomly named file under the public Documents folder and points the PDFView at that file.
 * onPause deletes the file and drops the shared text when the screen is finishing.
 */
package com.welsazo.advancedengineering;

import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.welsazo.advancedengineering.db.service.UpdateActivity;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ViewEquipmentManualActivity extends UpdateActivity {

  PDFView pdfView;

  String FileBase64;
  File temp;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_repair_terms);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    this.FileBase64 = Shared.Data.base64;

    setupControls();
    loadManual();
  }

  private void setupControls() {
    this.pdfView = (PDFView) findViewById(R.id.pdfView);
  }

  public void onPause() {
    super.onPause();

    // A rotation recreates the screen, which reads the manual again.
    if (isFinishing()) Shared.Data.base64 = null;
    temp.delete();
  }

  private void loadManual() {

    try {
      // A random UUID name keeps each decoded copy in its own file.
      String guid = UUID.randomUUID().toString();

      File Root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/CoreRFID/AdvancedEngineering/Manuals");
      Root.mkdirs();
      temp = new File(Root + "/" + guid + ".pdf");
      temp.createNewFile();
      FileOutputStream outputStream = new FileOutputStream(temp);
      // Decodes the whole Base64 string in memory and writes the PDF bytes in one call.
      outputStream.write(Base64.decode(this.FileBase64, Base64.NO_WRAP));
      outputStream.close();

      pdfView.fromFile(temp.getAbsoluteFile()).load();

    } catch (IOException e) {
      e.getMessage();
    }
  }

  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_repair_terms, menu);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    int id = item.getItemId();

    // The close action finishes the screen, so the next onPause also clears the shared manual
    // text.
    if (id == R.id.action_close) {
      finish();
    }

    return super.onOptionsItemSelected(item);
  }
}
