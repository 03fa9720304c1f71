package com.welsazo.advancedengineering.db.service;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.welsazo.advancedengineering.R;

/** Base of the app's screens: the sync's popup, the refresh after a sync, and activity results. */
public class UpdateActivity extends AppCompatActivity implements IReceiver {

    private Dialog popupUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The newest screen is the one in front, even for a sync it asks for while it is created
        DatabaseService.Start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DatabaseService.Start(this);
    }

    @Override
    protected void onPause() {
        DatabaseService.Stop(this);
        super.onPause();
    }

    @Override
    public void showPopup() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (popupUpdate == null) {
                    popupUpdate = new Dialog(UpdateActivity.this);
                    popupUpdate.setContentView(R.layout.popup_update);
                    popupUpdate.setCancelable(false);
                }
                popupUpdate.show();
            }
        });
    }

    @Override
    public void hidePopup() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (popupUpdate != null && popupUpdate.isShowing()) {
                    popupUpdate.dismiss();
                }
            }
        });
    }

    @Override
    public void UpdateUI() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results a fragment asked for reach it through super; others are passed on to every fragment
        if ((requestCode >> 16) == 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
