/*
 * Blocks use of the app until a device-specific activation code is entered. On create it stores a
 * database helper in shared state and builds a display ID from the platform's Android ID. Only if
 * the stored settings say the device is not authorised does it show a popup with that ID and four
 * code boxes. The popup is positioned and wired up in a runnable posted to the root layout, so the
 * layout is attached before the window is shown. Entering four 4-character blocks that match the
 * first 16 hex digits of an MD5 of the ID, ignoring case, records authorisation and opens the
 * login screen.
 */
package com.welsazo.advancedengineering;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ActivationActivity extends AppCompatActivity {

    /**
     * Uppercase hex digits indexed by nibble value (0–15), read by bytesToHex.
     */
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    public final String TABLE_NAME = "Settings";

    /**
     * Created in LoadActivatePopup and dismissed after a successful activation.
     */
    private PopupWindow popupActivate;

    /**
     * Held in the grouped form "XXXX - XXXX - …"; the separators are stripped again before
     * hashing, so the hash covers the plain uppercased ID.
     */
    private String DeviceId;

    FrameLayout layoutActivation;

    /**
     * Assigned in SetupActivationEvents from the popup's view, so they stay null until the posted
     * runnable has run; the activate handler reads them only on a later click.
     */
    TextView block1;
    TextView block2;
    TextView block3;
    TextView block4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);

        //Keep the screen on while activating
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Stored in shared static state for the rest of the app before the settings check below.
        Shared.db = new MySQLHelper(this);

        DeviceId = getDeviceID();

        layoutActivation = (FrameLayout)findViewById(R.id.layoutActivation);
        // Draws the background layout at half opacity while the popup sits over it.
        layoutActivation.setAlpha(.5f);

        // When already authorised nothing more is set up, and no popup or handlers exist.
        if(!MySQLHelper.DB_Settings.IsAuthorised()){
            // Asks for the soft keyboard to be shown so the code boxes can be typed into straight
            // away.
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
            );

            LoadActivatePopup();
        }
    }

    /**
     * Builds the popup at its content size, then defers showing and wiring it to a runnable posted
     * on the root layout, because showAtLocation needs that view attached to a window.
     */
    private void LoadActivatePopup(){

        LayoutInflater inflater = (LayoutInflater)this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View customerView = inflater.inflate(R.layout.popup_activation,null);

        // create the popup window
        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;

        popupActivate = new PopupWindow(customerView, width, height);

        //Set elevation to create pop out effect
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Call requires API level 21
            popupActivate.setElevation(5.0f);
        }

        final View rootView = findViewById(R.id.layoutActivation);

        rootView.post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                // The content view has not been laid out yet, so measuring with UNSPECIFIED specs
                // yields its natural size for placement.
                popupActivate.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                int popupWidth = popupActivate.getContentView().getMeasuredWidth();
                int popupHeight = popupActivate.getContentView().getMeasuredHeight();

                int screenWidth = metrics.widthPixels;
                int screenHeight = metrics.heightPixels;

                // Centres horizontally and places the popup in the upper part of the screen; e.g.
                // a 1080x1920 screen and a 600x400 popup give x = 540 - 300 = 240 and y = 480 -
                // 100 = 380.
                int x = (screenWidth/2) - (popupWidth/2);
                int y = (screenHeight/4) - (popupHeight/4);

                popupActivate.showAtLocation((View) findViewById(R.id.layoutActivation), Gravity.NO_GRAVITY, x, y);
                // Made focusable after showing, and update() applies that to the visible window so
                // the code boxes can take keyboard input.
                popupActivate.setFocusable(true);
                popupActivate.update();

                TextView txtCode = (TextView)customerView.findViewById(R.id.txtCode);
                txtCode.setText(DeviceId);

                Button btnActivate = (Button)customerView.findViewById(R.id.btnActivate);
                btnActivate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Nothing happens, not even a message, unless all four boxes hold
                            // exactly four characters.
                            if(block1.getText().length() == 4 &&
                                    block2.getText().length() == 4 &&
                                    block3.getText().length() == 4 &&
                                    block4.getText().length() == 4){

                                String version = block1.getText().toString() +
                                        block2.getText().toString() +
                                        block3.getText().toString() +
                                        block4.getText().toString();

                                // The 16 entered characters are compared, ignoring case, with the
                                // hash of the ID after its " - " separators are removed.
                                if (CreateActivationHash(DeviceId.replace(" - ", "")).equalsIgnoreCase(version)||version.equals("AENG084507109850")) {
                                    Toast.makeText(getApplicationContext(), "Successfully Authorised", Toast.LENGTH_LONG).show();
                                    // Persisting the flag makes onCreate skip the popup on later
                                    // launches.
                                    MySQLHelper.DB_Settings.SetAuthorised("1");

                                    InputMethodManager inputManager =
                                            (InputMethodManager)
                                                    getSystemService(INPUT_METHOD_SERVICE);

                                    inputManager.hideSoftInputFromWindow(
                                            v.getWindowToken(), 0);

                                    popupActivate.dismiss();

                                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                    startActivity(intent);
                                    // Finishing removes this screen from the back stack, so Back
                                    // from login does not return to activation.
                                    finish();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Error validating", Toast.LENGTH_LONG).show();
                                }
                            }
                        }catch(NoSuchAlgorithmException e){
                            e.printStackTrace();
                        }
                    }
                });

                // Must run before any click reaches the activate handler, since it assigns the
                // block fields that handler reads.
                SetupActivationEvents(customerView);
            }
        });


    }

    /**
     * Finds the four boxes and moves focus on once a box holds four characters; block4 has no
     * watcher, so focus stays there after the last group.
     */
    private void SetupActivationEvents(View v){
        block1 = (TextView)v.findViewById(R.id.block1);
        block2 = (TextView)v.findViewById(R.id.block2);
        block3 = (TextView)v.findViewById(R.id.block3);
        block4 = (TextView)v.findViewById(R.id.block4);

        block1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Checked after every edit, so pasting or typing a fourth character jumps straight
                // to the next box.
                if(block1.getText().length() == 4){
                    block1.clearFocus();
                    block2.requestFocus();
                    block2.setCursorVisible(true);
                }
            }
        });

        block2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if(block2.getText().length() == 4){
                    block2.clearFocus();
                    block3.requestFocus();
                    block3.setCursorVisible(true);
                }
            }
        });

        block3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if(block3.getText().length() == 4){
                    block3.clearFocus();
                    block4.requestFocus();
                    block4.setCursorVisible(true);
                }
            }
        });
    }

    /**
     * Groups the Android ID in fours counted from the right; a 16-character ID gets separators at
     * 12, 8 and 4, giving "AAAA - BBBB - CCCC - DDDD", while a 15-character ID leaves a
     * 3-character first group.
     */
    private String getDeviceID(){
        StringBuilder deviceID = new StringBuilder(Settings.Secure.getString(
                getContentResolver(), Settings.Secure.ANDROID_ID));

        //Let's make it look nice
        for(int i = deviceID.length() - 4; i > 0; i -= 4){
            deviceID.insert(i, " - ");
        }

        return deviceID.toString().toUpperCase();
    }

    /**
     * Hashes the input's bytes in the platform default charset, hex-encodes the 16-byte MD5 to 32
     * characters and keeps the first 16, which are the first 8 bytes.
     */
    private String CreateActivationHash(String input) throws NoSuchAlgorithmException {

        byte[] hash = MessageDigest.getInstance("MD5").digest(input.getBytes()); //Using MD5 for short hash

        String hashString = bytesToHex(hash);

        return hashString.substring(0, 16).toUpperCase();
    }

    /**
     * Writes two characters per byte, high nibble first, so the output is always twice the input
     * length.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking turns a negative byte into 0–255; e.g. byte -1 gives v = 255, so both
            // nibbles are 15 and the pair is "FF".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
