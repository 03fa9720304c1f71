/*
 * Collects the closing details of a worksheet (terms acceptance, customer and engineer names,
 * signatures and dates, site and travel hours, mileage, call-out, total hours, an inspected date
 * and up to five photos) and writes them either to the shared in-progress worksheet or to the
 * database. onCreateView binds the views, wires listeners and then fills the views from
 * Shared.Data.Worksheet, in that order, so the listeners already exist when saved values are set.
 * SaveData copies view state back into Shared.Data.Worksheet without checks. Finish validates the
 * required fields and starts SaveWorksheetTask, which builds a new Worksheet on a background
 * thread, stores it, marks the location inspection complete and returns to job selection. Each of
 * the five image slots is free when its ImageView has no tag under R.string.imageTagData, and
 * getOpenImageView, setPic and removeImage rely on that tag.
 */
package com.welsazo.advancedengineering.worksheet;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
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

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.SelectJobActivity;
import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.helpers.CameraActivity;
import com.welsazo.advancedengineering.helpers.DatePickerFragment;
import com.welsazo.advancedengineering.helpers.Utility;
import com.welsazo.advancedengineering.helpers.ValidatedFragment;
import com.welsazo.advancedengineering.models.Location_Inspection;
import com.welsazo.advancedengineering.models.Worksheet;
import com.welsazo.advancedengineering.models.Worksheet_Image;
import com.welsazo.advancedengineering.models.Worksheet_Inspection_Part;
import com.welsazo.advancedengineering.models.Worksheet_Part;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.DateTimeParser;

public class FragmentWorksheetStep3 extends ValidatedFragment {
    /**
     * Request codes that let onActivityResult tell the system capture intent (1) from the in-app
     * CameraActivity (2); both results go through the same resize-and-store path.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int REQUEST_IMAGE_CAPTURE_V2 = 2;

    View rootView;

    Button btnViewTerms;
    RadioGroup rgTerms;
    RadioButton rbTermsYes;
    RadioButton rbTermsNo;

    EditText txtCustomerName;

    SignaturePad canvasCustomerSignature;
    EditText txtCustomerSignatureDate;
    ImageView btnCustomerSignatureDateSet;
    Button btnClearCustomer;

    EditText txtEngineerName;
    SignaturePad canvasEngineerSignature;
    EditText txtEngineerSignatureDate;
    ImageView btnEngineerSignatureDateSet;
    Button btnClearEngineer;

    EditText txtSiteHours;
    EditText txtTravelHours;
    EditText txtMileage;
    EditText txtCallOut;
    EditText txtTotalHours;

    ImageView btnInspectedDate;
    TextView txtInspectedDate;

    Button btnPictures;

    /**
     * The five photo slots, filled in order 1 to 5. A slot counts as occupied while its
     * R.string.imageTagData tag is non-null.
     */
    ImageView img1;
    ImageView img2;
    ImageView img3;
    ImageView img4;
    ImageView img5;

    /**
     * Captions under each slot, hidden in setupControls and shown once a picture name is saved for
     * that slot.
     */
    TextView txtPic1;
    TextView txtPic2;
    TextView txtPic3;
    TextView txtPic4;
    TextView txtPic5;

    /**
     * Capture time for each slot, written to image_Taken_At by getImages. Set by setPic or
     * restored by populateSavedData, and reset to "" when the slot's picture is removed.
     */
    String img1Timestamp;
    String img2Timestamp;
    String img3Timestamp;
    String img4Timestamp;
    String img5Timestamp;

    /**
     * Path of the photo file being captured. Set by setUpPhotoFile before the system camera is
     * launched, or read from the "uri" extra for CameraActivity results. Reset to null once the
     * picture is placed in a slot.
     */
    String mCurrentPhotoPath;

