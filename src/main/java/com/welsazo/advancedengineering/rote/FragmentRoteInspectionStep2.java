/*
 * Presents the second ROTE inspection page, which records any danger to persons and, when there is
 * one, its defect code, whether it is immediate, whether it may become dangerous later, and the
 * repair date and particulars. Text typed into the danger field drives whether the follow-up panel
 * is shown, and the two radio groups reveal deeper panels, so the form narrows to the questions
 * that apply. populateDefaultData restores from Shared.Data.ROTE after the listeners are attached,
 * so restored text and radio answers produce the same panel states as user input would. IsValid
 * enforces only the questions whose panels apply, and SaveData writes every control back to the
 * shared record.
 */
package com.welsazo.advancedengineering.rote;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.helpers.DatePickerFragment;
import com.welsazo.advancedengineering.helpers.Utility;
import com.welsazo.advancedengineering.helpers.ValidatedFragment;

import org.joda.time.DateTime;

public class FragmentRoteInspectionStep2 extends ValidatedFragment {
    View rootView;

    /**
     * panelImmediate follows the danger text, panelBecomeDanger and panelRepair follow the
     * immediate group, and panelRepairDate follows the danger group.
     */
    LinearLayout panelImmediate, panelBecomeDanger, panelRepairDate, panelRepair;

    EditText txtDangerToPersons, txtRepairDate, txtRepair;
    Spinner cmbDefectCodes;
    RadioGroup rbGroupImmediate, rbGroupDanger;
    RadioButton rbImmediateYes, rbImmediateNo;
    RadioButton rbDangerYes, rbDangerNo;
    ImageView btnRepairDate;

