/*
 * Collects the parts used on a worksheet: catalogue parts picked from a searchable dialog and
 * given a quantity, and new parts typed in by hand. Both kinds become Worksheet_Part rows in
 * partList, which feeds the on-screen list. Hand-typed parts are also kept in newPartList in the
 * same relative order, so removing a row must remove its twin there. showParts stores the picked
 * catalogue id in worksheetPartId, which the add button consumes and resets to zero.
 * populateSavedData takes the two lists from Shared.Data.Worksheet and SaveData hands them back.
 */
package com.welsazo.advancedengineering.worksheet;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.advancedengineering.MySQLHelper;
import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.adapters.lists.WorksheetNewPartAdapter;
import com.welsazo.advancedengineering.adapters.lists.WorksheetPartAdapter;
import com.welsazo.advancedengineering.helpers.RecyclerItemClickListener;
import com.welsazo.advancedengineering.helpers.ValidatedFragment;
import com.welsazo.advancedengineering.models.Worksheet_New_Inspection_Part;
import com.welsazo.advancedengineering.models.Worksheet_Part;

import java.util.ArrayList;

public class FragmentWorksheetStep2 extends ValidatedFragment {

    View rootView;

    TextView txtPart;
    EditText txtQuantity;
    Button btnAddPart;
    Button btnAddNewPart;
    ImageView btnPart;

    EditText txtNewItemCode;
    EditText txtNewPartNo;
    EditText txtNewPartDescription;
    EditText txtNewPartQuantity;

    /**
     * Catalogue rows shown in the picker dialog; each search replaces its contents in place, so it
     * keeps the last filter between dialog openings.
     */
    ArrayList<Worksheet_Part> parts;
    /**
     * Every row on screen, catalogue and new parts alike; catalogue rows carry an id, new ones do
     * not.
     */
    ArrayList<Worksheet_Part> partList;
    ArrayList<Worksheet_New_Inspection_Part> newPartList = new ArrayList<>();

    RecyclerView lv_Parts;

    /**
     * Zero means no catalogue part is picked; a picker click sets it and a successful add resets
     * it.
     */
    private int worksheetPartId = 0;

    public FragmentWorksheetStep2(){
        // Loads the picker list once, with the same query an emptied search box sends in
        // showParts.
        parts = MySQLHelper.DB_Worksheet_Parts.get("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_worksheet_step2, container, false);
        setupControls();
        setupEvents();

        // Runs after setupControls, so the empty partList made there is replaced by any saved
        // lists, and the view is rebuilt from them.
        populateSavedData();

        return  rootView;
    }

    private void setupControls(){
        txtPart = rootView.findViewById(R.id.txtPart);
        txtQuantity = rootView.findViewById(R.id.txtQuantity);
        btnAddPart = rootView.findViewById(R.id.btnAddPart);
        btnAddNewPart = rootView.findViewById(R.id.btnAddNewPart);
        btnPart = rootView.findViewById(R.id.btnPart);

        txtNewItemCode = rootView.findViewById(R.id.txtNewItemCode);
        txtNewPartNo = rootView.findViewById(R.id.txtNewPartNo);
        txtNewPartDescription = rootView.findViewById(R.id.txtNewPartDescription);
        txtNewPartQuantity = rootView.findViewById(R.id.txtNewPartQuantity);

        partList = new ArrayList<>();

        lv_Parts = rootView.findViewById(R.id.lv_Parts);
        // Needs the fragment to be attached, because it reads the context from getActivity().
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);
        lv_Parts.setLayoutManager(gridLayoutManager);

        setupPartAdapter();
    }

