/*
 * Shows the first page of a repair form, fills it from the shared repair record in
 * Shared.Data.Repair, checks it and writes it back. onCreateView inflates the layout, binds the
 * controls, wires the Yes/No buttons and then fills the fields, in that order, because the fields
 * stay null until setupControls runs. The hosting activity calls IsValid before SaveData, so a
 * page with missing answers never overwrites the shared record.
 */
package com.welsazo.advancedengineering.repair;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.helpers.ValidatedFragment;

public class FragmentRepairInspectionStep1 extends ValidatedFragment {

    /**
     * Bound in setupControls during onCreateView, so SaveData and IsValid only work once this
     * page's view has been created.
     */
    EditText txtOrderNum;
    EditText txtDescriptionWork;
    RadioGroup rbGroup;
    RadioButton rbYes;
    RadioButton rbNo;
    EditText txtParts;
    EditText txtMaterials;
    EditText txtNotes;


    View rootView;

    public FragmentRepairInspectionStep1() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_repair_inspection_step1, container, false);

        //setup controls
        setupControls();
        setupEvents();
        populateSavedData();

        return rootView;
    }


    private void setupControls(){
        //find controls
        txtOrderNum = rootView.findViewById(R.id.txtOrderNum);
        txtDescriptionWork = rootView.findViewById(R.id.txtDescriptionWork);
        rbGroup = rootView.findViewById(R.id.rbGroup);
        rbYes = rootView.findViewById(R.id.rbYes);
        rbNo = rootView.findViewById(R.id.rbNo);
        txtParts = rootView.findViewById(R.id.txtParts);
        txtMaterials = rootView.findViewById(R.id.txtMaterials);
        txtNotes = rootView.findViewById(R.id.txtNotes);
    }

    private void setupEvents(){
        //manage check box states
        rbYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(rbYes.isChecked()){
                    rbNo.setChecked(false);
                }
            }
        });

        rbNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(rbNo.isChecked()){
                    rbYes.setChecked(false);
                }
            }
        });
    }

    /**
     * A null field means nothing has been stored yet, so the control keeps its layout default.
     * return_To_Service has three states: null leaves both buttons unchecked, which IsValid will
     * then reject.
     */
    private void populateSavedData(){

        //populate form based on if we have saved data or not
        if(Shared.Data.Repair.order_Num!= null){
            txtOrderNum.setText(Shared.Data.Repair.order_Num);
        }

        if(Shared.Data.Repair.description_Work != null){
            txtDescriptionWork.setText(Shared.Data.Repair.description_Work);
        }

        // Setting one button here goes through the listeners above, so the opposite button is
        // cleared as well.
        if(Shared.Data.Repair.return_To_Service != null){
            if(Shared.Data.Repair.return_To_Service){
                rbYes.setChecked(true);
            } else {
                rbNo.setChecked(true);
            }
        }

        if(Shared.Data.Repair.parts != null){
            txtParts.setText(Shared.Data.Repair.parts);
        }

        if(Shared.Data.Repair.materials != null){
            txtMaterials.setText(Shared.Data.Repair.materials);
        }

        if(Shared.Data.Repair.notes != null){
            txtNotes.setText(Shared.Data.Repair.notes);
        }



    }

    /**
     * Always returns true and stores the text of every field, even when empty. An empty field is
     * stored as "" rather than null, so populateSavedData still calls setText with it. When
     * neither button is checked, return_To_Service becomes false, and the form shows it as No next
     * time.
     */
    @Override
    public boolean SaveData() {

        //populate repair object
        Shared.Data.Repair.order_Num = txtOrderNum.getText().toString();
        Shared.Data.Repair.description_Work = txtDescriptionWork.getText().toString();
        Shared.Data.Repair.return_To_Service = rbYes.isChecked();
        Shared.Data.Repair.parts = txtParts.getText().toString();
        Shared.Data.Repair.materials = txtMaterials.getText().toString();
        Shared.Data.Repair.notes = txtNotes.getText().toString();

        return true;
    }

    @Override
    public boolean IsValid() {


        // Fields are checked top to bottom and only the first failure is shown as a toast. Only
        // truly empty text fails, so a field of spaces passes. Parts and materials show the same
        // message. getActivity() needs the fragment to be attached.
        if(txtOrderNum.getText().toString().isEmpty()){
            Toast.makeText(getActivity().getApplicationContext(), "Please enter an order number", Toast.LENGTH_SHORT).show();
            return false;
        } else if(txtDescriptionWork.getText().toString().isEmpty()){
            Toast.makeText(getActivity().getApplicationContext(), "Please enter the description / work / repair", Toast.LENGTH_SHORT).show();
            return false;
        } else if(!rbYes.isChecked() && !rbNo.isChecked()){
            Toast.makeText(getActivity().getApplicationContext(), "Please select whether this asset can be returned to service", Toast.LENGTH_SHORT).show();
            return false;
        } else if(txtParts.getText().toString().isEmpty()){
            Toast.makeText(getActivity().getApplicationContext(), "Please enter the parts / materials used", Toast.LENGTH_SHORT).show();
            return false;
        } else if(txtMaterials.getText().toString().isEmpty()){
            Toast.makeText(getActivity().getApplicationContext(), "Please enter the parts / materials used", Toast.LENGTH_SHORT).show();
            return false;
        } else if(txtNotes.getText().toString().isEmpty()){
            Toast.makeText(getActivity().getApplicationContext(), "Please enter some safety notes", Toast.LENGTH_SHORT).show();
            return false;
        }
        else
        {
            //if we get to here, then we return true
            return true;
        }


    }



}
