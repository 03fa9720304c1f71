/*
 * Runs the second page of a breakdown inspection form. The user picks an inspected date, enters
 * time on site, takes up to three photos and builds a list of catalogue parts and newly typed
 * parts. onCreateView binds the views, wires the listeners and restores earlier input from
 * Shared.Data.Breakdown; SaveData writes the same fields back there. Photos come back from a
 * camera activity into onActivityResult and setPic fills the first free image slot, where a slot
 * counts as taken while its imageTagData tag is non-null. Finish checks time on site and starts
 * SaveBreakdownTask, which builds and stores a Breakdown_Inspection on a background thread.
 */
package com.welsazo.advancedengineering.breakdown;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.SelectEquipmentActivity;
import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.adapters.lists.WorksheetNewPartAdapter;
import com.welsazo.advancedengineering.adapters.lists.WorksheetPartAdapter;
import com.welsazo.advancedengineering.helpers.CameraActivity;
import com.welsazo.advancedengineering.helpers.DatePickerFragment;
import com.welsazo.advancedengineering.helpers.RecyclerItemClickListener;
import com.welsazo.advancedengineering.helpers.Utility;
import com.welsazo.advancedengineering.helpers.ValidatedFragment;
import com.welsazo.advancedengineering.models.Breakdown_Inspection;
import com.welsazo.advancedengineering.models.Breakdown_Inspection_Image;
import com.welsazo.advancedengineering.models.Breakdown_Inspection_Part;
import com.welsazo.advancedengineering.models.Breakdown_New_Inspection_Part;
import com.welsazo.advancedengineering.models.Worksheet_Part;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * SaveData and Finish override ValidatedFragment methods. SaveData always returns true, and Finish
 * returns false only when time on site is empty.
 */
public class FragmentBreakdownInspectionStep2 extends ValidatedFragment
{
    ImageView btnInspectedDate;
    TextView txtInspectedDate;
    EditText txtTimeOnSite;

    Button btnPictures;
    /**
     * The three photo slots are filled in the order img1, img2, img3. Only the imageTagData tag
     * decides whether a slot is free, not the bitmap it shows.
     */
    ImageView img1, img2, img3;
    /**
     * Each label belongs to the slot with the same number. It stays hidden until the naming
     * popup's Save handler fills it.
     */
    TextView txtPic1, txtPic2, txtPic3;

    EditText txtQuantity;
    Button btnAddPart;
    Button btnAddNewPart;
    ImageView btnPart;
    TextView txtPart;
    View rootView;


    /**
     * Rebound to the EditText of each newly inflated naming popup. The popup's Save handler reads
     * and rewrites it when clicked.
     */
    EditText txtPictureName;

    /**
     * Code 1 marks a result from the system camera intent, whose output file path is prepared in
     * advance in mCurrentPhotoPath. Code 2 marks a result from CameraActivity, which sends the
     * path back in the "uri" extra.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int REQUEST_IMAGE_CAPTURE_V2 = 2;

    /**
     * Loaded once when the fragment object is built, by calling get with an empty query. The
     * search box in showParts clears and refills this same list, so a filter stays in place the
     * next time the picker opens.
     */
    ArrayList<Worksheet_Part> parts = Shared.db.DB_Worksheet_Parts.get("");
    /**
     * Holds the path of the photo waiting for a camera result. It is set by setUpPhotoFile for the
     * system camera or from the result extra for CameraActivity, and cleared after the image is
     * shown.
     */
    String mCurrentPhotoPath;
    /**
     * Capture times for each slot, as "yyyy/MM/dd HH:mm:ss" text or as restored from saved images.
     * They are set to an empty string when the slot's picture is removed.
     */
    String img1Timestamp,img2Timestamp,img3Timestamp;

    EditText txtNewItemCode;
    EditText txtNewPartNo;
    EditText txtNewPartDescription;
    EditText txtNewPartQuantity;

    /**
     * Rows shown in lv_Parts. Catalogue parts carry their database id, while parts typed into the
     * new-part fields have a null id and also appear in newPartList.
     */
    ArrayList<Worksheet_Part> partList;
    RecyclerView lv_Parts;
    /**
     * New parts in the same relative order as the null-id rows of partList. The remove handler in
     * setupPartAdapter depends on that order to find the matching entry.
     */
    ArrayList<Breakdown_New_Inspection_Part> newPartList = new ArrayList<Breakdown_New_Inspection_Part>();

