/*
 * First page of the breakdown inspection: collects site conditions, a fault description, repair
 * comments and whether a repair is required, and can fill the description from a searchable list
 * of common faults. onCreateView looks up the controls, wires the two buttons, then copies any
 * values already in Shared.Data.Breakdown into them. SaveData copies the controls back into that
 * object and IsValid blocks Next until site conditions are entered. Picking a common fault fills a
 * holding field, and the Use button moves that text into the description.
 */
package com.welsazo.advancedengineering.breakdown;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.advancedengineering.MySQLHelper;
import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.adapters.lists.BreakdownCommonFaultAdapter;
import com.welsazo.advancedengineering.helpers.RecyclerItemClickListener;
import com.welsazo.advancedengineering.helpers.ValidatedFragment;
import com.welsazo.advancedengineering.models.Breakdown_Common_Fault;

import java.util.ArrayList;

public class FragmentBreakdownInspectionStep1 extends ValidatedFragment {

    View rootView;
    
    EditText txtSiteConditions;
    TextView txtCommonFault;
    ImageView btnCommonFault;
    Button btnUse;
    EditText txtDescriptionOfFault;
    EditText txtRepairsComments;
    CheckBox chkRepairRequired;
    
    /**
     * Backs the common-fault popup; reloaded each time the popup opens and refilled in place on
     * each search, so the click handler's positions index the list last loaded.
     */
    ArrayList<Breakdown_Common_Fault> faults;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_breakdown_inspection_step1, container, false);
        
        // Controls must be looked up first because both the event wiring and the saved-data copy
        // use those fields.
        setupControls();
        setupEvents();
        populateSavedData();
        
        return rootView;
    }
    
    private void setupControls(){
        txtSiteConditions = (EditText) rootView.findViewById(R.id.txtSiteConditions);
        txtCommonFault = (TextView) rootView.findViewById(R.id.txtCommonFault);
        btnCommonFault = (ImageView) rootView.findViewById(R.id.btnCommonFault);
        btnUse = (Button) rootView.findViewById(R.id.btnUse);
        txtDescriptionOfFault = (EditText) rootView.findViewById(R.id.txtDescriptionOfFault);
        txtRepairsComments = (EditText) rootView.findViewById(R.id.txtRepairsComments);
        chkRepairRequired = (CheckBox) rootView.findViewById(R.id.chkRepairRequired);
    }
    
    private void setupEvents(){
        btnCommonFault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommonFaults();
            }
        });

        btnUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Use does nothing while no fault is chosen; after copying it empties the holding
                // field, so a second tap cannot copy it again.
                if(!txtCommonFault.getText().toString().isEmpty()){
                    txtDescriptionOfFault.setText(txtCommonFault.getText().toString());
                    txtCommonFault.setText("");
                }
            }
        });
    }
    
    private void populateSavedData(){
        // Each null check leaves a control at its layout default when that field has never been
        // saved.
        if(Shared.Data.Breakdown.site_Conditions != null){
            txtSiteConditions.setText(Shared.Data.Breakdown.site_Conditions);
        }
        if(Shared.Data.Breakdown.description_Of_Fault != null){
            txtDescriptionOfFault.setText(Shared.Data.Breakdown.description_Of_Fault);
        }
        if(Shared.Data.Breakdown.repairs_Comments != null){
            txtRepairsComments.setText(Shared.Data.Breakdown.repairs_Comments);
        }
        // repair_Required is a boxed Boolean, so null means never saved and leaves the checkbox as
        // inflated.
        if(Shared.Data.Breakdown.repair_Required != null){
            chkRepairRequired.setChecked(Shared.Data.Breakdown.repair_Required);
        }
    }

    @Override
    public boolean SaveData() {
        // Empty text is stored as "" rather than null, so after one save every field counts as
        // saved; the method has no failure path and returns true.
        Shared.Data.Breakdown.site_Conditions = txtSiteConditions.getText().toString();
        Shared.Data.Breakdown.description_Of_Fault = txtDescriptionOfFault.getText().toString();
        Shared.Data.Breakdown.repairs_Comments = txtRepairsComments.getText().toString();
        Shared.Data.Breakdown.repair_Required = chkRepairRequired.isChecked();
        return true;
    }

    @Override
    public boolean IsValid() {
        // Site conditions is the only required field; the description, comments and checkbox may
        // be left empty.
        if(txtSiteConditions.getText().toString().isEmpty()){
            Toast.makeText(getActivity().getApplicationContext(), "Please enter the site conditions", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    
    private void showCommonFaults() {
        // Each opening reloads the faults with an empty query before the dialog is built.
        faults = Shared.db.DB_Breakdown_Common_Faults.get("");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popup_item = inflater.inflate(R.layout.popup_item, null);

        builder.setView(popup_item)
                .setNegativeButton("CLEAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        txtCommonFault.setText("");
                        dialog.cancel();
                    }
                });
        builder.create();

        RecyclerView lvItems = (RecyclerView) popup_item.findViewById(R.id.lvItems);

        // A one-column vertical grid lays the faults out as a plain list.
        GridLayoutManager lLayout = new GridLayoutManager(getActivity().getApplicationContext(), 1, LinearLayoutManager.VERTICAL, false);
        lvItems.setLayoutManager(lLayout); 

        // The dialog is shown before the adapter is set, and its reference is kept so a tapped row
        // can dismiss it.
        final AlertDialog dialog = builder.show();
        final BreakdownCommonFaultAdapter adapter= new BreakdownCommonFaultAdapter(faults);
        lvItems.setAdapter(adapter);
        lvItems.addOnItemTouchListener(new RecyclerItemClickListener(getActivity().getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position indexes faults, the list handed to the adapter, and its text
                // goes into the holding field, not the description, until Use is pressed.
                Breakdown_Common_Fault faultObj = faults.get(position);
                txtCommonFault.setText(faultObj.fault);
                dialog.dismiss();
            }
        }));

        final SearchView txtSearch = (SearchView) popup_item.findViewById(R.id.txtSearch);
        txtSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // The list is refilled in place rather than replaced, so faults stays the same
                // object that was handed to the adapter. The SearchView's current query is used
                // rather than s, which gives the same empty query when called from
                // onQueryTextChange.
                faults.clear();
                faults.addAll(Shared.db.DB_Breakdown_Common_Faults.get(txtSearch.getQuery().toString()));
                adapter.notifyDataSetChanged();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Only clearing the box reloads the list at once; other text waits for submit.
                // Deleting "hyd" back to "" runs the search with an empty query.
                if(s.equals("")){
                    onQueryTextSubmit("");
                }
                return false;
            }
        });

    }
}