    private void setupEvents(){
        btnPart.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                showParts();
            }
        });
        btnAddPart.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Ignored until a part has been chosen in the picker, since the row is looked up
                // by this id.
                if (worksheetPartId == 0)
                    return;

                if (txtQuantity.getText().toString().isEmpty()){
                    Toast.makeText(getContext(), "Please enter the quantity of parts", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The row comes fresh from the database and takes the typed quantity before it is
                // listed.
                Worksheet_Part part = MySQLHelper.DB_Worksheet_Parts.getById(worksheetPartId);
                part.quantity = Integer.parseInt(txtQuantity.getText().toString());
                partList.add(part);

                // The adapter is rebuilt after every change to partList rather than notified.
                setupPartAdapter();
                txtPart.setText("");
                txtQuantity.setText("");
                // Clears the pick so the same click cannot add a second row without a new choice.
                worksheetPartId = 0;
            }
        });

        btnAddNewPart.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // The four checks run in order and stop at the first empty field, so only one
                // message shows at a time.
                if (txtNewItemCode.getText().toString().isEmpty()){
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter an item code.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (txtNewPartNo.getText().toString().isEmpty()){
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter a part number.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (txtNewPartDescription.getText().toString().isEmpty()){
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter a part description.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (txtNewPartQuantity.getText().toString().isEmpty()){
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter the quantity.", Toast.LENGTH_SHORT).show();
                    return;
                }

                Worksheet_New_Inspection_Part part = new Worksheet_New_Inspection_Part();
                part.item_Code = txtNewItemCode.getText().toString();
                part.part_No = txtNewPartNo.getText().toString();
                part.description = txtNewPartDescription.getText().toString();
                part.quantity = Integer.parseInt(txtNewPartQuantity.getText().toString());

                // A copy goes into partList for display, while the Worksheet_New_Inspection_Part
                // goes into newPartList below.
                Worksheet_Part partRow = new Worksheet_Part();
                partRow.item_Code = part.item_Code;
                partRow.part_No = part.part_No;
                partRow.description = part.description;
                partRow.quantity = part.quantity;

                // Part numbers are compared without regard to case against every listed row,
                // catalogue ones included; for example "ab-1" is refused when "AB-1" is already
                // listed, and the return skips newPartList so both lists stay in step.
                if (partList.size() > 0) {
                    boolean exists = false;
                    for (Worksheet_Part listed : partList)
                        if (partRow.part_No.equalsIgnoreCase(listed.part_No)) exists = true;
                    if (partList.size() > 0) {
                        if (!exists)
                            partList.add(partRow);
                        else{
                            Toast.makeText(getActivity().getApplicationContext(), "This part number already exists.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } else
                    partList.add(partRow);

                // Reached only when the row was added to partList, keeping the two lists the same
                // length in new parts.
                newPartList.add(part);
                setupPartAdapter();
                txtNewItemCode.setText("");
                txtNewPartNo.setText("");
                txtNewPartDescription.setText("");
                txtNewPartQuantity.setText("");
            }
        });
    }

    private void populateSavedData(){
        // After this the fragment and Shared.Data.Worksheet hold the same list objects, so edits
        // show there even before SaveData.
        if (Shared.Data.Worksheet.PartList != null)
            partList = Shared.Data.Worksheet.PartList;

        if (Shared.Data.Worksheet.NewPartList != null)
            newPartList = Shared.Data.Worksheet.NewPartList;

        setupPartAdapter();
    }

    @Override
    public boolean SaveData(){
        // Always reports success, so the activity's Next check never stops at this step.
        Shared.Data.Worksheet.PartList = partList;
        Shared.Data.Worksheet.NewPartList = newPartList;

        return true;
    }

    private void setupPartAdapter(){
        WorksheetNewPartAdapter adapter = new WorksheetNewPartAdapter(partList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // rows without a catalogue id are new parts, kept in the same order in newPartList
                int newIndex = 0;
                // Example: rows [catalogue, new, catalogue, new] and a click on position 3 count
                // one new row before it, so newIndex is 1 and the second entry of newPartList goes
                // with the removed row.
                for (int i = 0; i < position; i++) if (partList.get(i).id == null) newIndex++;
                if (partList.remove(position).id == null) newPartList.remove(newIndex);
                setupPartAdapter();
            }
        });
        lv_Parts.setAdapter(adapter);
    }

    /**
     * Builds a dialog listing parts; a click fills txtPart and worksheetPartId and closes the
     * dialog, and CLEAR only empties the text, leaving any earlier id in place.
     */
    private void showParts(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.popup_item, null);

        dialogBuilder.setView(dialogView)
                .setNegativeButton("CLEAR", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id) {
                        txtPart.setText("");
                        dialog.cancel();
                    }
                });

        dialogBuilder.create();

        RecyclerView lvItems = dialogView.findViewById(R.id.lvItems);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);
        lvItems.setLayoutManager(gridLayoutManager);

        AlertDialog dialog = dialogBuilder.show();

        // The adapter holds the parts list itself, so the in-place refresh in onQueryTextSubmit
        // needs only notifyDataSetChanged.
        WorksheetPartAdapter adapter = new WorksheetPartAdapter(parts);
        lvItems.setAdapter(adapter);
        // The listener goes on a RecyclerView inflated for this dialog, so listeners do not pile
        // up across openings.
        lvItems.addOnItemTouchListener(new RecyclerItemClickListener(getActivity().getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // The position indexes the current filtered contents of parts, not the full list.
                Worksheet_Part part = parts.get(position);
                // Without a description the text shows only the part number; otherwise "number -
                // description".
                if (part.description == null)
                    txtPart.setText(part.part_No);
                else
                    txtPart.setText(part.part_No + " - " + part.description);

                worksheetPartId = part.id;

                dialog.dismiss();
            }
        }));

        final SearchView txtSearch = dialogView.findViewById(R.id.txtSearch);
        txtSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Cleared and refilled rather than reassigned, so the adapter keeps pointing at
                // the same list.
                parts.clear();
                parts.addAll(MySQLHelper.DB_Worksheet_Parts.get(txtSearch.getQuery().toString()));
                adapter.notifyDataSetChanged();

                // Returning false leaves the search view to its default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the search box reloads the full part list
                if (newText.equals("")){
                    onQueryTextSubmit("");
                }
                return false;
            }
        });
    }

}
