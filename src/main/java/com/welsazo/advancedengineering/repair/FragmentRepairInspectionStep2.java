/*
 * Runs the second step of a repair inspection. It gathers terms acceptance, customer and engineer
 * names, signatures and signature dates, hours, mileage, call-out and up to three photos. SaveData
 * validates the fields in a fixed order, then saveInspection merges them with the equipment, job,
 * user and repair details held in Shared.Data, writes the record through MySQLHelper and returns
 * to SelectEquipmentActivity. For photos, the Pictures button asks for a name and launches a
 * camera, onActivityResult shrinks and rewrites the file, and setPic shows it in the first free
 * slot. The tag under R.string.imageTagData on img1..img3 is the shared state marking a slot as
 * filled: getOpenImageView, setPic, removeImage and the Pictures button all read or change it.
 */
package com.welsazo.advancedengineering.repair;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.welsazo.advancedengineering.models.Repair_Inspection;
import com.welsazo.advancedengineering.models.Repair_Inspection_Image;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Each View field is bound in setupControls, except txtPictureName, which is rebound from a popup
 * each time the Pictures dialog opens.
 */
public class FragmentRepairInspectionStep2 extends ValidatedFragment
{
    /**
     * Every findViewById goes through this, so it must be inflated before setupControls runs.
     */
    View rootView;

    Button btnViewTerms;
    CheckBox chkTermsAccepted;
    EditText txtCustomerName;
    SignaturePad canvasCustomerSignature;
    EditText txtCustomerSignatureDate;
    Button btnClearCustomer;
    ImageView btnCustomerSignatureDateSet;
    EditText txtEngineerName;
    Button btnClearEngineer;
    SignaturePad canvasEngineerSignature;
    EditText txtEngineerSignatureDate;
    ImageView btnEngineerSignatureDateSet;
    EditText txtSiteHours;
    EditText txtTravelHours;
    EditText txtMileage;
    EditText txtCallOut;
    EditText txtTotalHours;
    Button btnPictures;
    TextView txtPic1;
    TextView txtPic2;
    TextView txtPic3;
    ImageView img1;
    ImageView img2;
    ImageView img3;
    /**
     * Points to the EditText of the most recently opened picture-name popup, not to a view in this
     * fragment's layout.
     */
    EditText txtPictureName;
    ImageView btnInspectedDate;
    TextView txtInspectedDate;

    //File Access
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * The two request codes tell onActivityResult whether the photo came from the system camera
     * (1) or from CameraActivity (2).
     */
    static final int REQUEST_IMAGE_CAPTURE_V2 = 2;
    /**
     * Path of the photo being processed: set by setUpPhotoFile for the system camera, or from the
     * "uri" extra for CameraActivity. It is nulled once the photo is shown, and otherwise used to
     * delete the leftover file.
     */
    String mCurrentPhotoPath;
    /**
     * Capture time of each slot's photo in yyyy/MM/dd HH:mm:ss. setPic sets it, removeImage resets
     * it to "" and getImages sends it as image_Taken_At.
     */
    String img1Timestamp;
    String img2Timestamp;
    String img3Timestamp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default VM policy so file URIs can be handed to the camera app
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // setVmPolicy applies to the whole process, not just this fragment.
        StrictMode.setVmPolicy(builder.build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        // Order matters here: rootView must exist before setupControls looks up views, and views
        // must be bound before setupEvents attaches listeners.
        rootView = inflater.inflate(R.layout.fragment_repair_inspection_step2, container, false);

        setupControls();

        setupEvents();

        return rootView;
    }

