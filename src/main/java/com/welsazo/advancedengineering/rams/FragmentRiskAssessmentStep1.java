/*
 * Collects the client order number, client contact, site contact, job description and estimated
 * duration. IsValid rejects the first empty field with a toast. SaveData copies all five values
 * into Shared.Data.RAMS, where FragmentMethodStatementStep2.saveRAMS later reads them when it
 * builds the record. With LoadExisting=1 in the intent, the fields are prefilled from the loaded
 * record in Shared.Data.RAMS.RAMS.
 */
package com.welsazo.advancedengineering.rams;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.helpers.ValidatedFragment;

public class FragmentRiskAssessmentStep1 extends ValidatedFragment {

    View rootView;

    EditText txtClientOrderNum;
    EditText txtClientContact;
    EditText txtSiteContact;
    EditText txtJobDescription;
    EditText txtEstimatedDuration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_risk_assessment_step1, container, false);

        setupControls();

        // Prefilling must follow setupControls, because populateExistingData writes into the
        // fields that method assigns.
        if(getActivity().getIntent().getIntExtra("LoadExisting", 0) == 1)
            populateExistingData();

        return rootView;
    }

    private void setupControls()
    {
        txtClientOrderNum = rootView.findViewById(R.id.txtClientOrderNum);
        txtClientContact = rootView.findViewById(R.id.txtClientContact);
        txtSiteContact = rootView.findViewById(R.id.txtSiteContact);
        txtJobDescription = rootView.findViewById(R.id.txtJobDescription);
        txtEstimatedDuration = rootView.findViewById(R.id.txtEstimatedDuration);
    }

    /**
     * Reads from the nested loaded record, while SaveData writes to the holder's own fields, so
     * prefilled values reach the final save only after SaveData runs.
     */
    private void populateExistingData() {

        txtClientOrderNum.setText(Shared.Data.RAMS.RAMS.client_Order_Num);
        txtClientContact.setText(Shared.Data.RAMS.RAMS.client_Contact);
        txtSiteContact.setText(Shared.Data.RAMS.RAMS.site_Contact);
        txtJobDescription.setText(Shared.Data.RAMS.RAMS.job_Description);
        txtEstimatedDuration.setText(Shared.Data.RAMS.RAMS.estimated_Duration);
    }

    /**
     * Performs no checks and always returns true; the empty-field checks live in IsValid.
     */
    @Override public boolean SaveData()
    {
        Shared.Data.RAMS.client_Order_Num = txtClientOrderNum.getText().toString();
        Shared.Data.RAMS.client_Contact = txtClientContact.getText().toString();
        Shared.Data.RAMS.site_Contact = txtSiteContact.getText().toString();
        Shared.Data.RAMS.job_Description = txtJobDescription.getText().toString();
        Shared.Data.RAMS.estimated_Duration = txtEstimatedDuration.getText().toString();

        return true;
    }

    @Override
    public boolean IsValid()
    {
        if(txtClientOrderNum.getText().toString().isEmpty())
        {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter a client order number", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(txtClientContact.getText().toString().isEmpty())
        {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter a client contact", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(txtSiteContact.getText().toString().isEmpty())
        {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter a site contact", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(txtJobDescription.getText().toString().isEmpty())
        {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter a job description", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(txtEstimatedDuration.getText().toString().isEmpty())
        {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter the estimated duration", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

}
