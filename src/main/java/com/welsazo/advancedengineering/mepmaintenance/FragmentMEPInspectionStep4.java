/*
 * Drives the last page of a multi-step inspection wizard: the return-to-service answer, three
 * signature pads with names, comments, an inspection date and up to three photos. Page values are
 * kept in and restored from the shared Shared.Data.MEP_Maintenance object: SaveData writes the
 * page's state there and populateSavedData reads it back when the view is rebuilt. A photo goes
 * from the name popup to either CameraActivity or the system camera, then back through
 * onActivityResult into the first free of three image slots. Finish validates the page, then
 * SaveMEPTask builds an inspection record from the shared data and this page's views and writes it
 * to the database.
 */
package com.welsazo.advancedengineering.mepmaintenance;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.welsazo.advancedengineering.MySQLHelper;
import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.SelectEquipmentActivity;
import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.helpers.CameraActivity;
import com.welsazo.advancedengineering.helpers.DatePickerFragment;
import com.welsazo.advancedengineering.helpers.Utility;
import com.welsazo.advancedengineering.helpers.ValidatedFragment;
import com.welsazo.advancedengineering.models.MEP_Maintenance_Inspection;
import com.welsazo.advancedengineering.models.MEP_Maintenance_Inspection_Image;
import com.welsazo.advancedengineering.models.MEP_Maintenance_Inspection_Question;
import com.welsazo.advancedengineering.models.MEP_Maintenance_Inspection_Question_Image;
import com.welsazo.advancedengineering.models.MEP_Maintenance_Question;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * Final step of the MEP maintenance inspection: signatures, comments and pictures.
 */
public class FragmentMEPInspectionStep4 extends ValidatedFragment{

    /**
     * Request code for the system camera intent used below SDK 21; for this code onActivityResult
     * takes the photo path from mCurrentPhotoPath.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Request code for CameraActivity, used from SDK 21; for this code the saved photo path comes
     * back in the result's "uri" extra.
     */
    static final int REQUEST_IMAGE_CAPTURE_V2 = 2;

    View rootView;
    RadioGroup rbGroup;
    RadioButton rbYes, rbNo;
    EditText txtEngineer;
    SignaturePad engineerSig;
    Button btnClearEngineer;
    EditText txtOperator;
    SignaturePad operatorSig;
    Button btnClearOperator;
    EditText txtManager;
    SignaturePad managerSig;
    Button btnClearManager;
    EditText txtAdditionalComments;
    Button btnPictures;
    ImageView img1;
    ImageView img2;
    ImageView img3;
    /**
     * Path of the photo file being captured; set by setUpPhotoFile or by the CameraActivity
     * result, and cleared once the picture is placed in a slot.
     */
    String mCurrentPhotoPath;
    TextView txtPic1;
    TextView txtPic2;
    TextView txtPic3;
    /**
     * Name field of the picture-name popup, reassigned each time the popup is built so the Save
     * handler reads the text of the popup now on screen.
     */
    EditText txtPictureName;

    TextView txtInspectedDate;
    ImageView btnInspectedDate;

    /**
     * Capture times of the three slots in yyyy/MM/dd HH:mm:ss form; set by setPic or from saved
     * images, reset to "" on removal and copied into each image by getImages.
     */
    String img1Timestamp;
    String img2Timestamp;
    String img3Timestamp;

