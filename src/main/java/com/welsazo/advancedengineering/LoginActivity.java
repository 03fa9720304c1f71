package com.welsazo.advancedengineering;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.welsazo.advancedengineering.adapters.spinners.LoginSpinnerAdapter;
import com.welsazo.advancedengineering.db.service.DatabaseService;
import com.welsazo.advancedengineering.db.service.UpdateActivity;
import com.welsazo.advancedengineering.models.User;

import java.util.ArrayList;

public class LoginActivity extends UpdateActivity {

    Spinner cmbUsers;
    EditText txtPin;
    Button btnLogin;
    LoginSpinnerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Shared.db = new MySQLHelper(this);

        // The licence check: an unauthorised device goes to activation first
        if (!MySQLHelper.DB_Settings.IsAuthorised()) {
            startActivity(new Intent(getApplicationContext(), ActivationActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Advanced Engineering - Login");

        cmbUsers = (Spinner) findViewById(R.id.cmbUsers);
        txtPin = (EditText) findViewById(R.id.txtPin);
        btnLogin = (Button) findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        // A new install has no users yet: fetch them from the office server
        if (loadUsers() == 0) {
            DatabaseService.UpdateNow = true;
        }
    }

    private int loadUsers() {
        ArrayList<User> users = Shared.db.DB_Users.get();
        int count = users.size();
        adapter = new LoginSpinnerAdapter(this, R.layout.item_spinner, users, true);
        cmbUsers.setAdapter(adapter);
        return count;
    }

    private void login() {
        int position = cmbUsers.getSelectedItemPosition();
        if (position <= 0) {
            Toast.makeText(this, "Please select a user", Toast.LENGTH_SHORT).show();
            return;
        }

        User user = adapter.getItem(position);
        if (user.pin == null || !user.pin.equals(txtPin.getText().toString())) {
            Toast.makeText(this, "Incorrect PIN", Toast.LENGTH_SHORT).show();
            return;
        }

        Shared.Data.selectedUser = user;
        txtPin.setText("");
        startActivity(new Intent(getApplicationContext(), SelectJobActivity.class));
    }

    @Override
    public void UpdateUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadUsers();
            }
        });
    }
}
