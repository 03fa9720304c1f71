/*
 * The final training step collects the customer's name, a drawn signature, a signature date and
 * one of three training periods, and stores them in Shared.Data.Training. onCreateView binds the
 * controls, wires the clear, date and popup buttons and the period radio buttons, then restores
 * saved values. The signature moves between the pad's bitmap and a Base64 string through Utility.
 * The period is kept as 0, 1 or 2 for the 1-day, 3-day and refresher buttons. IsValid requires all
 * four items and shows a toast naming the first one missing.
 */
package com.welsazo.advancedengineering.training;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.helpers.DatePickerFragment;
import com.welsazo.advancedengineering.helpers.Utility;
import com.welsazo.advancedengineering.helpers.ValidatedFragment;
import com.github.gcacace.signaturepad.views.SignaturePad;

import org.joda.time.DateTime;

public class FragmentTrainingInspectionStep4 extends ValidatedFragment {
    View rootView;
    /**
     * Opens the popup built by loadTextPopup.
     */
    Button btnShowText;

    EditText txtCustomer;
    SignaturePad customerSig;
    EditText txtCustomerSignatureDate;
    Button btnClearCustomer;
    ImageView btnCustomerSignatureDateSet;
    RadioGroup rbGroup;
    RadioButton rb1Day,rb3Day,rbRefresher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_training_inspection_step4, container, false);
        setupControls();
        setupEvents();
        // Runs after setupEvents, so restoring a period with setChecked also fires the radio
        // listeners, which clear the other two buttons.
        populateSavedData();
        return rootView;
    }

    //Finds the controls within the view
    private void setupControls()
    {
        btnShowText = (Button) rootView.findViewById(R.id.btnShowText);
        txtCustomer = (EditText) rootView.findViewById(R.id.txtCustomer);
        customerSig = (SignaturePad) rootView.findViewById(R.id.canvasCustomerSignature);
        txtCustomerSignatureDate = (EditText) rootView.findViewById(R.id.txtCustomerSignatureDate);
        btnClearCustomer = (Button) rootView.findViewById(R.id.btnClearCustomer);
        btnCustomerSignatureDateSet = (ImageView) rootView.findViewById(R.id.btnCustomerSignatureDateSet);
        rbGroup = (RadioGroup) rootView.findViewById(R.id.rbGroup);
        rb1Day = (RadioButton) rootView.findViewById(R.id.rb1Day);
        rb3Day = (RadioButton) rootView.findViewById(R.id.rb3Day);
        rbRefresher = (RadioButton) rootView.findViewById(R.id.rbRefresher);
    }

    //Setup Events for controls
    private void setupEvents()
    {
        btnShowText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadTextPopup();
            }
        });

        btnClearCustomer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                customerSig.clear();
            }
        });

        btnCustomerSignatureDateSet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Creates a new date fragment and shows it
                DatePickerFragment datePicker = new DatePickerFragment();
                // The listener writes the chosen date into the date field. The picker does not
                // touch Shared.Data.Training itself; SaveData stores the field's text later.
                datePicker.SetListener(new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months count from 0 and Joda-Time months from 1, so
                        // monthOfYear 0 becomes month 1. The time is set to midnight.
                        DateTime newDateTime = new DateTime(year,monthOfYear+1,dayOfMonth,0,0);
                        //Format the date with the format that gets stored as well
                        String dateString = newDateTime.toString("dd/MM/yyyy");

                        txtCustomerSignatureDate.setText(dateString);
                    }
                });
                Bundle bundle = new Bundle();
                String currentDate = txtCustomerSignatureDate.getText().toString();
                // The picker receives the field's current text under the key "date", or today's
                // date in the same dd/MM/yyyy form when the field is empty, so both cases use one
                // format.
                if(currentDate.isEmpty())
                    bundle.putString("date", DateTime.now().toString("dd/MM/yyyy"));
                else
                    bundle.putString("date", currentDate);
                datePicker.setArguments(bundle);
                datePicker.show(getFragmentManager(), "datePicker");
            }
        });

        // Each radio listener unchecks the other two when its own button becomes checked, which
        // keeps at most one period selected. Unchecking fires the other listeners, but each acts
        // only when its own button is checked, so the calls do not cascade.
        rb1Day.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(rb1Day.isChecked()) {
                    rb3Day.setChecked(false);
                    rbRefresher.setChecked(false);
                }
            }
        });
        rb3Day.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(rb3Day.isChecked()) {
                    rb1Day.setChecked(false);
                    rbRefresher.setChecked(false);
                }
            }
        });
        rbRefresher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(rbRefresher.isChecked()) {
                    rb1Day.setChecked(false);
                    rb3Day.setChecked(false);
                }
            }
        });
    }

    //Populates the controls with any data already in the Shared Data object
    private void populateSavedData()
    {
        if(Shared.Data.Training.customer_Name != null)
            txtCustomer.setText(Shared.Data.Training.customer_Name.toString());

        if(Shared.Data.Training.customer_Signature != null)
            customerSig.setSignatureBitmap(Utility.Base64ToImage(Shared.Data.Training.customer_Signature));

        if(Shared.Data.Training.customer_Signature_Date != null)
            txtCustomerSignatureDate.setText(Shared.Data.Training.customer_Signature_Date.toString());

        if(Shared.Data.Training.training_Period != null)
        {
            if(Shared.Data.Training.training_Period == 0)
                rb1Day.setChecked(true);
            else if(Shared.Data.Training.training_Period == 1)
                rb3Day.setChecked(true);
            else if(Shared.Data.Training.training_Period == 2)
                rbRefresher.setChecked(true);
        }
    }

    //Save the Data to the Shared Data object
    public boolean SaveData()
    {
        Shared.Data.Training.customer_Name = txtCustomer.getText().toString();
        Shared.Data.Training.customer_Signature = customerSig.isEmpty() ? null : Utility.ImageToBase64(customerSig.getSignatureBitmap());
        Shared.Data.Training.customer_Signature_Date = txtCustomerSignatureDate.getText().toString();
        // These are separate ifs, but because the listeners keep at most one button checked, at
        // most one assignment runs.
        if(rb1Day.isChecked())
            Shared.Data.Training.training_Period = 0;
        if(rb3Day.isChecked())
            Shared.Data.Training.training_Period = 1;
        if(rbRefresher.isChecked())
            Shared.Data.Training.training_Period = 2;

        return true;
    }

    //Validates the form to make sure everything meets the minimum requirements
    //Valid = true, Invalid = false;
    public boolean IsValid()
    {
        if(txtCustomer.getText().toString().isEmpty())
        {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter a customer name", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(customerSig.isEmpty())
        {
            Toast.makeText(getActivity().getApplicationContext(), "Please record a signature for the customer", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(txtCustomerSignatureDate.getText().toString().isEmpty())
        {
            Toast.makeText(getActivity().getApplicationContext(), "Please select a date", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(rb1Day.isChecked() == false && rb3Day.isChecked() == false && rbRefresher.isChecked() == false)
        {
            Toast.makeText(getActivity().getApplicationContext(), "Please select a period of training", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    //Loads the text popup for this step
    private void loadTextPopup()
    {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mScrollView = inflater.inflate(R.layout.popup_training_step4, null);
        alert.setView(mScrollView);
        alert.create();
        Button btnClose = (Button) mScrollView.findViewById(R.id.btnClose);
        final Dialog dialog = alert.show();
        // Turning off cancelable blocks the back button, and setCanceledOnTouchOutside blocks taps
        // outside, leaving btnClose as the only way to close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }
}