    /**
     * Installs a VM policy built with no detections, replacing whatever StrictMode VM policy the
     * process had before.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

    }

    /**
     * Inflates the layout, then binds views, wires listeners and restores saved values in that
     * order; populateSavedData needs the views found by setupControls, and restoring after
     * listeners are attached lets rbYes's listener uncheck rbNo when a saved true is applied.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_mep_maintenance_inspection_step4, container, false);

        // Setup controls
        setupControls();

        // Setup click events and behaviours
        setupEvents();

        // Populate controls with saved data
        populateSavedData();

        // Return the fragment view
        return rootView;
    }

    /**
     * Looks up every view from rootView, so it must run after inflation; the engineer name is
     * filled from the signed-in user here and is not restored from saved data later.
     */
    private void setupControls() {
        // Setup controls
        rbGroup = (RadioGroup) rootView.findViewById(R.id.rbGroup);
        rbYes = (RadioButton) rootView.findViewById(R.id.rbYes);
        rbNo = (RadioButton) rootView.findViewById(R.id.rbNo);
        txtEngineer = (EditText) rootView.findViewById(R.id.txtEngineer);
        txtEngineer.setText(Shared.Data.selectedUser.getFullname());
        engineerSig = (SignaturePad) rootView.findViewById(R.id.canvasEngineerSignature);
        btnClearEngineer = (Button) rootView.findViewById(R.id.btnClearEngineer);
        txtOperator = (EditText) rootView.findViewById(R.id.txtOperatorName);
        operatorSig = (SignaturePad) rootView.findViewById(R.id.canvasOperatorSignature);
        btnClearOperator = (Button) rootView.findViewById(R.id.btnClearOperator);
        txtManager = (EditText) rootView.findViewById(R.id.txtManagerName);
        managerSig = (SignaturePad) rootView.findViewById(R.id.canvasManagerSignature);
        btnClearManager = (Button) rootView.findViewById(R.id.btnClearManager);
        txtAdditionalComments = (EditText) rootView.findViewById(R.id.txtAdditionalComments);
        btnPictures = (Button) rootView.findViewById(R.id.btnPictures);
        img1 = (ImageView) rootView.findViewById(R.id.img1);
        img2 = (ImageView) rootView.findViewById(R.id.img2);
        img3 = (ImageView) rootView.findViewById(R.id.img3);
        txtPic1 = (TextView) rootView.findViewById(R.id.txtPic1);
        txtPic2 = (TextView) rootView.findViewById(R.id.txtPic2);
        txtPic3 = (TextView) rootView.findViewById(R.id.txtPic3);
        // Labels stay hidden until a name is chosen for the matching slot in the picture popup.
        txtPic1.setVisibility(View.GONE);
        txtPic2.setVisibility(View.GONE);
        txtPic3.setVisibility(View.GONE);

        btnInspectedDate = (ImageView) rootView.findViewById(R.id.btnInspectedDate);
        txtInspectedDate  = (TextView) rootView.findViewById(R.id.txtInspectedDate);
    }