    private void setupControls()
    {
        btnViewTerms = rootView.findViewById(R.id.btnViewTerms);
        chkTermsAccepted = rootView.findViewById(R.id.chkTermsAccepted);
        txtCustomerName = rootView.findViewById(R.id.txtCustomer);
        canvasCustomerSignature = rootView.findViewById(R.id.canvasCustomerSignature);
        txtCustomerSignatureDate = rootView.findViewById(R.id.txtCustomerSignatureDate);
        btnClearCustomer = rootView.findViewById(R.id.btnClearCustomer);
        btnCustomerSignatureDateSet = rootView.findViewById(R.id.btnCustomerSignatureDateSet);
        txtEngineerName = rootView.findViewById(R.id.txtEngineer);
        btnClearEngineer = rootView.findViewById(R.id.btnClearEngineer);
        canvasEngineerSignature = rootView.findViewById(R.id.canvasEngineerSignature);
        txtEngineerSignatureDate = rootView.findViewById(R.id.txtEngineerSignatureDate);
        btnEngineerSignatureDateSet = rootView.findViewById(R.id.btnEngineerSignatureDateSet);
        txtSiteHours = rootView.findViewById(R.id.txtSiteHours);
        txtTravelHours = rootView.findViewById(R.id.txtTravelHours);
        txtMileage = rootView.findViewById(R.id.txtMileage);
        txtCallOut = rootView.findViewById(R.id.txtCallOut);
        txtTotalHours = rootView.findViewById(R.id.txtTotalHours);
        btnPictures = rootView.findViewById(R.id.btnPictures);
        img1 = rootView.findViewById(R.id.img1);
        img2 = rootView.findViewById(R.id.img2);
        img3 = rootView.findViewById(R.id.img3);

        txtPic1 = rootView.findViewById(R.id.txtPic1);
        txtPic2 = rootView.findViewById(R.id.txtPic2);
        txtPic3 = rootView.findViewById(R.id.txtPic3);

        // Captions stay hidden until a picture is named for their slot in the Pictures dialog.
        txtPic1.setVisibility(View.GONE);
        txtPic2.setVisibility(View.GONE);
        txtPic3.setVisibility(View.GONE);

        btnInspectedDate = rootView.findViewById(R.id.btnInspectedDate);
        txtInspectedDate = rootView.findViewById(R.id.txtInspectedDate);
    }