    public FragmentRoteInspectionStep2() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rote_inspection_step2, container, false);

        setupControls();
        setupEvents();
        populateDefaultData();
        return rootView;
    }

    private void setupControls() {
        // Binding to controls
        txtDangerToPersons = rootView.findViewById(R.id.txtDangerToPersons);
        cmbDefectCodes = rootView.findViewById(R.id.cmbDefectCodes);
        cmbDefectCodes.setSelection(0);
        panelImmediate = rootView.findViewById(R.id.panelImmediate);
        rbImmediateYes = rootView.findViewById(R.id.rbImmediateYes);
        rbImmediateNo = rootView.findViewById(R.id.rbImmediateNo);
        rbGroupImmediate = rootView.findViewById(R.id.rbGroupImmediate);
        rbDangerYes = rootView.findViewById(R.id.rbDangerYes);
        rbDangerNo = rootView.findViewById(R.id.rbDangerNo);
        rbGroupDanger = rootView.findViewById(R.id.rbGroupDanger);
        panelBecomeDanger = rootView.findViewById(R.id.panelBecomeDanger);
        panelRepairDate = rootView.findViewById(R.id.panelRepairDate);
        panelRepair = rootView.findViewById(R.id.panelRepair);
        txtRepairDate = rootView.findViewById(R.id.txtRepairDate);
        txtRepair = rootView.findViewById(R.id.txtRepair);
        btnRepairDate = rootView.findViewById(R.id.btnRepairDate);
    }

    private void setupEvents(){
        // Events
        txtDangerToPersons.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The comparison ignores case, so "None", "NONE" and "none" all hide
                // panelImmediate, and IsValid uses the same test to skip the follow-up checks.
                if (charSequence.toString().equalsIgnoreCase("none")) {
                    panelImmediate.setVisibility(View.GONE);
                } else {
                    panelImmediate.setVisibility(View.VISIBLE);
                    // Any other text, including an empty field, re-shows panelImmediate and passes
                    // true for all four panels to Utility.disableEnableControls, undoing the false
                    // calls made by populateDefaultData when the record started as NONE.
                    Utility.disableEnableControls(true, panelImmediate);
                    Utility.disableEnableControls(true, panelBecomeDanger);
                    Utility.disableEnableControls(true, panelRepair);
                    Utility.disableEnableControls(true, panelRepairDate);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        rbGroupImmediate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Immediate No reveals the later-danger and repair panels; Immediate Yes hides
                // them, and SaveData then forces become_Danger_To_Persons to false.
                if (rbImmediateNo.isChecked()) {
                    panelBecomeDanger.setVisibility(View.VISIBLE);
                    panelRepair.setVisibility(View.VISIBLE);
                }
                if (rbImmediateYes.isChecked()) {
                    panelBecomeDanger.setVisibility(View.GONE);
                    panelRepair.setVisibility(View.GONE);
                }
            }
        });

        rbGroupDanger.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Reading both buttons means a cleared group, reported with checkedId -1, changes
                // nothing.
                if (rbDangerNo.isChecked()) {
                    panelRepairDate.setVisibility(View.GONE);
                }
                if (rbDangerYes.isChecked()) {
                    panelRepairDate.setVisibility(View.VISIBLE);
                }
            }
        });

        btnRepairDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new picker is created on each tap; its callback writes the chosen date into
                // txtRepairDate as dd/MM/yyyy text, the same pattern the empty-field case below
                // uses.
                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.SetListener(new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // Joda has month starting at 1 so convert back from 0 start
                        DateTime newDate = new DateTime(year, month + 1, day, 0, 0);
                        // For example a picker month of 11 becomes Joda month 12, and the pattern
                        // pads day and month to two digits, giving text such as 05/12 followed by
                        // the four-digit year.
                        String convdate = newDate.toString("dd/MM/yyyy");
                        txtRepairDate.setText(convdate);
                    }
                });

                Bundle bundle = new Bundle();
                String date = txtRepairDate.getText().toString();
                // An empty field falls back to today in the same pattern, so the "date" argument
                // handed to DatePickerFragment is never empty.
                if (date.isEmpty()) {
                    date = DateTime.now().toString("dd/MM/yyyy");
                }
                bundle.putString("date", date);
                newFragment.setArguments(bundle);
                newFragment.show(getFragmentManager(), "datePicker");
            }
        });

    }

    private void populateDefaultData() {
        // A null or exactly "NONE" value is treated as no danger: the record is normalised to
        // "NONE", the follow-up answers are not restored, and the four panels are passed false to
        // Utility.disableEnableControls. setText fires the watcher first, which hides
        // panelImmediate because the text matches "none".
        if (Shared.Data.ROTE.danger_To_Persons == null || Shared.Data.ROTE.danger_To_Persons.equals("NONE")) {
            Shared.Data.ROTE.danger_To_Persons = "NONE";
            txtDangerToPersons.setText(Shared.Data.ROTE.danger_To_Persons);
            cmbDefectCodes.setSelection(0);
            Utility.disableEnableControls(false, panelImmediate);
            Utility.disableEnableControls(false, panelBecomeDanger);
            Utility.disableEnableControls(false, panelRepair);
            Utility.disableEnableControls(false, panelRepairDate);
        } else {
            // Populate data from the saved inspection, if any.
            txtDangerToPersons.setText(Shared.Data.ROTE.danger_To_Persons);
            // Maps the stored letter back to a spinner position; SaveData stores the selected item
            // text, so positions 1 to 3 must hold "A", "B" and "C" in that order. Any other code
            // leaves the current selection.
            if (Shared.Data.ROTE.defect_Code != null) {
                if (Shared.Data.ROTE.defect_Code.equals("A")) {
                    cmbDefectCodes.setSelection(1);
                }
                else if (Shared.Data.ROTE.defect_Code.equals("B")) {
                    cmbDefectCodes.setSelection(2);
                }
                else if (Shared.Data.ROTE.defect_Code.equals("C")) {
                    cmbDefectCodes.setSelection(3);
                }
            }
            // Null leaves a group unchecked; because the listeners are already attached, checking
            // a button here also sets the matching panel visibility.
            if (Shared.Data.ROTE.immediate_To_Persons != null) {
                if (Shared.Data.ROTE.immediate_To_Persons)
                    rbImmediateYes.setChecked(true);
                else
                    rbImmediateNo.setChecked(true);
            }
            if (Shared.Data.ROTE.become_Danger_To_Persons != null) {
                if (Shared.Data.ROTE.become_Danger_To_Persons)
                    rbDangerYes.setChecked(true);
                else
                    rbDangerNo.setChecked(true);
            }
            txtRepair.setText(Shared.Data.ROTE.repair);
            txtRepairDate.setText(Shared.Data.ROTE.repair_Date);
        }
    }

    @Override
    public boolean SaveData(){
        Shared.Data.ROTE.danger_To_Persons = txtDangerToPersons.getText().toString();
        // The selected item's text is stored as it is, so when no code is chosen the default
        // entry's text is saved.
        Shared.Data.ROTE.defect_Code = cmbDefectCodes.getSelectedItem().toString();
        Shared.Data.ROTE.immediate_To_Persons = rbImmediateYes.isChecked();


        // When the danger is immediate the later-danger question is hidden, so its stored answer
        // is forced to false whatever state the hidden group holds.
        if (Shared.Data.ROTE.immediate_To_Persons)
            Shared.Data.ROTE.become_Danger_To_Persons = false;
        else
            Shared.Data.ROTE.become_Danger_To_Persons = rbDangerYes.isChecked();

        // Repair date and particulars are saved even when their panels are hidden, carrying
        // whatever the fields hold.
        Shared.Data.ROTE.repair_Date = txtRepairDate.getText().toString();
        Shared.Data.ROTE.repair = txtRepair.getText().toString();
        return true;
    }

    @Override
    public boolean IsValid() {
        // Everything below is skipped when the danger text is "none" in any case, so a no-danger
        // page always passes. Example: "None" returns true without looking at the spinner, while
        // "Loose bolt" with the "N/A" entry selected fails at the first check.
        if (!txtDangerToPersons.getText().toString().equalsIgnoreCase("none")) {
            if (cmbDefectCodes.getSelectedItem().toString().equalsIgnoreCase("n/a")) {
                Toast.makeText(getActivity().getApplicationContext(), "Please select a defect code", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!rbImmediateNo.isChecked() && !rbImmediateYes.isChecked()) {
                Toast.makeText(getActivity().getApplicationContext(), "Please select a response before continuing", Toast.LENGTH_SHORT).show();
                return false;
            }
            // The later-danger answer is needed only for non-immediate dangers, and the repair
            // date and particulars only when that answer is Yes, matching which panels are shown.
            if (rbImmediateNo.isChecked()) {
                if (!rbDangerNo.isChecked() && !rbDangerYes.isChecked()) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please select a response before continuing", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (rbDangerYes.isChecked()) {
                    if (txtRepairDate.getText().toString().isEmpty()) {
                        Toast.makeText(getActivity().getApplicationContext(), "Please enter a repair date for the above defect.",
                                Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                if (rbDangerYes.isChecked()) {
                    if (txtRepair.getText().toString().isEmpty()) {
                        Toast.makeText(getActivity().getApplicationContext(), "Please enter particulars of repair.",
                                Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
        }

        return true;
    }
}