    /**
     * Attaches all click and check listeners; they rely on the views already found by
     * setupControls.
     */
    private void setupEvents() {

        // Opens a date picker seeded with the date currently shown, or today when none has been
        // chosen, and writes the chosen date back as dd/MM/yyyy.
        btnInspectedDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment fragment = new DatePickerFragment();
                ((DatePickerFragment)fragment).SetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int iYear, int iMonth, int day) {
                        // DatePicker months start at zero, so iMonth 0 for January becomes month 1
                        // here; the time is fixed at midnight and only the day is shown.
                        DateTime dtDate = new DateTime(iYear, iMonth + 1, day, 0, 0);
                        String strDate = dtDate.toString("dd/MM/yyyy");
                        txtInspectedDate.setText(strDate);
                    }
                });

                Bundle bundle = new Bundle();
                String strDate = txtInspectedDate.getText().toString();
                // An empty label means no date was picked yet, so the picker opens on today;
                // saveInspection applies the same default when saving.
                if(strDate.isEmpty())
                    strDate = DateTime.now().toString("dd/MM/yyyy");
                // DatePickerFragment gets its starting date through the "date" argument in the
                // same dd/MM/yyyy form that onDateSet writes.
                bundle.putString("date", strDate);
                fragment.setArguments(bundle);
                fragment.show(getFragmentManager(), "datePicker");
            }
        });

        // Can't be checked at the same time
        rbYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Unchecking rbNo fires rbNo's listener, which sees rbNo unchecked and does
                // nothing, so the two listeners do not call each other endlessly.
                if(rbYes.isChecked())
                    rbNo.setChecked(false);
            }
        });

        // Can't be checked at the same time
        rbNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Mirror of the rbYes listener; it acts only when rbNo has just become checked.
                if(rbNo.isChecked())
                    rbYes.setChecked(false);
            }
        });

        // Clear the engineer signature
        btnClearEngineer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                engineerSig.clear();
            }
        });

        // Clear the operator signature
        btnClearOperator.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                operatorSig.clear();
            }
        });

        // Clear the manager signature
        btnClearManager.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                managerSig.clear();
            }
        });

        // Ask for a picture name, then take the picture
        btnPictures.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View clickedView)
            {
                // The free slot is chosen once here, before the popup, and the Save handler shows
                // the label of that same slot.
                final ImageView openImageView = getOpenImageView();

                // All three slots hold a picture, so no name popup is shown.
                if (openImageView == null)
                {
                    Toast.makeText(
                            getActivity().getApplicationContext(),
                            "You have reached the maximum number of images.",
                            Toast.LENGTH_LONG).show();
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());

                View view = getActivity().getLayoutInflater().inflate(
                        R.layout.popup_picturename, null);

                builder.setView(view)
                        .setPositiveButton("Save",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {

                                        // The name is read when Save is pressed; an empty name
                                        // shows a message and the popup closes without taking a
                                        // picture.
                                        String filename = txtPictureName.getText().toString();
                                        if (filename == null) {
                                            Toast.makeText(
                                                    getActivity().getApplicationContext(),
                                                    "Please enter a filename",
                                                    Toast.LENGTH_LONG).show();
                                            return;
                                        } else if (filename.equals("")) {
                                            Toast.makeText(
                                                    getActivity().getApplicationContext(),
                                                    "Please enter a filename",
                                                    Toast.LENGTH_LONG).show();
                                            return;
                                        }

                                        // A name without a .jpg ending gets one, so "Pump" becomes
                                        // "Pump.jpg", while "pump.JPG" is kept as typed because
                                        // the check ignores case.
                                        if (!filename.toLowerCase().endsWith(".jpg")) {
                                            filename = filename + ".jpg";
                                        }

                                        // The name with its extension is written back so the label
                                        // and the camera call below read the same text.
                                        txtPictureName.setText(filename);

                                        // Only the label of the slot chosen when the button was
                                        // pressed is shown; the image itself is set later by
                                        // setPic after the camera returns.
                                        if (openImageView.getId() == R.id.img1) {
                                            txtPic1.setText(txtPictureName.getText().toString());
                                            txtPic1.setVisibility(View.VISIBLE);
                                        }
                                        if (openImageView.getId() == R.id.img2) {
                                            txtPic2.setText(txtPictureName.getText().toString());
                                            txtPic2.setVisibility(View.VISIBLE);
                                        }
                                        if (openImageView.getId() == R.id.img3) {
                                            txtPic3.setText(txtPictureName.getText().toString());
                                            txtPic3.setVisibility(View.VISIBLE);
                                        }

                                        // From SDK 21 the in-app CameraActivity is used; below
                                        // that the system camera app is launched with a prepared
                                        // output file.
                                        if (Build.VERSION.SDK_INT >= 21) {
                                            StartCameraV2(txtPictureName.getText().toString());
                                        }
                                        else
                                        {
                                            TakePicture(txtPictureName.getText().toString());
                                        }
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // Cancel closes the popup without touching any slot or
                                        // label.
                                        dialog.cancel();
                                    }
                                });

                // Bound after setView and before show, so the field points at this popup's input
                // by the time Save can be pressed.
                txtPictureName = (EditText) view
                        .findViewById(R.id.txtPictureName);

                builder.create();
                builder.show();
            }
        });

        // Tapping a slot opens the removal prompt for that slot; img2 and img3 below behave the
        // same way.
        img1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                removeImage(img1);
            }
        });

        img2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                removeImage(img2);
            }
        });

        img3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                removeImage(img3);
            }
        });
    }

    /**
     * Copies values kept in Shared.Data.MEP_Maintenance back into the views, skipping each null
     * field so that view keeps its current content.
     */
    private void populateSavedData() {
        // Only rbYes is set from the saved Boolean; when it is true, rbYes's listener unchecks
        // rbNo.
        if(Shared.Data.MEP_Maintenance.return_To_Service != null)
            this.rbYes.setChecked(Shared.Data.MEP_Maintenance.return_To_Service);

        // Signatures are stored as Base64 text by SaveData; a pad left empty was stored as null
        // and is skipped here.
        if(Shared.Data.MEP_Maintenance.engineer_Signature != null)
            this.engineerSig.setSignatureBitmap(Utility.Base64ToImage(Shared.Data.MEP_Maintenance.engineer_Signature));

        if(Shared.Data.MEP_Maintenance.operator_Name != null)
            this.txtOperator.setText(Shared.Data.MEP_Maintenance.operator_Name);

        if(Shared.Data.MEP_Maintenance.operator_Signature != null)
            this.operatorSig.setSignatureBitmap(Utility.Base64ToImage(Shared.Data.MEP_Maintenance.operator_Signature));

        if(Shared.Data.MEP_Maintenance.manager_Name != null)
            this.txtManager.setText(Shared.Data.MEP_Maintenance.manager_Name);

        if(Shared.Data.MEP_Maintenance.manager_Signature != null)
            this.managerSig.setSignatureBitmap(Utility.Base64ToImage(Shared.Data.MEP_Maintenance.manager_Signature));

        if(Shared.Data.MEP_Maintenance.additional_Comments != null)
            this.txtAdditionalComments.setText(Shared.Data.MEP_Maintenance.additional_Comments);

        // Saved images are placed by list position: index 0 into img1, 1 into img2, 2 into img3;
        // entries past index 2 have no case and are not shown.
        if(Shared.Data.MEP_Maintenance.images != null)
        {
            for(int i=0; i<Shared.Data.MEP_Maintenance.images.size(); i++)
            {
                MEP_Maintenance_Inspection_Image image = Shared.Data.MEP_Maintenance.images.get(i);

                switch (i)
                {
                    case 0:
                    {
                        // The entry's Base64 text is decoded to JPEG bytes and then to a bitmap
                        // for the slot.
                        byte[] decodedString = Base64.decode(image.image, Base64.DEFAULT);
                        Bitmap imageBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        // The tag marks the slot as filled, so getOpenImageView skips it and
                        // removeImage uses it to build the path of the file to delete.
                        this.img1.setTag(R.string.imageTagData, "image1");
                        this.img1.setImageBitmap(imageBitmap);
                        // Keeps the saved capture time so getImages writes it back unchanged on
                        // the next save.
                        this.img1Timestamp = image.image_Taken_At;
                        break;
                    }
                    case 1:
                    {
                        byte[] decodedString = Base64.decode(image.image, Base64.DEFAULT);
                        Bitmap imageBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        this.img2.setTag(R.string.imageTagData, "image2");
                        this.img2.setImageBitmap(imageBitmap);
                        this.img2Timestamp = image.image_Taken_At;
                        break;
                    }
                    case 2:
                    {
                        byte[] decodedString = Base64.decode(image.image, Base64.DEFAULT);
                        Bitmap imageBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        this.img3.setTag(R.string.imageTagData, "image3");
                        this.img3.setImageBitmap(imageBitmap);
                        this.img3Timestamp = image.image_Taken_At;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Launches CameraActivity with the chosen name; its result returns to onActivityResult under
     * REQUEST_IMAGE_CAPTURE_V2.
     */
    private void StartCameraV2(String pictureName) {
        Intent intent = new Intent(getContext(), CameraActivity.class);
        intent.putExtra("pictureName", pictureName);
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE_V2);
    }

    /**
     * Prepares a file named from pictureName and asks the system camera to write the photo into
     * it; onActivityResult then reads the path from mCurrentPhotoPath.
     */
    private void TakePicture(String pictureName)
    {
        ImageView openImageView = getOpenImageView();
        // Returns early with the same message as the picture button when every slot is already
        // filled.
        if(openImageView == null)
        {
            Toast.makeText(
                    getActivity().getApplicationContext(),
                    "You have reached the maximum number of images.",
                    Toast.LENGTH_LONG).show();
            return;
        }

        Intent takePictureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);

        // resolveActivity returns null when no installed app handles image capture; in that case
        // nothing is launched and no file is created.
        if (takePictureIntent.resolveActivity(getActivity()
                .getPackageManager()) != null)
        {
            File photoFile = null;
            // A failure while creating the file is shown as a toast and leaves photoFile null, so
            // the camera is not started.
            try
            {
                photoFile = setUpPhotoFile(pictureName);
            }
            catch (Exception ex)
            {
                Toast.makeText(getActivity().getApplicationContext(),
                        ex.getMessage(), Toast.LENGTH_LONG).show();
            }
            if (photoFile != null)
            {
                // EXTRA_OUTPUT tells the camera app to write the full-size photo to this file
                // rather than return a thumbnail in the result.
                takePictureIntent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent,
                        REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Writes this page's current input into Shared.Data.MEP_Maintenance so populateSavedData can
     * restore it; it performs no checks and always returns true.
     */
    @Override
    public boolean SaveData()
    {
        Shared.Data.MEP_Maintenance.return_To_Service = this.rbYes.isChecked();
        Shared.Data.MEP_Maintenance.engineer_Name = this.txtEngineer.getText().toString();
        // An empty pad is stored as null rather than as an encoded blank bitmap, which is what
        // lets populateSavedData skip restoring it.
        Shared.Data.MEP_Maintenance.engineer_Signature = this.engineerSig.isEmpty() ? null : Utility.ImageToBase64(this.engineerSig.getSignatureBitmap());
        Shared.Data.MEP_Maintenance.operator_Name = this.txtOperator.getText().toString();
        Shared.Data.MEP_Maintenance.operator_Signature = this.operatorSig.isEmpty() ? null : Utility.ImageToBase64(this.operatorSig.getSignatureBitmap());
        Shared.Data.MEP_Maintenance.manager_Name = this.txtManager.getText().toString();
        Shared.Data.MEP_Maintenance.manager_Signature = this.managerSig.isEmpty() ? null : Utility.ImageToBase64(this.managerSig.getSignatureBitmap());
        Shared.Data.MEP_Maintenance.additional_Comments = this.txtAdditionalComments.getText().toString();
        // Images are rebuilt from the slots each time, so removed pictures drop out of the saved
        // list.
        Shared.Data.MEP_Maintenance.images = getImages();

        return true;
    }

    /**
     * Checks the required answers in a fixed order and stops at the first missing one with a toast
     * and false; when all pass it starts the background save.
     */
    @Override
    public boolean Finish() {

        // Neither button checked means the return-to-service question has no answer yet.
        if(!rbYes.isChecked() && !rbNo.isChecked()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please select whether the machine can be returned to service", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(engineerSig.isEmpty()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please record an engineer signature", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Names only need to be non-empty; text made only of spaces passes this check.
        if(txtOperator.getText().toString().isEmpty()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please record the operator's name", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(operatorSig.isEmpty()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please record an operator signature", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(txtManager.getText().toString().isEmpty()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please record the manager's name", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(managerSig.isEmpty()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please record a manager signature", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Save MEP Maintenance
        //AsyncTask<T1,T2,T3> T1: Data type passed into doInBackGround
                            //  T2: Data type passed into onProgressUpdate
                            //  T3: Data type passed out of doInBackGround and into onPostExecute
        SaveMEPTask save = new SaveMEPTask();

        //Execute the save task
        save.execute(null, null, null);

        // True here only means the save was started; success or failure is reported later by
        // SaveMEPTask.onPostExecute.
        return true;
    }

    /**
     * Builds a full inspection record from the earlier steps' shared data, this page's views and
     * the question answers, inserts it and, on success, marks the equipment's maintenance done and
     * removes its preferences entry; called from SaveMEPTask.doInBackground and returns false when
     * the insert gives no positive id.
     */
    private Boolean saveInspection() {

        MEP_Maintenance_Inspection inspection = new MEP_Maintenance_Inspection();
        inspection.equipment_Id = Shared.Data.selectedEquip.equipment_Id;
        inspection.location_Inspection_Id = Shared.Data.selectedJob.location_Inspection_Id;

        // The date label holds dd/MM/yyyy text; with no date picked, today is used.
        String strInspectedDate = txtInspectedDate.getText().toString();
        if(strInspectedDate == null || strInspectedDate.isEmpty())
            strInspectedDate = DateTime.now().toString("dd/MM/yyyy");
        // Convert the string to a date and back to a string to ensure it's the correct date format
        inspection.inspected_At = Utility.parseDateTime(strInspectedDate).toString("yyyy/MM/dd HH:mm:ss");
        inspection.tablet_User_Id = Shared.Data.selectedUser.id;
        inspection.purpose_Of_Examination_Id = 3;
        inspection.voltage = Shared.Data.MEP_Maintenance.voltage;
        inspection.hz_Voltage = Shared.Data.MEP_Maintenance.hz_Voltage;
        inspection.kg_Voltage = Shared.Data.MEP_Maintenance.kg_Voltage;
        inspection.pn_Voltage = Shared.Data.MEP_Maintenance.pn_Voltage;
        inspection.description_Work = Shared.Data.MEP_Maintenance.description_Work;
        inspection.engineer_Name = Shared.Data.MEP_Maintenance.engineer_Name;
        inspection.contact_Num = Shared.Data.MEP_Maintenance.contact_Num;
        inspection.emergency_Contact = Shared.Data.MEP_Maintenance.emergency_Contact;
        inspection.site_First_Aid = Shared.Data.MEP_Maintenance.site_First_Aid;
        inspection.location = Shared.Data.MEP_Maintenance.location;

        inspection.order_Num = Shared.Data.MEP_Maintenance.order_Num;
        inspection.site_Induction = Shared.Data.MEP_Maintenance.site_Induction;
        inspection.barriers = Shared.Data.MEP_Maintenance.barriers;
        inspection.machine_Hours = Shared.Data.MEP_Maintenance.machine_Hours;
        inspection.rams = Shared.Data.MEP_Maintenance.RAMS;
        inspection.sop = Shared.Data.MEP_Maintenance.SOP;
        inspection.ptw = Shared.Data.MEP_Maintenance.PTW;
        inspection.ap = Shared.Data.MEP_Maintenance.AP;
        inspection.map = Shared.Data.MEP_Maintenance.MAP;
        inspection.hvp = Shared.Data.MEP_Maintenance.HVP;
        inspection.lwp = Shared.Data.MEP_Maintenance.LWP;
        inspection.pip = Shared.Data.MEP_Maintenance.PIP;
        inspection.prg = Shared.Data.MEP_Maintenance.PRG;
        inspection.pcs = Shared.Data.MEP_Maintenance.PCS;
        inspection.hwp = Shared.Data.MEP_Maintenance.HWP;
        inspection.whp = Shared.Data.MEP_Maintenance.WHP;
        inspection.mewp = Shared.Data.MEP_Maintenance.MEWP;
        inspection.ppe = Shared.Data.MEP_Maintenance.PPE;
        inspection.sip = Shared.Data.MEP_Maintenance.SIP;
        inspection.tag = Shared.Data.MEP_Maintenance.TAG;


        // This page's values are read straight from the views rather than from the copy SaveData
        // keeps.
        inspection.return_To_Service = rbYes.isChecked();
        // The record uses getTransparentSignatureBitmap, while SaveData keeps getSignatureBitmap
        // for the page's own restore.
        inspection.engineer_Signature = Utility.ImageToBase64(engineerSig.getTransparentSignatureBitmap());
        inspection.operator_Name = txtOperator.getText().toString();
        inspection.operator_Signature = Utility.ImageToBase64(operatorSig.getTransparentSignatureBitmap());
        inspection.manager_Name = txtManager.getText().toString();
        inspection.manager_Signature = Utility.ImageToBase64(managerSig.getTransparentSignatureBitmap());
        inspection.additional_Comments = txtAdditionalComments.getText().toString();

        inspection.rams_Id = Shared.Data.selectedJob.current_Rams_Id;

        // Each question and each of its images is copied field by field into new inspection
        // objects, so the record holds its own objects rather than the shared ones.
        for(MEP_Maintenance_Question question : Shared.Data.MEP_Maintenance.Questions) {
            MEP_Maintenance_Inspection_Question questionInspection = new MEP_Maintenance_Inspection_Question();
            questionInspection.response = question.response;
            questionInspection.comments = question.comments;
            questionInspection.position = question.position;
            questionInspection.title = question.title;
            questionInspection.question = question.question;

            for(MEP_Maintenance_Inspection_Question_Image image : question.Question_Images) {
                MEP_Maintenance_Inspection_Question_Image questionImage = new MEP_Maintenance_Inspection_Question_Image();
                questionImage.image = image.image;
                questionImage.image_Taken_At = image.image_Taken_At;
                questionImage.description = image.description;

                questionInspection.MEP_Maintenance_Inspection_Question_Images.add(questionImage);
            }

            inspection.MEP_Maintenance_Inspection_Questions.add(questionInspection);
        }

        // Add images
        inspection.MEP_Maintenance_Inspection_Images = this.getImages();

        // The insert returns the new row id; zero or less counts as failure and nothing else is
        // changed.
        long newId = MySQLHelper.DB_MEP_Maintenance_Inspections.add(Shared.db.getWritableDatabase(), inspection, true);
        if(newId > 0) {
            // Marks maintenance as completed for this job's location inspection and the selected
            // equipment.
            MySQLHelper.DB_Location_Inspection_Equip.markMaintenanceCompleted(Shared.Data.selectedJob.location_Inspection_Id, Shared.Data.selectedEquip.equipment_Id);

            // Removes this equipment's entry from the "MEPMaintenance" preferences once the record
            // is stored; apply writes the change asynchronously.
            SharedPreferences mepSave = getActivity().getSharedPreferences("MEPMaintenance", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mepSave.edit();
            editor.remove(Shared.Data.selectedEquip.equipment_Id);
            editor.apply();

            return true;
        }

        return false;
    }

    /**
     * Asks for confirmation; on Yes it clears the slot's bitmap, deletes the file built from
     * Shared.ImagesURLCurrent and the slot's tag, and resets the tag and timestamp, which frees
     * the slot for getOpenImageView; No does nothing.
     */
    private void removeImage(final ImageView img)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle("Remove Picture")
                .setMessage("Would you like to remove this picture?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a bitmap the slot is skipped by getImages on the next save.
                        img.setImageBitmap(null);
                        // setPic stores the photo's bare file name as the tag, and it is joined to
                        // Shared.ImagesURLCurrent here with no separator added.
                        File file = new File(Shared.ImagesURLCurrent + img.getTag(R.string.imageTagData));
                        file.delete();
                        img.setTag(R.string.imageTagData, null);
                        // The removed slot's timestamp is blanked so a later photo in it gets a
                        // fresh time from setPic.
                        if (img == img1) img1Timestamp = "";
                        if (img == img2) img2Timestamp = "";
                        if (img == img3) img3Timestamp = "";
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Returns the first slot whose tag is null, checking img1, img2, img3 in that order, or null
     * when all three are tagged; for example, with img1 removed and img2 filled it returns img1.
     */
    public ImageView getOpenImageView()
    {
        if (this.img1.getTag(R.string.imageTagData) == null)
            return this.img1;
        if (this.img2.getTag(R.string.imageTagData) == null)
            return this.img2;
        if (this.img3.getTag(R.string.imageTagData) == null)
            return this.img3;
        return null;
    }

    /**
     * Handles both camera request codes; on success it shrinks the photo, rewrites it in place as
     * JPEG and shows it in the first free slot.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Boolean photoSaved = false;

        if (requestCode == REQUEST_IMAGE_CAPTURE || requestCode == REQUEST_IMAGE_CAPTURE_V2) {
            // getActivity().RESULT_OK is Activity.RESULT_OK; any other result skips straight to
            // the cleanup at the end.
            if (resultCode == getActivity().RESULT_OK) {

                try {

                    if(requestCode == REQUEST_IMAGE_CAPTURE_V2)
                    {
                        // CameraActivity reports the saved file's path in "uri"; for the system
                        // camera the path was already stored by setUpPhotoFile.
                        mCurrentPhotoPath = data.getStringExtra("uri");
                    }

                    if (mCurrentPhotoPath != null) {
                        // Once this is set, the cleanup at the end leaves the file in place even
                        // if a later step throws.
                        photoSaved = true;
                        Bitmap resizedBitmap = Utility.resizeBitmap(mCurrentPhotoPath, 1024, 768);
                        // Scale it so that its longer side is 1024, keeping its proportions
                        Bitmap bmp = Utility.resizeImage(resizedBitmap, 1024);
                        // Delete the old file
                        File file = new File(mCurrentPhotoPath);
                        // The old file is removed before the smaller bitmap is written to the same
                        // path at JPEG quality 50.
                        if (file.exists()) file.delete();
                        FileOutputStream out = new FileOutputStream(mCurrentPhotoPath);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 50, out);
                        out.close();
                        //Add the image to the view
                        setPic(mCurrentPhotoPath);
                        // Cleared so the cleanup below does not delete the file that now backs the
                        // slot.
                        mCurrentPhotoPath = null;
                    }
                } catch (Exception ex) {
                    Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
        // Deletes the prepared file when no photo was saved, such as when the system camera was
        // cancelled after createImageFile made an empty file.
        if (photoSaved == false && mCurrentPhotoPath != null) {
            File file2 = new File(mCurrentPhotoPath);
            file2.delete();
        }
    }

    /**
     * Puts the photo at photoPath into the first free slot, stamps that slot with the current time
     * and tags it with the file name, which marks it filled.
     */
    private void setPic(String photoPath)
    {
        ImageView openImageView = getOpenImageView();
        // Get the dimensions of the View
        int targetW = openImageView.getWidth();
        int targetH = openImageView.getHeight();
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, bmOptions);
        // Decode the image file into a Bitmap
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inPurgeable = true;

        // Follows the same first-free order as getOpenImageView, so the timestamp goes to the slot
        // being filled; it must run before setTag below, or that slot would already look filled.
        if(img1.getTag(R.string.imageTagData) == null)
            img1Timestamp = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
        else if(img2.getTag(R.string.imageTagData) == null)
            img2Timestamp = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
        else if(img3.getTag(R.string.imageTagData) == null)
            img3Timestamp = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");

        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, bmOptions);
        File pictureFile = new File(photoPath);

        openImageView.setImageBitmap(bitmap);
        // Tagging last marks the slot as filled; the bare file name is what removeImage later
        // joins to Shared.ImagesURLCurrent.
        openImageView.setTag(R.string.imageTagData, pictureFile.getName());
    }

    /**
     * Creates the target file and records its absolute path in mCurrentPhotoPath for
     * onActivityResult to read when the system camera returns.
     */
    private File setUpPhotoFile(String pictureName) throws IOException {
        File f = createImageFile(pictureName);
        mCurrentPhotoPath = f.getAbsolutePath();

        return f;
    }

    /**
     * Creates an empty .jpg file in Shared.ImagesURLCurrent named from pictureName with every
     * character other than ASCII letters and digits removed; for example "Pump A.jpg" becomes
     * "PumpAjpg.jpg".
     */
    private File createImageFile(String pictureName) throws IOException {

        String strDay = DateTime.now().toString("dd");
        String strMonth = DateTime.now().toString("MM");
        String strYear = DateTime.now().toString("yy");
        // "hh" is the hour on a 12-hour clock, so a morning and an evening time can give the same
        // digits.
        String strHour = DateTime.now().toString("hh");
        String strMinute = DateTime.now().toString("mm");
        String strSecond = DateTime.now().toString("ss");

        // An empty name falls back to the equipment serial number plus ddMMyyhhmmss of now; the
        // space between them is removed by the filter below.
        if(pictureName.isEmpty())
            pictureName = Shared.Data.selectedEquip.serial_Num + " " + strDay + strMonth + strYear + strHour + strMinute + strSecond;
        // Plus signs become spaces, which the next line removes as well.
        pictureName = pictureName.replace('+', ' ');
        pictureName = pictureName.replaceAll("[^a-zA-Z0-9]", "");
        String imageFileName = pictureName + ".jpg";
        File storageDir = new File(Shared.ImagesURLCurrent);
        // mkdirs creates any missing folders; createNewFile returns false without error when the
        // file exists, so a repeated name reuses the same file.
        storageDir.mkdirs();
        File image = new File(storageDir + "/" + imageFileName);
        image.createNewFile();

        return image;
    }

    /**
     * Re-encodes each filled slot as JPEG at quality 50 into Base64 with its timestamp, in slot
     * order and skipping empty slots; with only img2 filled the list holds one entry, which
     * populateSavedData would later place in img1.
     */
    private ArrayList<MEP_Maintenance_Inspection_Image> getImages()
    {
        ArrayList<MEP_Maintenance_Inspection_Image> imageList = new ArrayList<>();

        // A cleared slot has a null bitmap or no drawable, and either case skips it.
        BitmapDrawable bmpImg1 = (BitmapDrawable)this.img1.getDrawable();
        if(bmpImg1 != null && bmpImg1.getBitmap() != null) {
            Bitmap decodedBit1 = bmpImg1.getBitmap();
            ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
            decodedBit1.compress(Bitmap.CompressFormat.JPEG, 50, stream1);
            byte[] b1 = stream1.toByteArray();
            // Base64.DEFAULT inserts line breaks into the text; populateSavedData decodes with the
            // same flag.
            String base64Img1 = Base64.encodeToString(b1, Base64.DEFAULT);

            MEP_Maintenance_Inspection_Image img1 = new MEP_Maintenance_Inspection_Image();
            img1.image = base64Img1;
            img1.image_Taken_At = this.img1Timestamp;
            imageList.add(img1);
        }

        BitmapDrawable bmpImg2 = (BitmapDrawable)this.img2.getDrawable();
        if(bmpImg2 != null && bmpImg2.getBitmap() != null) {
            Bitmap decodedBit2 = bmpImg2.getBitmap();
            ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
            decodedBit2.compress(Bitmap.CompressFormat.JPEG, 50, stream2);
            byte[] b2 = stream2.toByteArray();
            String base64Img2 = Base64.encodeToString(b2, Base64.DEFAULT);

            MEP_Maintenance_Inspection_Image img2 = new MEP_Maintenance_Inspection_Image();
            img2.image = base64Img2;
            img2.image_Taken_At = this.img2Timestamp;
            imageList.add(img2);
        }

        BitmapDrawable bmpImg3 = (BitmapDrawable)this.img3.getDrawable();
        if(bmpImg3 != null && bmpImg3.getBitmap() != null) {
            Bitmap decodedBit3 = bmpImg3.getBitmap();
            ByteArrayOutputStream stream3 = new ByteArrayOutputStream();
            decodedBit3.compress(Bitmap.CompressFormat.JPEG, 50, stream3);
            byte[] b3 = stream3.toByteArray();
            String base64Img3 = Base64.encodeToString(b3, Base64.DEFAULT);

            MEP_Maintenance_Inspection_Image img3 = new MEP_Maintenance_Inspection_Image();
            img3.image = base64Img3;
            img3.image_Taken_At = this.img3Timestamp;
            imageList.add(img3);
        }

        return imageList;
    }

    /**
     * Shows a blocking "SAVING" popup, runs saveInspection off the UI thread, then closes the
     * popup and either returns to equipment selection or reports the error.
     */
    class SaveMEPTask extends AsyncTask<Void, Boolean, Boolean>
    {
        /**
         * Shown from construction until onPostExecute, so the task has to be constructed on the UI
         * thread.
         */
        Dialog popupDialog;

        public SaveMEPTask()
        {
            //Create the new AlertDialog for the loading popup
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            //Get the layout inflater
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getBaseContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);

            //Inflate the popup layout
            View popup = inflater.inflate(R.layout.popup_update, null);

            //Change txtMessage to saving
            TextView txtPopupMessage = (TextView) popup.findViewById(R.id.txtMessage);
            txtPopupMessage.setText("SAVING");

            //Set view to the popup
            builder.setView(popup);

            builder.create();

            //Builds the popup
            popupDialog = builder.show();
            // Back presses and outside taps cannot dismiss the popup, so the user waits for the
            // save to finish.
            popupDialog.setCancelable(false);
            popupDialog.setCanceledOnTouchOutside(false);
        }

        //Used to perform background actions without affecting the User Interface (UI)
        @Override
        protected Boolean doInBackground(Void... params)
        {
            // The Boolean returned here is passed to onPostExecute on the UI thread.
            return saveInspection();
        }

        //Runs on the UI thread once the background work is done
        @Override
        protected void onPostExecute(Boolean success)
        {
            super.onPostExecute(success);

            //Dismiss the loading popup
            popupDialog.dismiss();

            // On success the record is stored and the equipment's preferences entry has been
            // removed, so leaving the wizard loses nothing saved.
            if(success)
            {
                // Show success
                Toast.makeText(getContext(), "Successfully saved MEP Maintenance.", Toast.LENGTH_SHORT).show();

                // Navigate back to Equipment selection
                Intent i = new Intent(getContext(), SelectEquipmentActivity.class);
                // CLEAR_TOP reuses an existing SelectEquipmentActivity in the back stack and
                // closes the activities above it; this activity is also finished explicitly.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                getActivity().finish();
            }
            else
            {
                // On failure the page stays open with its input, so Finish can be pressed again.
                Toast.makeText(getContext(), "Error saving MEP Maintenance.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
