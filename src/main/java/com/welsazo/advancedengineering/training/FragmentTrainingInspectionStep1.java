/*
 * Fourteen text fields of the first training step are copied to and from Shared.Data.Training, a
 * static record that outlives this view. onCreateView inflates the layout, binds the EditText
 * fields, then fills them from any values already stored, and SaveData later copies every field's
 * text back. Binding must come before filling and before any SaveData call, because both read the
 * fields it sets. IsValid always returns true, so this step never stops the user moving on.
 */
package com.welsazo.advancedengineering.training;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.helpers.ValidatedFragment;

public class FragmentTrainingInspectionStep1 extends ValidatedFragment {
    /**
     * The inflated layout. It is set in onCreateView and searched by setupControls, so it is null
     * until the view exists.
     */
    View rootView;
    EditText txtVoltage,txtHZVoltage,txtKGVoltage,txtPNVoltage;
    EditText txtDescription,txtEngineerName,txtContactNum;
    EditText txtEmergencyContact,txtSiteFirstAid,txtLocation;
    EditText txtOrderNum,txtSiteInduction,txtBarriers;
    EditText txtMachineHours;

    /**
     * Only defers to the base class. All view work happens in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_training_inspection_step1, container, false);
        // Binding must run first. populateSavedData dereferences every field that binding sets,
        // and would throw a NullPointerException on any field left null.
        setupControls();
        populateSavedData();
        return rootView;
    }

    //Finds the controls within the view
    private void setupControls()
    {
        // Each cast assumes the id refers to an EditText in the layout. A different widget type
        // would throw a ClassCastException here.
        txtVoltage = (EditText)rootView.findViewById(R.id.txtVoltage);
        txtHZVoltage = (EditText)rootView.findViewById(R.id.txtHZVoltage);
        txtKGVoltage = (EditText)rootView.findViewById(R.id.txtKGVoltage);
        txtPNVoltage = (EditText)rootView.findViewById(R.id.txtPNVoltage);
        txtDescription = (EditText)rootView.findViewById(R.id.txtDescription);
        txtEngineerName = (EditText)rootView.findViewById(R.id.txtEngineerName);
        txtContactNum = (EditText)rootView.findViewById(R.id.txtContactNum);
        txtEmergencyContact = (EditText)rootView.findViewById(R.id.txtEmergencyContact);
        txtSiteFirstAid = (EditText)rootView.findViewById(R.id.txtSiteFirstAid);
        txtLocation = (EditText)rootView.findViewById(R.id.txtLocation);
        txtOrderNum  = (EditText)rootView.findViewById(R.id.txtOrderNum);
        txtSiteInduction = (EditText)rootView.findViewById(R.id.txtSiteInduction);
        txtBarriers = (EditText)rootView.findViewById(R.id.txtBarriers);
        txtMachineHours = (EditText)rootView.findViewById(R.id.txtMachineHours);
    }

    //Save the Data to the Shared Data object
    public boolean SaveData()
    {
        Shared.Data.Training.voltage = txtVoltage.getText().toString();
        Shared.Data.Training.hz_Voltage = txtHZVoltage.getText().toString();
        Shared.Data.Training.kg_Voltage = txtKGVoltage.getText().toString();
        Shared.Data.Training.pn_Voltage = txtPNVoltage.getText().toString();
        Shared.Data.Training.description = txtDescription.getText().toString();
        Shared.Data.Training.engineer_Name = txtEngineerName.getText().toString();
        Shared.Data.Training.contact_Num = txtContactNum.getText().toString();
        Shared.Data.Training.emergency_Contact = txtEmergencyContact.getText().toString();
        Shared.Data.Training.site_First_Aid = txtSiteFirstAid.getText().toString();
        Shared.Data.Training.location = txtLocation.getText().toString();
        Shared.Data.Training.order_Num = txtOrderNum.getText().toString();
        Shared.Data.Training.site_Induction = txtSiteInduction.getText().toString();
        Shared.Data.Training.barriers = txtBarriers.getText().toString();
        Shared.Data.Training.machine_Hours = txtMachineHours.getText().toString();
        return true;
    }

    //Populates the controls with any data already in the Shared Data object
    private void populateSavedData()
    {
        if(Shared.Data.Training.voltage != null)
            txtVoltage.setText(Shared.Data.Training.voltage.toString());

        if(Shared.Data.Training.hz_Voltage != null)
            txtHZVoltage.setText(Shared.Data.Training.hz_Voltage.toString());

        if(Shared.Data.Training.kg_Voltage != null)
            txtKGVoltage.setText(Shared.Data.Training.kg_Voltage.toString());

        if(Shared.Data.Training.pn_Voltage != null)
            txtPNVoltage.setText(Shared.Data.Training.pn_Voltage.toString());

        if(Shared.Data.Training.description != null)
            txtDescription.setText(Shared.Data.Training.description.toString());

        if(Shared.Data.Training.engineer_Name != null)
            txtEngineerName.setText(Shared.Data.Training.engineer_Name.toString());

        if(Shared.Data.Training.contact_Num != null)
            txtContactNum.setText(Shared.Data.Training.contact_Num.toString());

        if(Shared.Data.Training.emergency_Contact != null)
            txtEmergencyContact.setText(Shared.Data.Training.emergency_Contact.toString());

        if(Shared.Data.Training.site_First_Aid != null)
            txtSiteFirstAid.setText(Shared.Data.Training.site_First_Aid.toString());

        if(Shared.Data.Training.location != null)
            txtLocation.setText(Shared.Data.Training.location.toString());

        if(Shared.Data.Training.order_Num != null)
            txtOrderNum.setText(Shared.Data.Training.order_Num.toString());

        if(Shared.Data.Training.site_Induction != null)
            txtSiteInduction.setText(Shared.Data.Training.site_Induction.toString());

        if(Shared.Data.Training.barriers != null)
            txtBarriers.setText(Shared.Data.Training.barriers.toString());

        if(Shared.Data.Training.machine_Hours != null)
            txtMachineHours.setText(Shared.Data.Training.machine_Hours.toString());
    }

    //Validates the form
    //Valid = true, Invalid = false;
    public boolean IsValid()
    {
        return true;
    }
}