    /**
     * Id of the part last chosen in the picker, with 0 meaning nothing is chosen. btnAddPart
     * ignores clicks while it is 0 and resets it after each add.
     */
    private int worksheetPartId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_breakdown_inspection_step2, container, false);
        // setupControls must run first, because the listeners and the restore step both use the
        // view fields it assigns.
        setupControls();
        setupEvents();
        populateSavedData();
        return rootView;
    }


    private void setupControls() {

        this.btnPictures = (Button) rootView.findViewById(R.id.btnPictures);
        this.img1 = (ImageView) rootView.findViewById(R.id.img1);
        this.img2 = (ImageView) rootView.findViewById(R.id.img2);
        this.img3 = (ImageView) rootView.findViewById(R.id.img3);
        this.txtPic1 = (TextView) rootView.findViewById(R.id.txtPic1);
        this.txtPic2 = (TextView) rootView.findViewById(R.id.txtPic2);
        this.txtPic3 = (TextView) rootView.findViewById(R.id.txtPic3);

        // The labels start hidden. They are shown only when a picture name is saved for the
        // matching slot.
        this.txtPic1.setVisibility(View.GONE);


        this.txtPic2.setVisibility(View.GONE);

        this.txtPic3.setVisibility(View.GONE);




        btnInspectedDate = (ImageView)rootView.findViewById(R.id.btnInspectedDate);
        txtInspectedDate = (TextView) rootView.findViewById(R.id.txtInspectedDate);
        txtTimeOnSite = (EditText)rootView.findViewById(R.id.txtTimeOnSite);

        this.txtPart = (TextView)rootView.findViewById(R.id.txtPart);
        this.txtQuantity = (EditText)rootView.findViewById(R.id.txtQuantity);
        this.btnAddPart = (Button)rootView.findViewById(R.id.btnAddPart);
        this.btnAddNewPart = (Button)rootView.findViewById(R.id.btnAddNewPart);
        this.btnPart = (ImageView)rootView.findViewById(R.id.btnPart);
        this.txtNewItemCode = (EditText)rootView.findViewById(R.id.txtNewItemCode);
        this.txtNewPartNo = (EditText)rootView.findViewById(R.id.txtNewPartNo);
        this.txtNewPartDescription = (EditText)rootView.findViewById(R.id.txtNewPartDescription);
        this.txtNewPartQuantity = (EditText)rootView.findViewById(R.id.txtNewPartQuantity);
        this.partList = new ArrayList<Worksheet_Part>();
        this.lv_Parts = (RecyclerView) rootView.findViewById(R.id.lv_Parts);
        // A one-column vertical grid, which makes the parts view a plain vertical list.
        GridLayoutManager lLayout = new GridLayoutManager(this.getActivity().getApplicationContext(), 1,  GridLayoutManager.VERTICAL, false);
        this.lv_Parts.setLayoutManager(lLayout);
        // Binds an empty list for now. populateSavedData may later replace partList with the saved
        // list and bind the adapter again.
        this.setupPartAdapter();

    }

    private void setupEvents()
    {
        this.btnInspectedDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens a date picker that writes the chosen day back into txtInspectedDate as
                // dd/MM/yyyy.
                DialogFragment newFragment = new DatePickerFragment();
                ((DatePickerFragment)newFragment).SetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // DatePickerDialog gives a zero-based month while Joda's DateTime expects
                        // 1 to 12. For example, a picked month index of 0 becomes month 1.
                        DateTime dt = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0);
                        String dtStr = dt.toString("dd/MM/yyyy");
                        txtInspectedDate.setText(dtStr);
                    }
                });

                Bundle args = new Bundle();
                String date = txtInspectedDate.getText().toString();
                // The picker gets the current text under "date", or today's date in the same
                // dd/MM/yyyy form when nothing has been picked yet.
                if(date.isEmpty())date = DateTime.now().toString("dd/MM/yyyy");
                args.putString("date", date);
                newFragment.setArguments(args);
                newFragment.show(getFragmentManager(), "datePicker");


            }
        });

        this.btnPictures.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The free slot is found before the naming dialog opens and is captured for the
                // Save handler. When all three slots are taken, the dialog never opens.
                final ImageView openView = FragmentBreakdownInspectionStep2.this.GetOpenImageView();
                if(openView == null)
                {
                    Toast.makeText(getActivity().getApplicationContext(), "You have reached the maximum number of images.",Toast.LENGTH_LONG).show();
                    return;

                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = FragmentBreakdownInspectionStep2.this.getActivity().getLayoutInflater();
                View popupView = inflater.inflate(R.layout.popup_picturename, null);
                builder.setView(popupView)
                        .setPositiveButton("Save", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // The name typed in the popup is checked only for emptiness. An
                                // empty name shows a toast and no picture is taken.
                                String pictureFileName = txtPictureName.getText().toString();
                                if(pictureFileName == null)
                                {
                                    Toast.makeText(getActivity().getApplicationContext(), "Please enter a filename",Toast.LENGTH_LONG).show();
                                    return;
                                }
                                if(pictureFileName.equals(""))
                                {
                                    Toast.makeText(getActivity().getApplicationContext(), "Please enter a filename",Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // The case-insensitive check keeps "Pump.JPG" as it is and turns
                                // "pump" into "pump.jpg". The result is written back into the
                                // popup field, which is what later lines read.
                                if(!pictureFileName.toLowerCase().endsWith(".jpg")){
                                    txtPictureName.setText(pictureFileName + ".jpg");
                                }
                                else
                                {
                                    txtPictureName.setText(pictureFileName);
                                }

                                // Only the label of the slot captured when the dialog opened is
                                // filled and shown.
                                if(openView.getId()== R.id.img1)
                                {
                                    txtPic1.setText(txtPictureName.getText().toString());
                                    txtPic1.setVisibility(View.VISIBLE);
                                }

                                if(openView.getId()== R.id.img2)
                                {
                                    txtPic2.setText(txtPictureName.getText().toString());
                                    txtPic2.setVisibility(View.VISIBLE);
                                }

                                if(openView.getId()== R.id.img3)
                                {
                                    txtPic3.setText(txtPictureName.getText().toString());
                                    txtPic3.setVisibility(View.VISIBLE);
                                }


                                // From API level 21 the app's own CameraActivity is used. Older
                                // devices use the system camera intent, which writes into a file
                                // prepared beforehand.
                                if(Build.VERSION.SDK_INT>= 21)//Lolipop
                                {
                                    FragmentBreakdownInspectionStep2.this.StartCameraV2(txtPictureName.getText().toString());
                                }
                                else
                                {
                                    FragmentBreakdownInspectionStep2.this.TakePicture(txtPictureName.getText().toString());
                                }

                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.cancel();
                            }
                        });
                // The field is assigned before show. By the time the user can press Save,
                // txtPictureName points at this popup's EditText.
                FragmentBreakdownInspectionStep2.this.txtPictureName = (EditText)popupView.findViewById(R.id.txtPictureName);

                builder.create();
                builder.show();
            }
        });

        // Tapping any photo slot asks whether to remove its picture.
        this.img1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentBreakdownInspectionStep2.this.removeImage(FragmentBreakdownInspectionStep2.this.img1);
            }
        });

        this.img2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentBreakdownInspectionStep2.this.removeImage(FragmentBreakdownInspectionStep2.this.img2);
            }
        });

        this.img3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentBreakdownInspectionStep2.this.removeImage(FragmentBreakdownInspectionStep2.this.img3);
            }
        });

        this.btnPart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentBreakdownInspectionStep2.this.showParts();
            }
        });


        this.btnAddPart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A click with no part picked from the catalogue does nothing.
                if(worksheetPartId == 0)
                    return;

                if(txtQuantity.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), "Please enter the quantity of parts", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The quantity is set on the object returned by getById, and that object is the
                // one added to the list. Adding the same part twice adds two rows.
                Worksheet_Part part = Shared.db.DB_Worksheet_Parts.getById(FragmentBreakdownInspectionStep2.this.worksheetPartId);

                part.quantity = Integer.parseInt(FragmentBreakdownInspectionStep2.this.txtQuantity.getText().toString());
                FragmentBreakdownInspectionStep2.this.partList.add(part);
                // The whole adapter is rebuilt rather than notified, so the remove handler always
                // works on the current partList.
                FragmentBreakdownInspectionStep2.this.setupPartAdapter();

                FragmentBreakdownInspectionStep2.this.txtPart.setText("");
                FragmentBreakdownInspectionStep2.this.txtQuantity.setText("");
                // Clearing the id means the same selection can't be added again without picking it
                // once more.
                worksheetPartId = 0;
            }
        });

        this.btnAddNewPart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The checks run in field order and stop at the first empty field. parseInt below
                // runs only after the quantity field is known to be non-empty.
                if(txtNewItemCode.getText().toString().isEmpty())
                {
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter an item code.",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(txtNewPartNo.getText().toString().isEmpty())
                {
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter a part number.",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(txtNewPartDescription.getText().toString().isEmpty())
                {
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter a part description.",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(txtNewPartQuantity.getText().toString().isEmpty())
                {
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter the quantity.",Toast.LENGTH_SHORT).show();
                    return;
                }

                Breakdown_New_Inspection_Part newPart = new Breakdown_New_Inspection_Part();
                newPart.item_Code = txtNewItemCode.getText().toString();
                newPart.part_No = txtNewPartNo.getText().toString();
                newPart.description = txtNewPartDescription.getText().toString();
                newPart.quantity = Integer.parseInt(txtNewPartQuantity.getText().toString());


                // A display row mirrors the new part in partList. Its id is not assigned here, and
                // both the remove handler and saveInspection treat a null id as a new part.
                Worksheet_Part part = new Worksheet_Part();
                part.item_Code = newPart.item_Code;
                part.part_No = newPart.part_No;
                part.description = newPart.description;
                part.quantity = newPart.quantity;

                // Duplicates are judged by part number against every listed row, catalogue rows
                // included, ignoring case. For example, "ab-12" is rejected when "AB-12" is
                // already listed, and nothing is added to either list.
                if(partList.size() > 0)
                {
                    boolean exists = false;
                    for (Worksheet_Part listed : partList)
                        if (part.part_No.equalsIgnoreCase(listed.part_No)) exists = true;
                    if(partList.size() > 0)
                    {
                        if(exists)
                        {
                            Toast.makeText(getActivity().getApplicationContext(), "This part number already exists.",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        else
                            partList.add(part);
                    }
                }
                else
                {
                    partList.add(part);
                }

                // newPartList grows only after partList has accepted the row, which keeps the two
                // lists in the same order for new parts.
                newPartList.add(newPart);
                setupPartAdapter();

                txtNewItemCode.setText("");
                txtNewPartNo.setText("");
                txtNewPartDescription.setText("");
                txtNewPartQuantity.setText("");
            }
        });
    }

    private void populateSavedData()
    {
        // Saved images 0, 1 and 2 go into img1, img2 and img3; any further images are not shown.
        // Each one is decoded from Base64 into a bitmap.
        if (Shared.Data.Breakdown.images != null)
        {
            for (int i = 0; i< Shared.Data.Breakdown.images.size(); i++)
            {
                Breakdown_Inspection_Image image = Shared.Data.Breakdown.images.get(i);

                if(i == 0)
                {
                    byte[] imageBytes = Base64.decode(image.image, Base64.DEFAULT);
                    Bitmap imageBitMap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    // A non-null tag marks the slot as taken for GetOpenImageView. removeImage
                    // also uses the tag to build the file path it deletes.
                    img1.setTag(R.string.imageTagData, "image1");
                    img1.setImageBitmap(imageBitMap);
                    img1Timestamp = image.image_Taken_At;
                }
                if(i == 1)
                {
                    byte[] imageBytes = Base64.decode(image.image, Base64.DEFAULT);
                    Bitmap imageBitMap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    img2.setTag(R.string.imageTagData, "image2");
                    img2.setImageBitmap(imageBitMap);
                    img2Timestamp = image.image_Taken_At;
                }
                if(i == 2)
                {
                    byte[] imageBytes = Base64.decode(image.image, Base64.DEFAULT);
                    Bitmap imageBitMap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    img3.setTag(R.string.imageTagData, "image3");
                    img3.setImageBitmap(imageBitMap);
                    img3Timestamp = image.image_Taken_At;
                }

            }
        }

        if (Shared.Data.Breakdown.time_On_Site != null)
        {
            txtTimeOnSite.setText(Shared.Data.Breakdown.time_On_Site);
        }

        if (Shared.Data.Breakdown.parts != null)
        {
            // The fragment now edits the same list object held in Shared.Data.Breakdown, not a
            // copy, so adds and removals show there before SaveData runs.
            partList = Shared.Data.Breakdown.parts;
        }

        if(Shared.Data.Breakdown.new_Parts != null)
        {
            this.newPartList = Shared.Data.Breakdown.new_Parts;
        }

        setupPartAdapter();
    }

    private void setupPartAdapter()
    {
        // The click handler removes the tapped row. When that row is a new part, the matching
        // entry in newPartList is removed too.
        WorksheetNewPartAdapter adapter =
                new WorksheetNewPartAdapter(partList, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View childView, int position) {
                       // rows without a catalogue id are new parts, kept in the same order in newPartList
                       int newIndex = 0;
                       // The matching entry is found by counting null-id rows above the tapped
                       // one. With rows [catalogue, new, catalogue, new], tapping position 3
                       // counts one null id above it, so newPartList index 1 is removed.
                       for (int i = 0; i < position; i++) if (partList.get(i).id == null) newIndex++;
                       if (partList.remove(position).id == null) newPartList.remove(newIndex);
                       setupPartAdapter();
                    }
                });
        this.lv_Parts.setAdapter(adapter);
    }

    private void showParts()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        // Builds a picker dialog listing catalogue parts, with a search box and a CLEAR button.
        LayoutInflater inflater = (LayoutInflater)this.getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_item, null);
        builder.setView(view).setNegativeButton("CLEAR", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // Only the label is cleared here. A part id already stored in worksheetPartId
                // stays set.
                txtPart.setText("");
                dialog.cancel();
            }
        });
        builder.create();

        RecyclerView lvParts = (RecyclerView) view.findViewById(R.id.lvItems);
        RecyclerView.LayoutManager lLayout = new GridLayoutManager(this.getActivity().getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);
        lvParts.setLayoutManager(lLayout);
        // show returns the dialog instance, which the item click handler uses to close the picker.
        AlertDialog dialog = builder.show();


        final WorksheetPartAdapter adapter = new WorksheetPartAdapter(parts);
        lvParts.setAdapter(adapter);

        lvParts.addOnItemTouchListener(new RecyclerItemClickListener(this.getActivity().getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The label reads "partNo - description", or just the part number when there is no
                // description.
                Worksheet_Part part = parts.get(position);
                if(part.description == null) {
                    txtPart.setText(part.part_No);
                } else {
                    txtPart.setText(part.part_No + " - " + part.description);
                }
                worksheetPartId = part.id;
                dialog.dismiss();
            }

        }));

        final SearchView txtSearch = (SearchView)view.findViewById(R.id.txtSearch);
        txtSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The search refills the shared parts list in place and notifies the adapter. This
                // works because the adapter was built over that same list object.
                parts.clear();
                parts.addAll(Shared.db.DB_Worksheet_Parts.get(txtSearch.getQuery().toString()));
                adapter.notifyDataSetChanged();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Emptying the search box reloads the list with an empty query, as if the search
                // had been submitted blank.
                if(newText.equals(""))
                {
                    onQueryTextSubmit("");
                }
                return false;
            }
        });

    }

    @Override
    public boolean SaveData() {
        // Copies this page's state into the shared breakdown record. The images are re-encoded
        // from whatever the three slots currently show.
        Shared.Data.Breakdown.images = getImages();
        Shared.Data.Breakdown.time_On_Site = txtTimeOnSite.getText().toString();
        Shared.Data.Breakdown.parts = partList;
        Shared.Data.Breakdown.new_Parts = newPartList;

        return true;
    }

    @Override
    public boolean Finish() {
        // Time on site is the only field required here before saving.
        if (txtTimeOnSite.getText().toString().isEmpty()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter the time spent on site.",Toast.LENGTH_SHORT).show();
            return false;
        }

        SaveBreakdownTask saveTask = new SaveBreakdownTask();
        // The save runs asynchronously. Finish returns true at once, while the SaveBreakdownTask
        // dialog stays up until the save ends.
        saveTask.execute(null, null, null);

        return true;
    }

    /**
     * Runs on the AsyncTask's background thread. It combines the selected equipment and job, the
     * shared breakdown fields and this page's inputs into one Breakdown_Inspection, and returns
     * true only when the database add returns a positive id.
     */
    private Boolean saveInspection() {
        Breakdown_Inspection inspection = new Breakdown_Inspection();

        inspection.equipment_Id = Shared.Data.selectedEquip.equipment_Id;
        inspection.location_Inspection_Id = Shared.Data.selectedJob.location_Inspection_Id;

        DateTime inspectedDT = DateTime.parse(Shared.Data.Breakdown.inspected_At, DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
        String inspectedDate = txtInspectedDate.getText().toString();

        // With no date picked, today's date is used in the same dd/MM/yyyy form the picker writes.
        if(inspectedDate == null || inspectedDate.isEmpty())
            inspectedDate = DateTime.now().toString("dd/MM/yyyy");

            DateTime inspectedAt = Utility.parseDateTime(inspectedDate);

        // The inspection stores its date as text in the "yyyy/MM/dd HH:mm:ss" pattern.
        inspection.inspected_At = inspectedAt.toString("yyyy/MM/dd HH:mm:ss");

        inspection.tablet_User_Id = Shared.Data.selectedUser.id;
        inspection.missing = false;
        inspection.site_Conditions = Shared.Data.Breakdown.site_Conditions;
        inspection.description_Of_Fault = Shared.Data.Breakdown.description_Of_Fault;
        inspection.repairs_Comments = Shared.Data.Breakdown.repairs_Comments;
        inspection.repair_Required = Shared.Data.Breakdown.repair_Required;
        inspection.time_On_Site = txtTimeOnSite.getText().toString();
        inspection.New_Breakdown_Parts = newPartList;
        inspection.rams_Id = Shared.Data.selectedJob.current_Rams_Id;

        // Only catalogue rows become Breakdown_Inspection_Part entries, each holding its worksheet
        // part id and quantity. Rows with a null id are sent through New_Breakdown_Parts instead.
        for (int i=0; i < partList.size(); i++) {
            Breakdown_Inspection_Part part = new Breakdown_Inspection_Part();

            Worksheet_Part currentPart = partList.get(i);
            if (currentPart.id == null) continue; // a new part, sent in New_Breakdown_Parts
            part.worksheet_Part_Id = currentPart.id;
            part.quantity = currentPart.quantity;

            inspection.Breakdown_Inspection_Parts.add(part);
        }
        inspection.Breakdown_Inspection_Images = this.getImages();

        // A result above 0 counts as a stored inspection. Any other value makes saveInspection
        // return false and leaves the shared data and preferences as they are.
        long newId =  Shared.db.DB_Breakdown_Inspections.add(Shared.db.getWritableDatabase(), inspection, true);
        if(newId > 0)
        {
            // After a successful save, the equipment's repair is marked completed for this job.
            // The "Breakdown" preference entry keyed by the equipment id is then removed.
            Shared.db.DB_Location_Inspection_Equip.markRepairCompleted(Shared.Data.selectedJob.location_Inspection_Id, Shared.Data.selectedEquip.equipment_Id);
            SharedPreferences sPref = this.getActivity().getSharedPreferences("Breakdown", Context.MODE_PRIVATE);
            Editor editor = sPref.edit();
            editor.remove(Shared.Data.selectedEquip.equipment_Id);
            editor.apply();
            return true;
        }

        return false;
    }

    /**
     * Returns the first slot, in the order img1, img2, img3, whose imageTagData tag is null.
     * Returns null when all three are taken, which callers treat as the maximum number of images
     * being reached.
     */
    public ImageView GetOpenImageView()
    {
        if(this.img1.getTag(R.string.imageTagData) == null)
        {
            return this.img1;
        }
        if(this.img2.getTag(R.string.imageTagData) == null)
        {
            return this.img2;
        }
        if(this.img3.getTag(R.string.imageTagData) == null)
        {
            return this.img3;
        }
        return null;

    }

    /**
     * The picture name goes to CameraActivity as the "pictureName" extra, and the result arrives
     * in onActivityResult under REQUEST_IMAGE_CAPTURE_V2.
     */
    private void StartCameraV2(String pictureName)
    {
        Intent takePictureIntent = new Intent(FragmentBreakdownInspectionStep2.this.getContext(), CameraActivity.class);
        takePictureIntent.putExtra("pictureName", pictureName);
        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE_V2);
    }

    /**
     * Creates the target file first so that its path is known in mCurrentPhotoPath. Then it asks
     * the system camera to write the photo there.
     */
    private void TakePicture(String pictureName)
    {
        if(GetOpenImageView() == null)
        {
            Toast.makeText(getActivity().getApplicationContext(), "You have reached the maximum number of images.",Toast.LENGTH_LONG).show();
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = this.setUpPhotoFile(pictureName);
            } catch (Exception ex) {
                // Error occurred while creating the File
                Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(),Toast.LENGTH_LONG).show();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {

                // The system camera writes the full image into this file. For this request
                // onActivityResult reads only mCurrentPhotoPath and never the returned intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Asks for confirmation. On Yes it clears the bitmap, deletes the file named by the tag and
     * frees the slot.
     */
    private void removeImage(final ImageView img){
        new AlertDialog.Builder(getActivity())
                .setTitle("Remove Picture")
                .setMessage("Would you like to remove this picture?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        img.setImageBitmap(null);

                        // The path is ImagesURLCurrent followed directly by the tag text, with no
                        // separator added here. For images restored from saved data the tag is
                        // "image1", "image2" or "image3".
                        String newFileName = Shared.ImagesURLCurrent + img.getTag(R.string.imageTagData);
                        File f = new File(newFileName);
                        f.delete();
                        // Clearing the tag is what makes this slot free again for GetOpenImageView
                        // and setPic.
                        img.setTag(R.string.imageTagData,null);
                        if (img == img1) img1Timestamp = "";
                        if (img == img2) img2Timestamp = "";
                        if (img == img3) img3Timestamp = "";
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .show();
    }

    /**
     * Handles both camera request codes. On success the photo is shrunk, rewritten as JPEG at
     * quality 50 over the same path and shown in the first free slot.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Boolean saved = false;
        if (requestCode == REQUEST_IMAGE_CAPTURE ||
                requestCode ==  REQUEST_IMAGE_CAPTURE_V2)
        {
            if(getActivity().RESULT_OK == resultCode) {
                try {
                    if(requestCode == REQUEST_IMAGE_CAPTURE_V2) {
                        // CameraActivity results carry their file path in the "uri" extra. System
                        // camera results rely on the path stored before the intent was started.
                        mCurrentPhotoPath = data.getStringExtra("uri");
                    }
                    if(mCurrentPhotoPath != null)
                    {
                        // saved is set before processing begins. If resizing or writing throws,
                        // the exception message is shown and the file is not deleted by the
                        // cleanup below.
                        saved = true;


                        // The image is passed through two Utility resize calls with the values
                        // 1024 and 768, then 1024, before being written back.
                        Bitmap bitmap = Utility.resizeBitmap(mCurrentPhotoPath,1024,768);
                        bitmap = Utility.resizeImage(bitmap, 1024);
                        File f = new File(mCurrentPhotoPath);
                        // The original file is deleted and the resized bitmap is written to the
                        // same path, so only the smaller copy remains.
                        if(f.exists()) f.delete();
                        FileOutputStream out = new FileOutputStream(mCurrentPhotoPath);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                        out.close();
                        // setPic reads mCurrentPhotoPath, so the path must stay set until it
                        // returns.
                        this.setPic(mCurrentPhotoPath);
                        mCurrentPhotoPath = null;
                    }
                } catch (Exception ex) {
                    Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(),Toast.LENGTH_LONG).show();
                }

            }
        }

        // A cancelled or failed capture removes the file that was created ahead of time for the
        // system camera, or any path still held.
        if(!saved && mCurrentPhotoPath != null)
        {
            File f = new File(mCurrentPhotoPath);
            f.delete();
        }

    }

    /**
     * Shows the new photo in the first free slot, stamps that slot's capture time and tags the
     * slot with the file name. It must run while the path is still in mCurrentPhotoPath and the
     * target slot is untagged.
     */
    private void setPic(String newPath) {

        ImageView targetImage = GetOpenImageView();

        // Get the dimensions of the View
        int targetW = targetImage.getWidth();
        int targetH = targetImage.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this decode only reads the image size into bmOptions and
        // returns no pixels. The flag is cleared before the real decode.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

        bmOptions.inJustDecodeBounds = false;
        bmOptions.inPurgeable = true;


        // This chain tests tags in the same order as GetOpenImageView, so the timestamp goes to
        // the same slot as targetImage.
        if(img1.getTag(R.string.imageTagData) == null)
        {
            img1Timestamp = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
        }
        else if(img2.getTag(R.string.imageTagData) == null)
        {
            img2Timestamp = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
        }
        else if(img3.getTag(R.string.imageTagData) == null)
        {
            img3Timestamp = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
        }

        Bitmap bitmap = BitmapFactory.decodeFile(newPath,bmOptions);

        File f = new File(newPath);

        targetImage.setImageBitmap(bitmap);
        // Tagging with the file name marks the slot as taken. It also gives removeImage the name
        // of the file to delete.
        targetImage.setTag(R.string.imageTagData, f.getName());

    }

    /**
     * Records the new file's absolute path in mCurrentPhotoPath, which onActivityResult later
     * reads for system camera results.
     */
    private File setUpPhotoFile(String pictureName) throws IOException
    {
        File f = createImageFile(pictureName);
        mCurrentPhotoPath = f.getAbsolutePath();

        return f;
    }

    /**
     * Builds a JPEG file name from the picture name, or from the equipment serial number and the
     * current time when the name is empty. It then creates the directory and an empty file.
     */
    private File createImageFile(String pictureName) throws IOException
    {
        String day = DateTime.now().toString("dd");
        String month = DateTime.now().toString("MM");
        String year= DateTime.now().toString("yy");
        // In Joda's pattern syntax "hh" is the 12-hour clock, so morning and evening times share
        // hour digits.
        String hour= DateTime.now().toString("hh");
        String mins= DateTime.now().toString("mm");
        String secs= DateTime.now().toString("ss");

        String imageFileName = "";


        if(pictureName.isEmpty()) {
            imageFileName = Shared.Data.selectedEquip.serial_Num + " " + day + month + year + hour + mins + secs;
        }
        else
            imageFileName = pictureName;

        // Every character that isn't a letter or digit is stripped, including the dot of a ".jpg"
        // already added. For example, "pump 1.jpg" becomes "pump1jpg" and then "pump1jpg.jpg".
        imageFileName = imageFileName.replace('+',' ');
        imageFileName = imageFileName.replaceAll("[^a-zA-Z0-9]", "");

        imageFileName = imageFileName + ".jpg";

        File dir = new File(Shared.ImagesURLCurrent);
        dir.mkdirs();
        // createNewFile makes an empty file only if none exists with that name, so an existing
        // file at this path is reused.
        File file = new File(dir + "/" + imageFileName);
        file.createNewFile();
        return file;

    }

    /**
     * Re-encodes each filled slot as a JPEG at quality 50 in Base64, together with its timestamp.
     * Empty slots are skipped, so the list is compact: if only img2 is filled, it becomes entry 0
     * and is restored into img1 next time.
     */
    private ArrayList<Breakdown_Inspection_Image> getImages()
    {
        ArrayList<Breakdown_Inspection_Image> images = new ArrayList<Breakdown_Inspection_Image>();

        // A slot is included only when both its drawable and that drawable's bitmap are non-null.
        BitmapDrawable img1Drawable = (BitmapDrawable) img1.getDrawable();

        if(img1Drawable != null)
        {
            if(img1Drawable.getBitmap() != null)
            {
                Bitmap bmp = img1Drawable.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                byte[] byteArray = stream.toByteArray();

                Breakdown_Inspection_Image img = new Breakdown_Inspection_Image();
                img.image = Base64.encodeToString(byteArray, Base64.DEFAULT);
                img.image_Taken_At = img1Timestamp;
                images.add(img);
            }
        }

        BitmapDrawable img2Drawable = (BitmapDrawable) img2.getDrawable();

        if(img2Drawable != null)
        {
            if(img2Drawable.getBitmap() != null)
            {
                Bitmap bmp = img2Drawable.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                byte[] byteArray = stream.toByteArray();

                Breakdown_Inspection_Image img = new Breakdown_Inspection_Image();
                img.image = Base64.encodeToString(byteArray, Base64.DEFAULT);
                img.image_Taken_At = img2Timestamp;
                images.add(img);
            }
        }

        BitmapDrawable img3Drawable = (BitmapDrawable) img3.getDrawable();

        if(img3Drawable != null)
        {
            if(img3Drawable.getBitmap() != null)
            {
                Bitmap bmp = img3Drawable.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                byte[] byteArray = stream.toByteArray();

                Breakdown_Inspection_Image img = new Breakdown_Inspection_Image();
                img.image = Base64.encodeToString(byteArray, Base64.DEFAULT);
                img.image_Taken_At = img3Timestamp;
                images.add(img);
            }
        }

        return images;
    }

    /**
     * Shows a non-cancellable "SAVING" dialog, runs saveInspection off the UI thread and reacts to
     * its result.
     */
    class SaveBreakdownTask extends AsyncTask<Void, Boolean, Boolean>
    {
        Dialog popupDialog;
        /**
         * The constructor runs on the thread that creates the task, so the dialog is shown before
         * execute starts the background work.
         */
        public SaveBreakdownTask()
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(FragmentBreakdownInspectionStep2.this.getActivity());

            LayoutInflater inflater = (LayoutInflater)FragmentBreakdownInspectionStep2.this.getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.popup_update, null);
            TextView txtMsg = (TextView)view.findViewById(R.id.txtMessage);
            txtMsg.setText("SAVING");
            builder.setView(view);
            builder.create();
            this.popupDialog = builder.show();
            this.popupDialog.setCancelable(false);
            this.popupDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            // The Boolean result from saveInspection is passed on to onPostExecute.
            return saveInspection();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            this.popupDialog.dismiss();
            // On success the equipment selection screen is opened with FLAG_ACTIVITY_CLEAR_TOP and
            // the host activity is finished. On failure only a toast appears and the user stays on
            // this page.
            if(success)
            {
                Toast.makeText(FragmentBreakdownInspectionStep2.this.getContext(), "Successfully saved Crane Repair.",Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(FragmentBreakdownInspectionStep2.this.getContext(), SelectEquipmentActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                FragmentBreakdownInspectionStep2.this.startActivity(intent);
                FragmentBreakdownInspectionStep2.this.getActivity().finish();
            }
            else
            {
                Toast.makeText(FragmentBreakdownInspectionStep2.this.getContext(), "Error saving Crane Repair.",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