    /**
     * Name field inside the picture-name popup. It is reassigned each time the popup is built, and
     * the popup's Save handler reads whichever instance is current.
     */
    EditText txtPictureName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Empty VM policy so file:// URIs can be handed to the camera app
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupControls must run first because setupEvents and populateSavedData dereference the
        // fields it assigns.
        rootView = inflater.inflate(R.layout.fragment_worksheet_step3, container, false);
        setupControls();
        setupEvents();
        populateSavedData();
        return rootView;
    }

    private void setupControls() {
        btnViewTerms = (Button) rootView.findViewById(R.id.btnViewTerms);
        rgTerms = (RadioGroup) rootView.findViewById(R.id.rgTerms);
        rbTermsYes = (RadioButton) rootView.findViewById(R.id.rbTermsYes);
        rbTermsNo = (RadioButton) rootView.findViewById(R.id.rbTermsNo);

        txtCustomerName = (EditText) rootView.findViewById(R.id.txtCustomer);
        canvasCustomerSignature = (SignaturePad) rootView.findViewById(R.id.canvasCustomerSignature);
        txtCustomerSignatureDate = (EditText) rootView.findViewById(R.id.txtCustomerSignatureDate);
        btnClearCustomer = (Button) rootView.findViewById(R.id.btnClearCustomer);
        btnCustomerSignatureDateSet = (ImageView) rootView.findViewById(R.id.btnCustomerSignatureDateSet);

        txtEngineerName = (EditText) rootView.findViewById(R.id.txtEngineer);
        // Defaults to the selected user's full name; populateSavedData overwrites it when a saved
        // engineer_Name exists.
        txtEngineerName.setText(Shared.Data.selectedUser.getFullname());
        btnClearEngineer = (Button) rootView.findViewById(R.id.btnClearEngineer);
        canvasEngineerSignature = (SignaturePad) rootView.findViewById(R.id.canvasEngineerSignature);
        txtEngineerSignatureDate = (EditText) rootView.findViewById(R.id.txtEngineerSignatureDate);
        btnEngineerSignatureDateSet = (ImageView) rootView.findViewById(R.id.btnEngineerSignatureDateSet);

        txtSiteHours = (EditText) rootView.findViewById(R.id.txtSiteHours);
        txtTravelHours = (EditText) rootView.findViewById(R.id.txtTravelHours);
        txtMileage = (EditText) rootView.findViewById(R.id.txtMileage);
        txtCallOut = (EditText) rootView.findViewById(R.id.txtCallOut);
        txtTotalHours = (EditText) rootView.findViewById(R.id.txtTotalHours);

        btnInspectedDate = (ImageView) rootView.findViewById(R.id.btnInspectedDate);
        txtInspectedDate = (TextView) rootView.findViewById(R.id.txtInspectedDate);

        btnPictures = (Button) rootView.findViewById(R.id.btnPictures);
        img1 = (ImageView) rootView.findViewById(R.id.img1);
        img2 = (ImageView) rootView.findViewById(R.id.img2);
        img3 = (ImageView) rootView.findViewById(R.id.img3);
        img4 = (ImageView) rootView.findViewById(R.id.img4);
        img5 = (ImageView) rootView.findViewById(R.id.img5);

        txtPic1 = (TextView) rootView.findViewById(R.id.txtPic1);
        txtPic2 = (TextView) rootView.findViewById(R.id.txtPic2);
        txtPic3 = (TextView) rootView.findViewById(R.id.txtPic3);
        txtPic4 = (TextView) rootView.findViewById(R.id.txtPic4);
        txtPic5 = (TextView) rootView.findViewById(R.id.txtPic5);
        txtPic1.setVisibility(View.GONE);
        txtPic2.setVisibility(View.GONE);
        txtPic3.setVisibility(View.GONE);
        txtPic4.setVisibility(View.GONE);
        txtPic5.setVisibility(View.GONE);
    }

    private void setupEvents() {
        btnViewTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows the terms; nothing is read back, so the user still has to tick
                // rbTermsYes for Finish to pass.
                Intent intent = new Intent(getActivity().getApplicationContext(), WorksheetTermsActivity.class);
                startActivity(intent);
            }
        });

        // The two buttons are kept mutually exclusive by these listeners: checking one unchecks
        // the other, while unchecking does nothing, so both can end up unchecked.
        rbTermsNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (rbTermsNo.isChecked()) rbTermsYes.setChecked(false);
            }
        });

        rbTermsYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (rbTermsYes.isChecked()) rbTermsNo.setChecked(false);
            }
        });

        btnClearCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canvasCustomerSignature.clear();
            }
        });

        btnClearEngineer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canvasEngineerSignature.clear();
            }
        });

        btnCustomerSignatureDateSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is seeded through the "date" argument with the field's current
                // dd/MM/yyyy text, or today's date when the field is empty.
                DialogFragment fragment = new DatePickerFragment();
                ((DatePickerFragment) fragment).SetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker months are zero-based, so month index 0 becomes Joda month 1.
                        // Picking day 5 of month index 2 gives the text "05/03/" followed by the
                        // year.
                        DateTime date = new DateTime(year, month + 1, day, 0, 0);
                        String dateFormatted = date.toString("dd/MM/yyyy");
                        txtCustomerSignatureDate.setText(dateFormatted);
                    }
                });
                Bundle args = new Bundle();
                String date = txtCustomerSignatureDate.getText().toString();
                args.putString("date", date.isEmpty() ? DateTime.now().toString("dd/MM/yyyy") : date);
                fragment.setArguments(args);
                fragment.show(getFragmentManager(), "datePicker");
            }
        });

        btnEngineerSignatureDateSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the customer date above, but the picked date goes to the engineer
                // signature field.
                DialogFragment fragment = new DatePickerFragment();
                ((DatePickerFragment) fragment).SetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        DateTime date = new DateTime(year, month + 1, day, 0, 0);
                        String dateFormatted = date.toString("dd/MM/yyyy");
                        txtEngineerSignatureDate.setText(dateFormatted);
                    }
                });
                Bundle args = new Bundle();
                String date = txtEngineerSignatureDate.getText().toString();
                args.putString("date", date.isEmpty() ? DateTime.now().toString("dd/MM/yyyy") : date);
                fragment.setArguments(args);
                fragment.show(getFragmentManager(), "datePicker");
            }
        });

        // One watcher is shared by the site-hours and travel-hours fields, so editing either field
        // recomputes txtTotalHours.
        TextWatcher hoursWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Skips the sum while either field is empty or holds only dots, so partial input
                // such as "." never reaches parseDouble.
                if (txtSiteHours.getText().toString().replace(".", "").isEmpty() || txtTravelHours.getText().toString().replace(".", "").isEmpty())
                    return;
                Double siteHours = Double.parseDouble(txtSiteHours.getText().toString());
                Double travelHours = Double.parseDouble(txtTravelHours.getText().toString());
                Double totalHours = siteHours + travelHours;
                // Double.toString always includes a decimal part: site "2" plus travel "1.5"
                // writes "3.5", and "2" plus "1" writes "3.0". Any hand edit to the total is
                // overwritten on the next change.
                txtTotalHours.setText(totalHours.toString());
            }
        };
        txtSiteHours.addTextChangedListener(hoursWatcher);
        txtTravelHours.addTextChangedListener(hoursWatcher);

        btnInspectedDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the inspected date that saveWorksheet turns into completed_At; an empty
                // field means today there.
                DialogFragment fragment = new DatePickerFragment();
                ((DatePickerFragment) fragment).SetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        DateTime date = new DateTime(year, month + 1, day, 0, 0);
                        String dateFormatted = date.toString("dd/MM/yyyy");
                        txtInspectedDate.setText(dateFormatted);
                    }
                });
                Bundle args = new Bundle();
                String date = txtInspectedDate.getText().toString();
                args.putString("date", date.isEmpty() ? DateTime.now().toString("dd/MM/yyyy") : date);
                fragment.setArguments(args);
                fragment.show(getFragmentManager(), "datePicker");
            }
        });

        btnPictures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target slot is chosen before the dialog opens, and the Save handler uses
                // this captured slot to decide which caption to show.
                final ImageView openImage = getOpenImageView();
                if (openImage == null) {
                    Toast.makeText(getActivity().getApplicationContext(), "You have reached the maximum number of images.", Toast.LENGTH_LONG).show();
                    return;
                }
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View popupView = inflater.inflate(R.layout.popup_picturename, null);
                alertDialog.setView(popupView)
                        .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                String fileName = txtPictureName.getText().toString();
                                // A Save with an empty name shows a toast and returns, so no
                                // caption is set and no camera is started.
                                if (fileName == null) {
                                    Toast.makeText(getActivity().getApplicationContext(), "Please enter a filename", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                if (fileName.equals("")) {
                                    Toast.makeText(getActivity().getApplicationContext(), "Please enter a filename", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // The suffix check ignores case: "pump" becomes "pump.jpg", while
                                // "Pump.JPG" is kept as it is.
                                if (!fileName.toLowerCase().endsWith(".jpg")) {
                                    fileName += ".jpg";
                                }
                                // Writes the normalised name back so the caption and the camera
                                // call below both read the name with its extension.
                                txtPictureName.setText(fileName);

                                if (openImage.getId() == R.id.img1) {
                                    txtPic1.setText(txtPictureName.getText().toString());
                                    txtPic1.setVisibility(View.VISIBLE);
                                }
                                if (openImage.getId() == R.id.img2) {
                                    txtPic2.setText(txtPictureName.getText().toString());
                                    txtPic2.setVisibility(View.VISIBLE);
                                }
                                if (openImage.getId() == R.id.img3) {
                                    txtPic3.setText(txtPictureName.getText().toString());
                                    txtPic3.setVisibility(View.VISIBLE);
                                }
                                if (openImage.getId() == R.id.img4) {
                                    txtPic4.setText(txtPictureName.getText().toString());
                                    txtPic4.setVisibility(View.VISIBLE);
                                }
                                if (openImage.getId() == R.id.img5) {
                                    txtPic5.setText(txtPictureName.getText().toString());
                                    txtPic5.setVisibility(View.VISIBLE);
                                }
                                // API 21 and later use the in-app CameraActivity with the name as
                                // an extra. Older devices use the system capture intent, writing
                                // to a file created by createImageFile.
                                if (Build.VERSION.SDK_INT >= 21)
                                    StartCameraV2(txtPictureName.getText().toString());
                                else
                                    TakePicture(txtPictureName.getText().toString());
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                // Assigned after the builder is configured but before show, so the Save handler
                // finds the popup's own field when it runs.
                txtPictureName = (EditText) popupView.findViewById(R.id.txtPictureName);
                alertDialog.create();
                alertDialog.show();

            }
        });

        // Tapping a slot image asks whether to remove its picture; each of the five slots is wired
        // the same way.
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeImage(img1);
            }
        });

        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeImage(img2);
            }
        });

        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeImage(img3);
            }
        });

        img4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeImage(img4);
            }
        });

        img5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeImage(img5);
            }
        });
    }

    /**
     * The result comes back to onActivityResult with REQUEST_IMAGE_CAPTURE_V2, and the saved
     * file's path is read from the "uri" extra.
     */
    private void StartCameraV2(String pictureName) {
        Intent i = new Intent(getContext(), CameraActivity.class);
        i.putExtra("pictureName", pictureName);
        startActivityForResult(i, REQUEST_IMAGE_CAPTURE_V2);
    }

    /**
     * Checks for a free slot again, then creates the target file, which also records
     * mCurrentPhotoPath, and asks the camera app to write into it through EXTRA_OUTPUT.
     */
    private void TakePicture(String pictureName) {
        if (getOpenImageView() == null) {
            Toast.makeText(getActivity().getApplicationContext(), "You have reached the maximum number of images.", Toast.LENGTH_LONG).show();
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // When file creation throws, the message is toasted and photoFile stays null, so
                // no camera is launched.
                photoFile = setUpPhotoFile(pictureName);
            } catch (Exception e) {
                Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    private void populateSavedData() {
        // The parsers below cover the date shapes stored by this code and others, such as
        // "yyyy/MM/dd" from SaveData and "yyyy/MM/dd HH:mm:ss"-like values.
        DateTimeParser parser1 = DateTimeFormat.forPattern("dd/MM/yyyy").getParser();
        DateTimeParser parser2 = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss").getParser();
        DateTimeParser parser3 = DateTimeFormat.forPattern("yyyy/MM/dd").getParser();
        DateTimeParser parser4 = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss").getParser();
        // The '+01:00' part is a quoted literal, so this pattern matches only text ending in
        // exactly that suffix.
        DateTimeParser parser5 = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'+01:00'").getParser();
        DateTimeParser parser6 = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").getParser();
        // The formatter is built with a null printer, so it can only parse. It accepts text
        // matching any of the six patterns.
        DateTimeFormatter formatter = new DateTimeFormatterBuilder().append(null, new DateTimeParser[]{parser1, parser2, parser3, parser4, parser5, parser6}).toFormatter();

        // A saved false unchecks rbTermsYes but does not check rbTermsNo, so neither button
        // appears selected.
        if (Shared.Data.Worksheet.terms_Accepted != null)
            rbTermsYes.setChecked(Shared.Data.Worksheet.terms_Accepted);

        if (Shared.Data.Worksheet.customer_Name != null)
            txtCustomerName.setText(Shared.Data.Worksheet.customer_Name);

        // Signatures are kept as Base64 strings, produced by Utility.ImageToBase64 in SaveData,
        // and are decoded back into the pad here.
        if (Shared.Data.Worksheet.customer_Signature != null)
            canvasCustomerSignature.setSignatureBitmap(Utility.Base64ToImage(Shared.Data.Worksheet.customer_Signature));

        if (Shared.Data.Worksheet.customer_Signature_Date != null) {
            // Whatever pattern the saved date used, it is shown as dd/MM/yyyy, which is the only
            // format SaveData and saveWorksheet parse back.
            DateTime date = formatter.parseDateTime(Shared.Data.Worksheet.customer_Signature_Date);
            txtCustomerSignatureDate.setText(date.toString("dd/MM/yyyy"));
        }

        if (Shared.Data.Worksheet.engineer_Name != null)
            txtEngineerName.setText(Shared.Data.Worksheet.engineer_Name);

        if (Shared.Data.Worksheet.engineer_Signature != null)
            canvasEngineerSignature.setSignatureBitmap(Utility.Base64ToImage(Shared.Data.Worksheet.engineer_Signature));

        if (Shared.Data.Worksheet.engineer_Signature_Date != null) {
            DateTime date = formatter.parseDateTime(Shared.Data.Worksheet.engineer_Signature_Date);
            txtEngineerSignatureDate.setText(date.toString("dd/MM/yyyy"));
        }

        // Setting site and travel hours here fires hoursWatcher and recomputes the total. The
        // saved total_Hours is set afterwards, so it wins.
        if (Shared.Data.Worksheet.site_Hours != null)
            txtSiteHours.setText(Shared.Data.Worksheet.site_Hours);

        if (Shared.Data.Worksheet.travel_Hours != null)
            txtTravelHours.setText(Shared.Data.Worksheet.travel_Hours);

        if (Shared.Data.Worksheet.mileage != null)
            txtMileage.setText(Shared.Data.Worksheet.mileage);

        if (Shared.Data.Worksheet.call_Out != null)
            txtCallOut.setText(Shared.Data.Worksheet.call_Out);

        if (Shared.Data.Worksheet.total_Hours != null)
            txtTotalHours.setText(Shared.Data.Worksheet.total_Hours);

        if (Shared.Data.Worksheet.images != null) {
            // Saved images fill slots by list position, so index 0 goes to img1. Entries past the
            // fifth match no case and are dropped.
            for (int i = 0; i < Shared.Data.Worksheet.images.size(); i++) {
                Worksheet_Image worksheetImage = Shared.Data.Worksheet.images.get(i);
                switch (i) {
                    case 0:
                        byte[] decodedString1 = Base64.decode(worksheetImage.image, Base64.DEFAULT);
                        Bitmap bitmap1 = BitmapFactory.decodeByteArray(decodedString1, 0, decodedString1.length);
                        // Tags these as "image1" to "image5", marking the slot occupied.
                        // removeImage builds a file path from this tag.
                        img1.setTag(R.string.imageTagData, "image1");
                        img1.setImageBitmap(bitmap1);
                        img1Timestamp = worksheetImage.image_Taken_At;
                        break;
                    case 1:
                        byte[] decodedString2 = Base64.decode(worksheetImage.image, Base64.DEFAULT);
                        Bitmap bitmap2 = BitmapFactory.decodeByteArray(decodedString2, 0, decodedString2.length);
                        img2.setTag(R.string.imageTagData, "image2");
                        img2.setImageBitmap(bitmap2);
                        img2Timestamp = worksheetImage.image_Taken_At;
                        break;
                    case 2:
                        byte[] decodedString3 = Base64.decode(worksheetImage.image, Base64.DEFAULT);
                        Bitmap bitmap3 = BitmapFactory.decodeByteArray(decodedString3, 0, decodedString3.length);
                        img3.setTag(R.string.imageTagData, "image3");
                        img3.setImageBitmap(bitmap3);
                        img3Timestamp = worksheetImage.image_Taken_At;
                        break;
                    case 3:
                        byte[] decodedString4 = Base64.decode(worksheetImage.image, Base64.DEFAULT);
                        Bitmap bitmap4 = BitmapFactory.decodeByteArray(decodedString4, 0, decodedString4.length);
                        img4.setTag(R.string.imageTagData, "image4");
                        img4.setImageBitmap(bitmap4);
                        img4Timestamp = worksheetImage.image_Taken_At;
                        break;
                    case 4:
                        byte[] decodedString5 = Base64.decode(worksheetImage.image, Base64.DEFAULT);
                        Bitmap bitmap5 = BitmapFactory.decodeByteArray(decodedString5, 0, decodedString5.length);
                        img5.setTag(R.string.imageTagData, "image5");
                        img5.setImageBitmap(bitmap5);
                        img5Timestamp = worksheetImage.image_Taken_At;
                        break;
                }
            }
        }
    }

    @Override
    public boolean Finish() {
        // Checks run in a fixed order, and only the first failure is toasted. The inspected date
        // is not checked because saveWorksheet defaults it to today.
        if (rbTermsYes.isChecked() == false) {
            Toast.makeText(getActivity().getApplicationContext(), "Please confirm you have read the terms and conditions", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (txtCustomerName.getText().toString().isEmpty()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter a customer name", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (canvasCustomerSignature.isEmpty()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please record a customer signature", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (txtCustomerSignatureDate.getText().toString().isEmpty()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please select a date for the customer signature", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (txtEngineerName.getText().toString().isEmpty()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter an engineer name", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (canvasEngineerSignature.isEmpty()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please record an engineer signature", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (txtEngineerSignatureDate.getText().toString().isEmpty()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please select a date for the engineer signature", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (txtSiteHours.getText().toString().isEmpty()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter the total number of hours spent on site", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (txtTravelHours.getText().toString().isEmpty()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter the total number of hours spent travelling", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (txtMileage.getText().toString().isEmpty()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter the total mileage", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (txtCallOut.getText().toString().isEmpty()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter the total time spent on call out", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (txtTotalHours.getText().toString().isEmpty()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter the total hours", Toast.LENGTH_SHORT).show();
            return false;
        }

        // The task constructor shows the saving dialog, so it must be created on the UI thread.
        // Finish returns true while the save is still running in the background.
        SaveWorksheetTask task = new SaveWorksheetTask();
        task.execute(null, null, null);

        return true;
    }

    /**
     * Stores the current view state in Shared.Data.Worksheet without validation, so it can keep
     * incomplete input. Dates are stored as yyyy/MM/dd, and empty signature pads store null.
     */
    @Override
    public boolean SaveData() {
        Shared.Data.Worksheet.terms_Accepted = rbTermsYes.isChecked();

        Shared.Data.Worksheet.customer_Name = txtCustomerName.getText().toString();
        Shared.Data.Worksheet.customer_Signature = canvasCustomerSignature.isEmpty() ? null : Utility.ImageToBase64(canvasCustomerSignature.getSignatureBitmap());
        // An empty date field stores today's date, so reopening the step shows today rather than a
        // blank field.
        if (txtCustomerSignatureDate.getText().toString().isEmpty())
            Shared.Data.Worksheet.customer_Signature_Date = DateTime.now().toString("yyyy/MM/dd");
        else
            Shared.Data.Worksheet.customer_Signature_Date = DateTime.parse(txtCustomerSignatureDate.getText().toString(), DateTimeFormat.forPattern("dd/MM/yyyy")).toString("yyyy/MM/dd");

        Shared.Data.Worksheet.engineer_Name = txtEngineerName.getText().toString();
        Shared.Data.Worksheet.engineer_Signature = canvasEngineerSignature.isEmpty() ? null : Utility.ImageToBase64(canvasEngineerSignature.getSignatureBitmap());
        if (txtEngineerSignatureDate.getText().toString().isEmpty())
            Shared.Data.Worksheet.engineer_Signature_Date = DateTime.now().toString("yyyy/MM/dd");
        else
            Shared.Data.Worksheet.engineer_Signature_Date = DateTime.parse(txtEngineerSignatureDate.getText().toString(), DateTimeFormat.forPattern("dd/MM/yyyy")).toString("yyyy/MM/dd");

        Shared.Data.Worksheet.site_Hours = txtSiteHours.getText().toString();
        Shared.Data.Worksheet.travel_Hours = txtTravelHours.getText().toString();
        Shared.Data.Worksheet.mileage = txtMileage.getText().toString();
        Shared.Data.Worksheet.call_Out = txtCallOut.getText().toString();
        Shared.Data.Worksheet.total_Hours = txtTotalHours.getText().toString();

        // Images are re-encoded from the displayed bitmaps, not read from disk, so each save
        // compresses them to JPEG again.
        Shared.Data.Worksheet.images = getImages();

        return true;
    }

    /**
     * Runs on the AsyncTask background thread. It merges this step's view values with earlier-step
     * fields held in Shared.Data.Worksheet into a new Worksheet. Returns false if the insert does
     * not yield a positive id or the inspection update fails.
     */
    private Boolean saveWorksheet() {
        Worksheet worksheet = new Worksheet();
        worksheet.location_Inspection_Id = Shared.Data.selectedJob.location_Inspection_Id;

        String inspectedDate = txtInspectedDate.getText().toString();
        if (inspectedDate == null || inspectedDate.isEmpty())
            inspectedDate = DateTime.now().toString("dd/MM/yyyy");
        // completed_At takes the inspected date with the time part that Utility.parseDateTime
        // produces, formatted as yyyy/MM/dd HH:mm:ss.
        worksheet.completed_At = Utility.parseDateTime(inspectedDate).toString("yyyy/MM/dd HH:mm:ss");
        worksheet.tablet_User_Id = Shared.Data.selectedUser.id;
        worksheet.order_Num = Shared.Data.Worksheet.order_Num;
        worksheet.description_Work = Shared.Data.Worksheet.description_Work;
        worksheet.return_To_Service = Shared.Data.Worksheet.return_To_Service;
        worksheet.notes = Shared.Data.Worksheet.notes;

        worksheet.customer_Name = txtCustomerName.getText().toString();
        // Finish has already ensured both pads are signed and both date fields are non-empty, so
        // these dd/MM/yyyy parses have text to work on.
        worksheet.customer_Signature = Utility.ImageToBase64(canvasCustomerSignature.getSignatureBitmap());
        worksheet.customer_Signature_Date = DateTime.parse(txtCustomerSignatureDate.getText().toString(), DateTimeFormat.forPattern("dd/MM/yyyy")).toString("yyyy/MM/dd");

        worksheet.engineer_Name = txtEngineerName.getText().toString();
        worksheet.engineer_Signature = Utility.ImageToBase64(canvasEngineerSignature.getSignatureBitmap());
        worksheet.engineer_Signature_Date = DateTime.parse(txtEngineerSignatureDate.getText().toString(), DateTimeFormat.forPattern("dd/MM/yyyy")).toString("yyyy/MM/dd");
        worksheet.terms_Accepted = rbTermsYes.isChecked();
        worksheet.site_Hours = txtSiteHours.getText().toString();
        worksheet.travel_Hours = txtTravelHours.getText().toString();
        worksheet.mileage = txtMileage.getText().toString();
        worksheet.call_Out = txtCallOut.getText().toString();
        worksheet.total_Hours = txtTotalHours.getText().toString();

        worksheet.rams_Id = Shared.Data.selectedJob.current_Rams_Id;

        worksheet.New_Worksheet_Parts = Shared.Data.Worksheet.NewPartList;

        // Only parts that already have an id become Worksheet_Inspection_Part links carrying that
        // id and the quantity.
        for (int i = 0; i < Shared.Data.Worksheet.PartList.size(); i++) {
            Worksheet_Inspection_Part worksheet_inspection_part = new Worksheet_Inspection_Part();
            Worksheet_Part part = Shared.Data.Worksheet.PartList.get(i);
            if (part.id == null) continue; // a new part, sent in New_Worksheet_Parts
            worksheet_inspection_part.worksheet_Part_Id = part.id;
            worksheet_inspection_part.quantity = part.quantity;
            worksheet.Worksheet_Inspection_Parts.add(worksheet_inspection_part);
        }

        worksheet.Worksheet_Images = getImages();

        // The id returned by add decides success; a value of zero or less sends the method
        // straight to return false.
        Long newId = Shared.db.DB_Worksheets.add(Shared.db.getWritableDatabase(), worksheet, true);
        if (newId > 0) {
            // The inspection is stamped with the current time, not the inspected date used for
            // completed_At.
            Location_Inspection location_inspection = Shared.db.DB_Location_Inspection.getById(Shared.Data.selectedJob.location_Inspection_Id);
            location_inspection.completed = true;
            location_inspection.completed_At = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
            location_inspection.completed_Worksheet = true;
            if (!Shared.db.DB_Location_Inspection.update(Shared.db.getWritableDatabase(), location_inspection, true))
                return false;
            // After a successful save, drops the entry keyed by this job's location_Inspection_Id
            // from the "Worksheet" preferences.
            getActivity().getSharedPreferences("Worksheet", Context.MODE_PRIVATE).edit().remove(Shared.Data.selectedJob.location_Inspection_Id).apply();
        } else return false;
        return true;
    }

    /**
     * After confirmation, clears the slot's bitmap, deletes the file named by its tag under
     * Shared.ImagesURLCurrent and clears the tag. getOpenImageView then offers this slot again,
     * and getImages skips it because it has no bitmap.
     */
    private void removeImage(final ImageView img) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Remove Picture")
                .setMessage("Would you like to remove this picture?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        img.setImageBitmap(null);
                        File fdelete = new File(Shared.ImagesURLCurrent + img.getTag(R.string.imageTagData));
                        fdelete.delete();
                        img.setTag(R.string.imageTagData, null);
                        if (img == img1) img1Timestamp = "";
                        if (img == img2) img2Timestamp = "";
                        if (img == img3) img3Timestamp = "";
                        if (img == img4) img4Timestamp = "";
                        if (img == img5) img5Timestamp = "";
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
    }

    /**
     * Returns the first untagged slot in order 1 to 5, or null when all five are tagged. With
     * slots 1, 2 and 4 filled, it returns img3.
     */
    public ImageView getOpenImageView() {
        if (img1.getTag(R.string.imageTagData) == null)
            return img1;
        if (img2.getTag(R.string.imageTagData) == null)
            return img2;
        if (img3.getTag(R.string.imageTagData) == null)
            return img3;
        if (img4.getTag(R.string.imageTagData) == null)
            return img4;
        if (img5.getTag(R.string.imageTagData) == null)
            return img5;
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Boolean hasPhoto = false;
        if (requestCode == REQUEST_IMAGE_CAPTURE || requestCode == REQUEST_IMAGE_CAPTURE_V2) {
            if (resultCode == getActivity().RESULT_OK) {
                try {
                    if (requestCode == REQUEST_IMAGE_CAPTURE_V2)
                        mCurrentPhotoPath = data.getStringExtra("uri");
                    if (mCurrentPhotoPath != null) {
                        hasPhoto = true;
                        Bitmap bitmap = Utility.resizeBitmap(mCurrentPhotoPath, 1024, 768);
                        bitmap = Utility.resizeImage(bitmap, 1024);

                        File photoFile = new File(mCurrentPhotoPath);
                        // The bitmap is already in memory, so the original file can be removed
                        // before the stream writes the smaller copy.
                        if (photoFile.exists()) photoFile.delete();

                        FileOutputStream out = new FileOutputStream(mCurrentPhotoPath);

                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                        out.close();

                        setPic(mCurrentPhotoPath);
                        // Clearing the path here keeps the cleanup below from deleting the file
                        // that was just stored.
                        mCurrentPhotoPath = null;
                    }
                } catch (Exception ex) {
                    Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
        // On a cancelled or failed system-camera capture, the empty file made by createImageFile
        // is still recorded, so it is removed here.
        if (!hasPhoto && mCurrentPhotoPath != null)
            new File(mCurrentPhotoPath).delete();
    }

    private void setPic(String photoPath) {
        ImageView imageView = getOpenImageView();
        // Get the dimensions of the View
        int targetW = imageView.getWidth();
        int targetH = imageView.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, bmOptions);

        bmOptions.inJustDecodeBounds = false;
        bmOptions.inPurgeable = true;

        // Stamps the first untagged slot, using the same order as getOpenImageView, so the
        // timestamp lands on the slot this method fills.
        if (img1.getTag(R.string.imageTagData) == null)
            img1Timestamp = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
        else if (img2.getTag(R.string.imageTagData) == null)
            img2Timestamp = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
        else if (img3.getTag(R.string.imageTagData) == null)
            img3Timestamp = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
        else if (img4.getTag(R.string.imageTagData) == null)
            img4Timestamp = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
        else if (img5.getTag(R.string.imageTagData) == null)
            img5Timestamp = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");

        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, bmOptions);
        File file = new File(photoPath);
        imageView.setImageBitmap(bitmap);
        // Tagging with the file name marks the slot occupied and lets removeImage delete this file
        // later.
        imageView.setTag(R.string.imageTagData, file.getName());
    }

    private File setUpPhotoFile(String pictureName) throws IOException {
        File f = createImageFile(pictureName);
        // Recording the path is what lets onActivityResult find the photo, since the system
        // camera's result is read from here.
        mCurrentPhotoPath = f.getAbsolutePath();

        return f;
    }

    /**
     * Uses pictureName, or when it is empty the equipment serial number plus ddMMyy and a 12-hour
     * hhmmss time. Then '+' becomes a space, every non-alphanumeric character is stripped and
     * ".jpg" is appended, so "pump 1.jpg" becomes "pump1jpg.jpg".
     */
    private File createImageFile(String pictureName) throws IOException {
        String day = DateTime.now().toString("dd");
        String month = DateTime.now().toString("MM");
        String year = DateTime.now().toString("yy");
        String hour = DateTime.now().toString("hh");
        String minute = DateTime.now().toString("mm");
        String second = DateTime.now().toString("ss");

        String fileName = "";
        if (pictureName.isEmpty()) {
            fileName = Shared.Data.selectedEquip.serial_Num;
            fileName += " ";
            fileName += day + month + year + hour + minute + second;
        } else {
            fileName = pictureName;
        }

        fileName = fileName.replace('+', ' ');
        fileName = fileName.replaceAll("[^a-zA-Z0-9]", "");
        fileName += ".jpg";
        File folder = new File(Shared.ImagesURLCurrent);
        // mkdirs makes any missing image folders. createNewFile creates an empty file, or leaves a
        // file of the same name as it is.
        folder.mkdirs();
        File image = new File(folder + "/" + fileName);
        image.createNewFile();
        return image;
    }

    /**
     * Builds the list in slot order and skips empty slots. Each entry is a JPEG at quality 50,
     * Base64-encoded with line breaks and paired with its slot's timestamp. Gaps close up: with
     * slot 2 empty, slot 3's picture lands at index 1 and is restored into img2 by
     * populateSavedData.
     */
    private ArrayList<Worksheet_Image> getImages() {
        ArrayList<Worksheet_Image> images = new ArrayList<>();

        BitmapDrawable image1 = (BitmapDrawable) img1.getDrawable();
        if (image1 != null) {
            if (image1.getBitmap() != null) {
                Bitmap bitmap = image1.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                byte[] byteArray = stream.toByteArray();
                Worksheet_Image worksheetImage = new Worksheet_Image();
                worksheetImage.image = Base64.encodeToString(byteArray, Base64.DEFAULT);
                worksheetImage.image_Taken_At = img1Timestamp;
                images.add(worksheetImage);
            }
        }

        BitmapDrawable image2 = (BitmapDrawable) img2.getDrawable();
        if (image2 != null) {
            if (image2.getBitmap() != null) {
                Bitmap bitmap = image2.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                byte[] byteArray = stream.toByteArray();
                Worksheet_Image worksheetImage = new Worksheet_Image();
                worksheetImage.image = Base64.encodeToString(byteArray, Base64.DEFAULT);
                worksheetImage.image_Taken_At = img2Timestamp;
                images.add(worksheetImage);
            }
        }

        BitmapDrawable image3 = (BitmapDrawable) img3.getDrawable();
        if (image3 != null) {
            if (image3.getBitmap() != null) {
                Bitmap bitmap = image3.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                byte[] byteArray = stream.toByteArray();
                Worksheet_Image worksheetImage = new Worksheet_Image();
                worksheetImage.image = Base64.encodeToString(byteArray, Base64.DEFAULT);
                worksheetImage.image_Taken_At = img3Timestamp;
                images.add(worksheetImage);
            }
        }

        BitmapDrawable image4 = (BitmapDrawable) img4.getDrawable();
        if (image4 != null) {
            if (image4.getBitmap() != null) {
                Bitmap bitmap = image4.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                byte[] byteArray = stream.toByteArray();
                Worksheet_Image worksheetImage = new Worksheet_Image();
                worksheetImage.image = Base64.encodeToString(byteArray, Base64.DEFAULT);
                worksheetImage.image_Taken_At = img4Timestamp;
                images.add(worksheetImage);
            }
        }

        BitmapDrawable image5 = (BitmapDrawable) img5.getDrawable();
        if (image5 != null) {
            if (image5.getBitmap() != null) {
                Bitmap bitmap = image5.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                byte[] byteArray = stream.toByteArray();
                Worksheet_Image worksheetImage = new Worksheet_Image();
                worksheetImage.image = Base64.encodeToString(byteArray, Base64.DEFAULT);
                worksheetImage.image_Taken_At = img5Timestamp;
                images.add(worksheetImage);
            }
        }
        return images;
    }

    /**
     * Shows a non-cancellable "SAVING" popup while saveWorksheet runs off the UI thread. On
     * success it returns to SelectJobActivity with CLEAR_TOP and finishes the host activity; on
     * failure it toasts and leaves the form open.
     */
    class SaveWorksheetTask extends AsyncTask<Void, Boolean, Boolean> {
        Dialog popupDialog;

        public SaveWorksheetTask() {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.popup_update, null);
            TextView txtMessage = (TextView) layout.findViewById(R.id.txtMessage);
            txtMessage.setText("SAVING");
            dialogBuilder.setView(layout);
            dialogBuilder.create();
            popupDialog = dialogBuilder.show();
            // Blocks back-press and outside taps so the dialog stays up until onPostExecute
            // dismisses it.
            popupDialog.setCancelable(false);
            popupDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return saveWorksheet();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            popupDialog.dismiss();
            if (success) {
                Toast.makeText(getContext(), "Successfully saved worksheet.", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getContext(), SelectJobActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
            } else {
                Toast.makeText(getContext(), "Error saving worksheet.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
