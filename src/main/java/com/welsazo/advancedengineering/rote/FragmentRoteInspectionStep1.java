/*
 * Presents the first page of a ROTE inspection as four yes/no radio groups and keeps them in step
 * with the shared record Shared.Data.ROTE. onCreateView binds the widgets, attaches the listener
 * and then restores earlier answers, in that order so the restored exam answer already drives the
 * visibility of the install panel. IsValid checks that each required group has an answer, and
 * SaveData writes the checked state back into the shared record; the activity's Next button calls
 * them in that order.
 */
package com.welsazo.advancedengineering.rote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.helpers.ValidatedFragment;

public class FragmentRoteInspectionStep1 extends ValidatedFragment {

    View rootView;
    RadioButton rbExamNo, rbExamYes;
    RadioButton rbInstalledNo, rbInstalledYes;
    /**
     * Panel toggled by the first-examination group: visible while Yes is checked, gone while No is
     * checked.
     */
    LinearLayout panelInstall;
    RadioGroup rbGroupInstall, rbGroupExam;
    RadioButton rbInAccordanceNo, rbInAccordanceYes;
    RadioButton rbAfterOccurrenceNo, rbAfterOccurrenceYes;
    RadioGroup rbGroupInAccordance, rbGroupAfterOccurrence;

    public FragmentRoteInspectionStep1() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rote_inspection_step1, container, false);

        setupControls();
        setupEvents();
        populateDefaultData();
        return rootView;
    }

    private void setupControls(){
        panelInstall = rootView.findViewById(R.id.panelInstall);
        rbExamNo = rootView.findViewById(R.id.rbExamNo);
        rbExamYes = rootView.findViewById(R.id.rbExamYes);
        rbInstalledNo = rootView.findViewById(R.id.rbInstalledNo);
        rbInstalledYes = rootView.findViewById(R.id.rbInstalledYes);
        rbGroupExam = rootView.findViewById(R.id.rbGroupExam);
        rbGroupInstall = rootView.findViewById(R.id.rbGroupInstall);
        rbInAccordanceNo = rootView.findViewById(R.id.rbInAccordanceNo);
        rbInAccordanceYes = rootView.findViewById(R.id.rbInAccordanceYes);
        rbAfterOccurrenceNo = rootView.findViewById(R.id.rbAfterOccurrenceNo);
        rbAfterOccurrenceYes = rootView.findViewById(R.id.rbAfterOccurrenceYes);
        rbGroupInAccordance = rootView.findViewById(R.id.rbGroupInAccordance);
        rbGroupAfterOccurrence = rootView.findViewById(R.id.rbGroupAfterOccurrence);
    }

    private void setupEvents() {
        rbGroupExam.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Both buttons are read instead of checkedId, so clearing the group (neither
                // button checked) leaves the panel as it was.
                if(rbExamNo.isChecked()) {
                    panelInstall.setVisibility(View.GONE);
                }
                if(rbExamYes.isChecked()) {
                    panelInstall.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void populateDefaultData() {
        // No is checked first so the exam group starts with an answer and the install panel starts
        // hidden; a stored value below then overrides it. Because this runs after setupEvents, the
        // listener fires and applies the matching panel visibility.
        rbExamNo.setChecked(true);

        // Each stored field is a nullable Boolean: null means never answered and leaves that group
        // untouched, true checks Yes and false checks No.
        if(Shared.Data.ROTE.first_Examination != null) {
           if( Shared.Data.ROTE.first_Examination)
               rbExamYes.setChecked(true);
           else
               rbExamNo.setChecked(true);
        }
        if(Shared.Data.ROTE.installed_Correctly != null){
            if(Shared.Data.ROTE.installed_Correctly)
                rbInstalledYes.setChecked(true);
            else
                rbInstalledNo.setChecked(true);
        }
        if(Shared.Data.ROTE.in_Accordance != null) {
            if(Shared.Data.ROTE.in_Accordance)
                rbInAccordanceYes.setChecked(true);
            else
                rbInAccordanceNo.setChecked(true);
        }
        if(Shared.Data.ROTE.after_Occurrence != null) {
            if(Shared.Data.ROTE.after_Occurrence)
                rbAfterOccurrenceYes.setChecked(true);
            else
                rbAfterOccurrenceNo.setChecked(true);
        }
    }

    @Override
    public boolean SaveData(){
        // Reading only the Yes button turns an unanswered group into false, so a save with Exam No
        // and no install answer stores installed_Correctly as false rather than null.
        Shared.Data.ROTE.first_Examination = rbExamYes.isChecked();
        Shared.Data.ROTE.installed_Correctly = rbInstalledYes.isChecked();
        // The colour id is copied from the selected job on every save rather than chosen on this
        // page.
        Shared.Data.ROTE.colour_Id = Shared.Data.selectedJob.colour_Id;
        Shared.Data.ROTE.in_Accordance = rbInAccordanceYes.isChecked();
        Shared.Data.ROTE.after_Occurrence = rbAfterOccurrenceYes.isChecked();
        return true;
    }

    @Override
    public boolean IsValid() {
        // Checks run in page order and return at the first gap, so at most one toast shows per
        // attempt.
        if(!rbExamNo.isChecked() && !rbExamYes.isChecked()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please select a response for first examination before continuing", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Installed correctly is demanded only when the exam answer is Yes, matching the panel
        // that is shown only then.
        if(rbExamYes.isChecked()) {
            if(!rbInstalledNo.isChecked() && !rbInstalledYes.isChecked()) {
                Toast.makeText(getActivity().getApplicationContext(), "Please select a response for installed correctly before continuing", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if(!rbInAccordanceNo.isChecked() && !rbInAccordanceYes.isChecked()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please select a response for in accordance before continuing", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(!rbAfterOccurrenceNo.isChecked() && !rbAfterOccurrenceYes.isChecked()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please select a response for after the occurrence before continuing", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
}
