package com.welsazo.advancedengineering.repair;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.github.barteksc.pdfviewer.PDFView;
import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.db.service.UpdateActivity;

/** Shows the terms document that ships with the app; Close or Back closes it. */
public class RepairTermsActivity extends UpdateActivity {

    public static final String TERMS_FILE = "terms.pdf";

    PDFView pdfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_terms);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Terms and Conditions");

        pdfView = (PDFView) findViewById(R.id.pdfView);
        pdfView.fromAsset(TERMS_FILE).load();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_repair_terms, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_close) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