    private void setupEvents()
    {
        // Opens a date picker for the inspection date. The chosen date is written back as
        // dd/MM/yyyy text, which saveInspection parses later.
        btnInspectedDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerFragment date = new DatePickerFragment();

                date.SetListener(new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day)
                    {
                        // DatePicker months are zero-based, so month index 0 becomes January (1).
                        // A pick of day 5 in month index 2 is shown as "05/03/" followed by the
                        // year.
                        DateTime dt = new DateTime(year, month + 1, day, 0, 0);
                        String newDate = dt.toString("dd/MM/yyyy");

                        txtInspectedDate.setText(newDate);
                    }
                });

                /**
                 * Set Up Current Date Into dialog
                 */
                Bundle args = new Bundle();
                String currentDate = txtInspectedDate.getText().toString();
                // The picker receives the field's current text under the key "date" so it opens on
                // that value. When the field is empty, it gets today's date in the same dd/MM/yyyy
                // form.
                args.putString("date", currentDate.isEmpty() ? DateTime.now().toString("dd/MM/yyyy") : currentDate);
                date.setArguments(args);
                date.show(getFragmentManager(), "datePicker");
            }
        });

        // Viewing the terms does not tick the checkbox; only the user can, and SaveData refuses to
        // save without it.
        btnViewTerms.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent myintent = new Intent(getActivity().getApplicationContext(), RepairTermsActivity.class);
                startActivity(myintent);
            }
        });

        // Clearing the pad makes isEmpty true again, so SaveData will ask for a new signature.
        btnClearCustomer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                canvasCustomerSignature.clear();
            }
        });

        btnClearEngineer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                canvasEngineerSignature.clear();
            }
        });

        // Same pattern as the inspection date picker, writing into the customer signature date.
        // saveInspection parses that text strictly as dd/MM/yyyy.
        btnCustomerSignatureDateSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerFragment date = new DatePickerFragment();

                date.SetListener(new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day)
                    {
                        DateTime dt = new DateTime(year, month + 1, day, 0, 0);
                        String newDate = dt.toString("dd/MM/yyyy");

                        txtCustomerSignatureDate.setText(newDate);

                    }
                });

                /**
                 * Set Up Current Date Into dialog
                 */
                Bundle args = new Bundle();
                String currentDate = txtCustomerSignatureDate.getText().toString();
                args.putString("date", currentDate.isEmpty() ? DateTime.now().toString("dd/MM/yyyy") : currentDate);
                date.setArguments(args);
                date.show(getFragmentManager(), "datePicker");
            }
        });

        // Same pattern again, for the engineer signature date.
        btnEngineerSignatureDateSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerFragment date = new DatePickerFragment();

                date.SetListener(new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day)
                    {
                        DateTime dt = new DateTime(year, month + 1, day, 0, 0);
                        String newDate = dt.toString("dd/MM/yyyy");

                        txtEngineerSignatureDate.setText(newDate);

                    }
                });

                /**
                 * Set Up Current Date Into dialog
                 */
                Bundle args = new Bundle();
                String currentDate = txtEngineerSignatureDate.getText().toString();
                args.putString("date", currentDate.isEmpty() ? DateTime.now().toString("dd/MM/yyyy") : currentDate);
                date.setArguments(args);
                date.show(getFragmentManager(), "datePicker");
            }
        });

        // One watcher is shared by both hour fields, so an edit to either one recomputes the total
        // from the current text of both.
        TextWatcher hoursWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Dots are stripped only for this test, so text such as "" or "." skips parsing.
                // When skipped, txtTotalHours keeps its last value.
                if(txtSiteHours.getText().toString().replace(".", "").isEmpty() || txtTravelHours.getText().toString().replace(".", "").isEmpty())
                {
                    return;
                }

                Double siteHours = Double.parseDouble(txtSiteHours.getText().toString());
                Double travelHours = Double.parseDouble(txtTravelHours.getText().toString());

                // With site "2.5" and travel "1" the total is 3.5, shown as "3.5". Whole sums keep
                // a decimal, so 2 + 1 shows as "3.0".
                Double totalHours = siteHours + travelHours;

                txtTotalHours.setText(totalHours.toString());
            }
        };
        txtSiteHours.addTextChangedListener(hoursWatcher);
        txtTravelHours.addTextChangedListener(hoursWatcher);

        btnPictures.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The target slot is fixed before the dialog opens, and the Save callback uses
                // this captured value to pick which caption to show.
                final ImageView openImg = getOpenImageView();

                // All three slots carry a tag, so no further photo is accepted until one is
                // removed.
                if(openImg == null)
                {
                    Toast.makeText(getActivity().getApplicationContext(), "You have reached the maximum number of images.", Toast.LENGTH_LONG).show();
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                LayoutInflater inflater = getActivity().getLayoutInflater();
                // Inflated without a parent because the AlertDialog hosts it.
                final View popupView = inflater.inflate(R.layout.popup_picturename, null);
                builder.setView(popupView)
                        .setPositiveButton("Save", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // txtPictureName was bound to this popup at 379 before the dialog
                                // was shown, so it reads what the user typed here.
                                String pictureName = txtPictureName.getText().toString();

                                if(pictureName == null)
                                {
                                    Toast.makeText(getActivity().getApplicationContext(), "Please enter a filename", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // AlertDialog buttons close the dialog, so after this toast the
                                // user has to press Pictures again.
                                if(pictureName.equals(""))
                                {
                                    Toast.makeText(getActivity().getApplicationContext(), "Please enter a filename", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // The check ignores case, so "Pump" becomes "Pump.jpg" while
                                // "pump.JPG" stays as it is.
                                if(!pictureName.toLowerCase().endsWith(".jpg"))
                                {
                                    pictureName = pictureName + ".jpg";
                                }

                                // Written back so that the caption and the camera call below both
                                // use the name with its extension.
                                txtPictureName.setText(pictureName);

                                // Slots are matched by view id. The caption is shown as soon as a
                                // name is saved, before any photo exists.
                                if(openImg.getId() == img1.getId())
                                {
                                    txtPic1.setText(txtPictureName.getText().toString());
                                    txtPic1.setVisibility(View.VISIBLE);
                                }

                                if(openImg.getId() == img2.getId())
                                {
                                    txtPic2.setText(txtPictureName.getText().toString());
                                    txtPic2.setVisibility(View.VISIBLE);
                                }

                                if(openImg.getId() == img3.getId())
                                {
                                    txtPic3.setText(txtPictureName.getText().toString());
                                    txtPic3.setVisibility(View.VISIBLE);
                                }

                                // From Lollipop on, the in-app CameraActivity is used and given
                                // the name. Older devices use the system camera, writing into a
                                // file created by createImageFile.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                {
                                    StartCameraV2(txtPictureName.getText().toString());
                                }
                                else
                                {
                                    TakePicture(txtPictureName.getText().toString());
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                // Bound after the builder is set up but before show, which is early enough because
                // the Save listener reads it only when clicked.
                txtPictureName = popupView.findViewById(R.id.txtPictureName);

                builder.create();
                builder.show();
            }
        });

        // Tapping any of the three slots offers to remove its picture through removeImage.
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeImage(img1);
            }
        });

        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeImage(img2);
            }
        });

        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeImage(img3);
            }
        });
    }

    /**
     * Launches the system camera with a pre-created output file. It stops with a toast when no
     * slot is free, and does nothing if no app handles ACTION_IMAGE_CAPTURE.
     */
    private void TakePicture(String pictureName)
    {
        if(getOpenImageView() == null)
        {
            Toast.makeText(getActivity().getApplicationContext(), "You have reached the maximum number of images.", Toast.LENGTH_LONG).show();
            return;
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if(cameraIntent.resolveActivity(getActivity().getPackageManager()) != null)
        {
            File photoFile = null;

            try
            {
                // Also stores the file's path in mCurrentPhotoPath. If creation throws, the
                // message is toasted and photoFile stays null, so no camera is launched.
                photoFile = setUpPhotoFile(pictureName);
            }
            catch (Exception e)
            {
                Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

            if(photoFile != null)
            {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));

                startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * onActivityResult expects CameraActivity to return the saved file's path in the "uri" extra.
     */
    private void StartCameraV2(String pictureName)
    {
        Intent cameraIntent = new Intent(getContext(), CameraActivity.class );
        cameraIntent.putExtra("pictureName", pictureName);
        startActivityForResult( cameraIntent, REQUEST_IMAGE_CAPTURE_V2 );
    }

    /**
     * Checks run in a fixed order. The first failing check toasts and returns false with nothing
     * written. When all pass, it returns true after saveInspection, even if the database insert
     * then fails, which saveInspection reports with its own toast. The inspection date is not
     * required.
     */
    @Override
    public boolean SaveData()
    {
        if(!chkTermsAccepted.isChecked())
        {
            Toast.makeText(getActivity().getApplicationContext(),
                    "Please confirm you have read the terms and conditions", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(txtCustomerName.getText().toString().isEmpty())
        {
            Toast.makeText(getActivity().getApplicationContext(),
                    "Please enter a customer name", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(canvasCustomerSignature.isEmpty())
        {
            Toast.makeText(getActivity().getApplicationContext(),
                    "Please record a customer signature", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(txtCustomerSignatureDate.getText().toString().isEmpty())
        {
            Toast.makeText(getActivity().getApplicationContext(),
                    "Please select a date for the customer signature", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(txtEngineerName.getText().toString().isEmpty())
        {
            Toast.makeText(getActivity().getApplicationContext(),
                    "Please enter an engineer name", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(canvasEngineerSignature.isEmpty())
        {
            Toast.makeText(getActivity().getApplicationContext(),
                    "Please record an engineer signature", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(txtEngineerSignatureDate.getText().toString().isEmpty())
        {
            Toast.makeText(getActivity().getApplicationContext(),
                    "Please select a date for the engineer signature", Toast.LENGTH_SHORT).show();
            return false;
        }

        // This and the checks that follow test only for empty text, so a value such as "." passes.
        if(txtSiteHours.getText().toString().isEmpty())
        {
            Toast.makeText(getActivity().getApplicationContext(),
                    "Please enter the total number of hours spent on site", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(txtTravelHours.getText().toString().isEmpty())
        {
            Toast.makeText(getActivity().getApplicationContext(),
                    "Please enter the total number of hours spent travelling", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(txtMileage.getText().toString().isEmpty())
        {
            Toast.makeText(getActivity().getApplicationContext(),
                    "Please enter the total mileage", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(txtCallOut.getText().toString().isEmpty())
        {
            Toast.makeText(getActivity().getApplicationContext(),
                    "Please enter the total time spent on call out", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(txtTotalHours.getText().toString().isEmpty())
        {
            Toast.makeText(getActivity().getApplicationContext(),
                    "Please enter the total hours", Toast.LENGTH_SHORT).show();
            return false;
        }

        saveInspection();

        return true;
    }

    /**
     * Builds and stores a Repair_Inspection. It relies on Shared.Data.selectedEquip, selectedJob,
     * selectedUser and Repair having been filled before this screen, and is called only from
     * SaveData after validation.
     */
    private void saveInspection()
    {
        Repair_Inspection repair = new Repair_Inspection();

        repair.equipment_Id = Shared.Data.selectedEquip.equipment_Id;
        repair.location_Inspection_Id = Shared.Data.selectedJob.location_Inspection_Id;

        String inspectionDate = txtInspectedDate.getText().toString();

        // An empty inspection date falls back to today's date, so this field can be left blank.
        if(inspectionDate == null || inspectionDate.isEmpty())
        {
            inspectionDate = DateTime.now().toString("dd/MM/yyyy");
        }

        DateTime inspDt = Utility.parseDateTime(inspectionDate);

        // Stored as yyyy/MM/dd HH:mm:ss, unlike the dd/MM/yyyy form shown on screen.
        repair.inspected_At = inspDt.toString("yyyy/MM/dd HH:mm:ss");

        repair.tablet_User_Id = Shared.Data.selectedUser.id;

        // These values are copied straight from Shared.Data.Repair, not from any control on this
        // screen.
        repair.order_Num = Shared.Data.Repair.order_Num;
        repair.description_Work = Shared.Data.Repair.description_Work;
        repair.return_To_Service = Shared.Data.Repair.return_To_Service;
        repair.parts = Shared.Data.Repair.parts;
        repair.materials = Shared.Data.Repair.materials;
        repair.notes = Shared.Data.Repair.notes;

        repair.customer_Name = txtCustomerName.getText().toString();
        Bitmap customerSignature = canvasCustomerSignature.getSignatureBitmap();
        // Each signature pad's bitmap is stored as a Base64 string produced by
        // Utility.ImageToBase64.
        repair.customer_Signature = Utility.ImageToBase64(customerSignature);
        String customerSignatureDate = txtCustomerSignatureDate.getText().toString();
        // Joda parses strictly against dd/MM/yyyy and throws IllegalArgumentException on other
        // text. "09/04/YYYY" is stored as "YYYY/04/09".
        DateTime customerDt = DateTime.parse(customerSignatureDate, DateTimeFormat.forPattern("dd/MM/yyyy"));
        repair.customer_Signature_Date = customerDt.toString("yyyy/MM/dd");

        repair.engineer_Name = txtEngineerName.getText().toString();
        Bitmap engineerSignature = canvasEngineerSignature.getSignatureBitmap();
        repair.engineer_Signature = Utility.ImageToBase64(engineerSignature);
        String engineerSignatureDate = txtEngineerSignatureDate.getText().toString();
        DateTime engineerDt = DateTime.parse(engineerSignatureDate, DateTimeFormat.forPattern("dd/MM/yyyy"));
        repair.engineer_Signature_Date = engineerDt.toString("yyyy/MM/dd");

        // Always true at this point, since SaveData refused to continue unless the box was
        // checked.
        repair.terms_Accepted = chkTermsAccepted.isChecked();

        // Hours, mileage and call-out are stored as the raw text typed, not as parsed numbers.
        repair.site_Hours = txtSiteHours.getText().toString();
        repair.travel_Hours = txtTravelHours.getText().toString();
        repair.mileage = txtMileage.getText().toString();
        repair.call_Out = txtCallOut.getText().toString();
        repair.total_Hours = txtTotalHours.getText().toString();

        repair.rams_Id = Shared.Data.selectedJob.current_Rams_Id;

        repair.Repair_Inspection_Images = getImages();

        // A positive return is treated as the new row id; anything else counts as failure.
        long repairId = MySQLHelper.DB_Repair_Inspections.add(Shared.db.getWritableDatabase(), repair, true);

        if(repairId > 0)
        {
            // Only after a successful insert is the job's equipment marked as repaired and the
            // entry keyed by this equipment id removed from the "Repair" preferences.
            MySQLHelper.DB_Location_Inspection_Equip.markRepairCompleted(Shared.Data.selectedJob.location_Inspection_Id, Shared.Data.selectedEquip.equipment_Id);

            SharedPreferences repairPrefs = getActivity().getSharedPreferences("Repair", Context.MODE_PRIVATE);
            repairPrefs.edit().remove(Shared.Data.selectedEquip.equipment_Id).apply();

            Toast.makeText(getContext(), "Successfully saved repair.", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(getContext(), SelectEquipmentActivity.class);
            // CLEAR_TOP brings an existing SelectEquipmentActivity forward and closes the
            // activities above it, and finish also closes this activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);
            getActivity().finish();
        }
        else
        {
            // On failure the form stays open with all its input, so the user can try saving again.
            Toast.makeText(getContext(), "Error saving repair.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * After a Yes, clears the slot's bitmap, deletes the photo file named by the slot's tag under
     * Shared.ImagesURLCurrent, clears the tag so getOpenImageView can reuse the slot, and resets
     * the slot's timestamp.
     */
    private void removeImage(final ImageView img)
    {
        AlertDialog.Builder alert  = new AlertDialog.Builder(getActivity());
        alert.setTitle("Remove Picture");
        alert.setMessage("Would you like to remove this picture?");
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                // getImages tests both the drawable and its bitmap, so a slot cleared this way is
                // left out of the saved images.
                img.setImageBitmap(null);

                // The tag must be read here, before it is cleared two steps later, because it
                // holds the file name.
                File fileToDelete = new File(Shared.ImagesURLCurrent + img.getTag(R.string.imageTagData));

                fileToDelete.delete();

                img.setTag(R.string.imageTagData, null);

                if(img == img1) img1Timestamp = "";
                if(img == img2) img2Timestamp = "";
                if(img == img3) img3Timestamp = "";
            }
        });
        alert.setNegativeButton("No",new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {

            }
        });

        alert.show();
    }

    /**
     * Returns the first slot, in the order img1, img2, img3, whose tag is null, or null when all
     * three are filled. Slots can be freed out of order: with img2 removed while img1 and img3 are
     * filled, the next photo goes to img2.
     */
    public ImageView getOpenImageView()
    {
        if(img1.getTag(R.string.imageTagData) == null)
        {
            return img1;
        }

        if(img2.getTag(R.string.imageTagData) == null)
        {
            return img2;
        }

        if(img3.getTag(R.string.imageTagData) == null)
        {
            return img3;
        }

        return null;
    }

    /**
     * Handles results from both camera routes. A photo that came back OK is shrunk, rewritten in
     * place as JPEG and shown in a slot; otherwise any file still recorded in mCurrentPhotoPath is
     * deleted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Boolean success = false;

        if (requestCode == REQUEST_IMAGE_CAPTURE || requestCode == REQUEST_IMAGE_CAPTURE_V2)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                try
                {
                    // For the system camera route, mCurrentPhotoPath was already set by
                    // setUpPhotoFile, so only the CameraActivity route reads it from the result.
                    if(requestCode == REQUEST_IMAGE_CAPTURE_V2)
                    {
                        mCurrentPhotoPath = data.getStringExtra("uri");
                    }

                    if(mCurrentPhotoPath != null)
                    {
                        success = true;

                        Bitmap bitmap;
                        // First scaled to within 1024 by 768 by Utility.resizeBitmap from the
                        // file, then passed through Utility.resizeImage with 1024.
                        bitmap = Utility.resizeBitmap(mCurrentPhotoPath, 1024, 768);

                        bitmap = Utility.resizeImage(bitmap, 1024);

                        File sourceFile = new File(mCurrentPhotoPath);
                        // The original file is removed first, and the smaller bitmap is then
                        // written to the same path at JPEG quality 50.
                        if(sourceFile.exists())
                        {
                            sourceFile.delete();
                        }

                        FileOutputStream fos = new FileOutputStream(mCurrentPhotoPath);

                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                        fos.close();

                        // setPic must run while mCurrentPhotoPath still holds this photo's path.
                        setPic(mCurrentPhotoPath);

                        // Cleared so the clean-up at the end of the method does not delete the
                        // photo just saved.
                        mCurrentPhotoPath = null;
                    }
                }
                catch (Exception e)
                {
                    Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }

        // Covers a cancelled or failed system-camera capture: the empty file that createImageFile
        // made beforehand is deleted.
        if(!success && mCurrentPhotoPath != null)
        {
            File fileToDelete = new File(mCurrentPhotoPath);
            fileToDelete.delete();
        }
    }

    /**
     * Puts the photo into the slot currently chosen by getOpenImageView, using the same first-free
     * rule as the Pictures button.
     */
    private void setPic(String filePath)
    {
        ImageView view = getOpenImageView();

        // Get the dimensions of the View
        int targetW = view.getWidth();
        int targetH = view.getHeight();

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();

        // A bounds-only decode fills in the image size without allocating pixels. The flag is
        // reset so the decode below returns a real bitmap.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

        bmOptions.inJustDecodeBounds = false;
        bmOptions.inPurgeable = true;

        // The timestamp is set for the same first free slot. This has to happen before setTag
        // below marks that slot as filled.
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

        Bitmap bitmap = BitmapFactory.decodeFile(filePath, bmOptions);
        File file = new File(filePath);

        view.setImageBitmap(bitmap);
        // The tag stores only the file name; removeImage rebuilds the full path from
        // Shared.ImagesURLCurrent.
        view.setTag(R.string.imageTagData, file.getName());
    }

    /**
     * Records the new file's path so onActivityResult can find the photo, or delete the file, when
     * the camera returns.
     */
    private File setUpPhotoFile(String pictureName) throws IOException
    {
        File f = createImageFile(pictureName);
        mCurrentPhotoPath = f.getAbsolutePath();

        return f;
    }

    /**
     * Creates an empty .jpg file in Shared.ImagesURLCurrent. The name comes from pictureName, or,
     * when that is empty, from the equipment serial number plus the day, month, two-digit year,
     * hour, minute and second.
     */
    private File createImageFile(String pictureName) throws IOException
    {
        String day = DateTime.now().toString("dd");
        String month = DateTime.now().toString("MM");
        String year = DateTime.now().toString("yy");
        // Joda's "hh" is the 12-hour clock hour.
        String hour = DateTime.now().toString("hh");
        String minute = DateTime.now().toString("mm");
        String second = DateTime.now().toString("ss");


        String fileName = pictureName.isEmpty() ? Shared.Data.selectedEquip.serial_Num + " " + day + month + year + hour + minute + second : pictureName;

        fileName = fileName.replace('+', ' ');
        // Every character that is not a letter or digit is removed, including spaces and dots, so
        // "Pump A.jpg" becomes "PumpAjpg" before ".jpg" is appended.
        fileName = fileName.replaceAll("[^a-zA-Z0-9]", "");

        fileName = fileName + ".jpg";

        File storageDir = new File(Shared.ImagesURLCurrent);
        // Creates the folder if it is missing.
        storageDir.mkdirs();

        File img = new File(storageDir + "/" + fileName);

        // createNewFile makes the empty file now, or leaves an existing file with the same name in
        // place.
        img.createNewFile();

        return img;
    }

    /**
     * Builds one image per slot that holds a bitmap, in slot order, each re-encoded from the
     * displayed bitmap as JPEG quality 50 and then Base64. Empty slots are skipped, so list
     * positions need not match slot numbers: with only img2 and img3 filled, the list holds two
     * entries.
     */
    private ArrayList<Repair_Inspection_Image> getImages()
    {
        ArrayList<Repair_Inspection_Image> images = new ArrayList<Repair_Inspection_Image>();

        BitmapDrawable drawable = (BitmapDrawable) img1.getDrawable();

        if(drawable != null && drawable.getBitmap() != null)
        {
            Bitmap finalBitmap = drawable.getBitmap();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            byte[] imageBytes = baos.toByteArray();

            Repair_Inspection_Image image = new Repair_Inspection_Image();
            // Base64.DEFAULT breaks the output into lines.
            image.image = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            // Each image is paired with the timestamp of its own slot.
            image.image_Taken_At = img1Timestamp;

            images.add(image);
        }

        BitmapDrawable drawable2 = (BitmapDrawable) img2.getDrawable();

        if(drawable2 != null && drawable2.getBitmap() != null)
        {
            Bitmap finalBitmap2 = drawable2.getBitmap();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            finalBitmap2.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            byte[] imageBytes = baos.toByteArray();

            Repair_Inspection_Image image = new Repair_Inspection_Image();
            image.image = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            // Same encoding and pairing, for the second slot.
            image.image_Taken_At = img2Timestamp;

            images.add(image);
        }

        BitmapDrawable drawable3 = (BitmapDrawable) img3.getDrawable();

        if(drawable3 != null && drawable3.getBitmap() != null)
        {
            Bitmap finalBitmap3 = drawable3.getBitmap();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            finalBitmap3.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            byte[] imageBytes = baos.toByteArray();

            Repair_Inspection_Image image = new Repair_Inspection_Image();
            image.image = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            // Same encoding and pairing, for the third slot.
            image.image_Taken_At = img3Timestamp;

            images.add(image);
        }

        return images;
    }
}
