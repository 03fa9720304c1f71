/*
 * Runs the last step of a training inspection. The screen collects a return-to-service yes/no
 * choice, engineer, operator and manager names with signature pads, additional comments, a
 * next-training period of 3, 6, 12 or 24 months, an inspected date and up to three photos.
 * onCreateView finds the views, attaches listeners and then restores values held in
 * Shared.Data.Training, which the SaveData override writes back. Finish checks the required inputs
 * and starts SaveTrainingTask. That task builds a Training_Inspection from Shared.Data.Training
 * and this screen, stores it in the local database and returns to SelectEquipmentActivity. Photos
 * go from a naming dialog to a camera activity and back through onActivityResult into the first
 * image slot whose imageTagData tag is null.
 */
package com.welsazo.advancedengineering.training;

import android.app.Activity;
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

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.SelectEquipmentActivity;
import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.helpers.CameraActivity;
import com.welsazo.advancedengineering.helpers.DatePickerFragment;
import com.welsazo.advancedengineering.helpers.Utility;
import com.welsazo.advancedengineering.helpers.ValidatedFragment;
import com.welsazo.advancedengineering.models.Training_Inspection;
import com.welsazo.advancedengineering.models.Training_Inspection_Image;
import com.welsazo.advancedengineering.models.Training_Inspection_Question;
import com.welsazo.advancedengineering.models.Training_Question;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class FragmentTrainingInspectionStep6 extends ValidatedFragment {
    View rootView;
    Button btnShowText;

    RadioGroup rbGroup;
    RadioButton rbYes, rbNo;
    EditText txtEngineer, txtOperator, txtManager;
    Button btnClearEngineer, btnClearOperator, btnClearManager;
    SignaturePad engineerSig, operatorSig, managerSig;

    EditText txtAdditionalComments;

    RadioGroup rbInspectionGroup;
    RadioButton rb3Months, rb6Months, rb12Months, rb24Months;
    ImageView btnInspectedDate;
    TextView txtInspectedDate;

    /**
     * Request code for the system camera intent. onActivityResult then reads the photo path from
     * mCurrentPhotoPath, which setUpPhotoFile set before launch.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Request code for CameraActivity. onActivityResult reads the photo path from the result extra
     * "uri" instead of mCurrentPhotoPath.
     */
    static final int REQUEST_IMAGE_CAPTURE_V2 = 2;
    Button btnPictures;
    ImageView img1, img2, img3;
    EditText txtPictureName;
    TextView txtPic1, txtPic2, txtPic3;
    /**
     * Path of the photo being captured. It is set before the camera launches and read in
     * onActivityResult, so it must survive between those two calls. It is reset to null after a
     * successful set.
     */
    String mCurrentPhotoPath;
    /**
     * Capture times in "yyyy/MM/dd HH:mm:ss" for each slot. getImages pairs them with the bitmaps,
     * and populateSavedData restores them.
     */
    String img1Timestamp, img2Timestamp, img3Timestamp;

    public FragmentTrainingInspectionStep6() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_training_inspection_step6, container, false);

        // setupControls must run before setupEvents and populateSavedData, because both use the
        // view fields it fills.
        setupControls();
        setupEvents();

        // Restoring comes after the listeners are attached, so checking a saved radio button also
        // runs the handlers that uncheck its siblings.
        populateSavedData();

        return rootView;
    }

    private void setupControls() {
        btnShowText = (Button) rootView.findViewById(R.id.btnShowText);

        rbGroup = (RadioGroup) rootView.findViewById(R.id.rbGroup);
        rbYes = (RadioButton) rootView.findViewById(R.id.rbYes);
        rbNo = (RadioButton) rootView.findViewById(R.id.rbNo);

        txtEngineer = (EditText) rootView.findViewById(R.id.txtEngineer);
        // The engineer name is always filled from the selected user. populateSavedData does not
        // restore engineer_Name, so this value stands each time the view is built.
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

        rbInspectionGroup = (RadioGroup) rootView.findViewById(R.id.rbInspectionGroup);
        rb3Months = (RadioButton) rootView.findViewById(R.id.rb3Months);
        rb6Months = (RadioButton) rootView.findViewById(R.id.rb6Months);
        rb12Months = (RadioButton) rootView.findViewById(R.id.rb12Months);
        rb24Months = (RadioButton) rootView.findViewById(R.id.rb24Months);


        btnPictures = (Button) rootView.findViewById(R.id.btnPictures);
        img1 = (ImageView) rootView.findViewById(R.id.img1);
        img2 = (ImageView) rootView.findViewById(R.id.img2);
        img3 = (ImageView) rootView.findViewById(R.id.img3);
        txtPic1 = (TextView) rootView.findViewById(R.id.txtPic1);
        txtPic2 = (TextView) rootView.findViewById(R.id.txtPic2);
        txtPic3 = (TextView) rootView.findViewById(R.id.txtPic3);
        // Captions stay hidden until a photo name is saved for that slot.
        txtPic1.setVisibility(View.GONE);
        txtPic2.setVisibility(View.GONE);
        txtPic3.setVisibility(View.GONE);

        btnInspectedDate = (ImageView) rootView.findViewById(R.id.btnInspectedDate);
        txtInspectedDate = (TextView) rootView.findViewById(R.id.txtInspectedDate);
    }

    private void setupEvents() {
        btnShowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadTextPopup();
            }
        });

        btnInspectedDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is set before the dialog is shown. Picking a date writes it back to
                // txtInspectedDate as dd/MM/yyyy.
                DialogFragment newFragment = new DatePickerFragment();
                ((DatePickerFragment) newFragment).SetListener(new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // DatePicker months run from 0 while Joda months run from 1. Picking March
                        // gives month 2, and 2 + 1 builds a Joda month of 3.
                        DateTime dt = new DateTime(year, month + 1, day, 0, 0);
                        String dateString = dt.toString("dd/MM/yyyy");
                        txtInspectedDate.setText(dateString);
                    }
                });

                Bundle args = new Bundle();
                String value = txtInspectedDate.getText().toString();
                // With no date picked yet, today's date is passed in the same dd/MM/yyyy form that
                // onDateSet writes.
                if (value.isEmpty())
                    value = DateTime.now().toString("dd/MM/yyyy");
                // The current value goes to DatePickerFragment under the key "date".
                args.putString("date", value);
                newFragment.setArguments(args);

                newFragment.show(getFragmentManager(), "datePicker");
            }
        });

        // Yes and No are kept exclusive by hand. When one becomes checked, the other is cleared.
        // That clearing fires the other's listener, but its isChecked is then false, so the calls
        // do not loop.
        rbYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (rbYes.isChecked()) {
                    rbNo.setChecked(false);
                }
            }
        });

        rbNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (rbNo.isChecked()) {
                    rbYes.setChecked(false);
                }
            }
        });

        btnClearEngineer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                engineerSig.clear();
            }
        });

        btnClearOperator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                operatorSig.clear();
            }
        });

        btnClearManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                managerSig.clear();
            }
        });

        // The four period buttons follow the same exclusivity pattern. Their order matches the
        // stored index 0 to 3 used by populateSavedData and SaveData.
        rb3Months.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (rb3Months.isChecked()) {
                    rb6Months.setChecked(false);
                    rb12Months.setChecked(false);
                    rb24Months.setChecked(false);
                }
            }
        });

        rb6Months.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (rb6Months.isChecked()) {
                    rb3Months.setChecked(false);
                    rb12Months.setChecked(false);
                    rb24Months.setChecked(false);
                }
            }
        });

        rb12Months.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (rb12Months.isChecked()) {
                    rb3Months.setChecked(false);
                    rb6Months.setChecked(false);
                    rb24Months.setChecked(false);
                }
            }
        });

        rb24Months.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (rb24Months.isChecked()) {
                    rb3Months.setChecked(false);
                    rb6Months.setChecked(false);
                    rb12Months.setChecked(false);
                }
            }
        });

        btnPictures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slot is chosen when the dialog opens and is captured in curImg, which
                // decides which caption gets the name. setPic later finds the slot again with
                // getOpenImageView.
                final ImageView curImg = getOpenImageView();
                if (curImg == null) {
                    Toast.makeText(getActivity().getApplicationContext(), "You have reached the maximum number of images.", Toast.LENGTH_LONG).show();
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                View view = layoutInflater.inflate(R.layout.popup_picturename, null);

                // The Save handler reads txtPictureName at click time. The field is assigned
                // below, before the dialog is shown, so it is set by then.
                builder.setView(view).setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String fName = txtPictureName.getText().toString();
                        if (fName == null) {
                            Toast.makeText(getActivity().getApplicationContext(), "Please enter a filename", Toast.LENGTH_LONG).show();
                            return;
                        } else if (fName.equals("")) {
                            Toast.makeText(getActivity().getApplicationContext(), "Please enter a filename", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            // Adds ".jpg" unless the name already ends with it in any case. "Pump"
                            // becomes "Pump.jpg"; "a.JPG" stays as it is.
                            if (!fName.toLowerCase().endsWith(".jpg")) {
                                fName += ".jpg";
                            }

                            txtPictureName.setText(fName);
                        }

                        // Shows the entered name under the slot that will receive the photo.
                        if (curImg.getId() == R.id.img1) {
                            txtPic1.setText(txtPictureName.getText().toString());
                            txtPic1.setVisibility(View.VISIBLE);
                        }
                        if (curImg.getId() == R.id.img2) {
                            txtPic2.setText(txtPictureName.getText().toString());
                            txtPic2.setVisibility(View.VISIBLE);
                        }
                        if (curImg.getId() == R.id.img3) {
                            txtPic3.setText(txtPictureName.getText().toString());
                            txtPic3.setVisibility(View.VISIBLE);
                        }

                        // API 21 and above go through CameraActivity with request code 2. Older
                        // devices use the system camera intent with a prepared output file.
                        if (Build.VERSION.SDK_INT >= 21)
                            StartCameraV2(txtPictureName.getText().toString());
                        else
                            TakePicture(txtPictureName.getText().toString());
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });

                txtPictureName = (EditText) view.findViewById(R.id.txtPictureName);
                builder.create();
                builder.show();
            }
        });

        // Tapping a photo asks whether to remove it. The slot's timestamp is reset only when the
        // answer is Yes.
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
    }

    private void populateSavedData() {
        // Each saved field is applied only when non-null, so values not saved yet leave the
        // defaults. A saved false sets rbYes unchecked and leaves rbNo unchanged.
        if (Shared.Data.Training.return_To_Service != null) {
            rbYes.setChecked(Shared.Data.Training.return_To_Service);
        }
        // Signatures are stored as base64 strings and turned back into bitmaps through
        // Utility.Base64ToImage.
        if (Shared.Data.Training.engineer_Signature != null) {
            engineerSig.setSignatureBitmap(Utility.Base64ToImage(Shared.Data.Training.engineer_Signature));
        }
        if (Shared.Data.Training.operator_Name != null) {
            txtOperator.setText(Shared.Data.Training.operator_Name);
        }
        if (Shared.Data.Training.operator_Signature != null) {
            operatorSig.setSignatureBitmap(Utility.Base64ToImage(Shared.Data.Training.operator_Signature));
        }
        if (Shared.Data.Training.manager_Name != null) {
            txtManager.setText(Shared.Data.Training.manager_Name);
        }
        if (Shared.Data.Training.manager_Signature != null) {
            managerSig.setSignatureBitmap(Utility.Base64ToImage(Shared.Data.Training.manager_Signature));
        }
        // Index 0 to 3 maps to 3, 6, 12 and 24 months. Any other value leaves no period checked.
        if (Shared.Data.Training.next_Training_Period != null) {
            if (Shared.Data.Training.next_Training_Period == 0) rb3Months.setChecked(true);
            else if (Shared.Data.Training.next_Training_Period == 1) rb6Months.setChecked(true);
            else if (Shared.Data.Training.next_Training_Period == 2) rb12Months.setChecked(true);
            else if (Shared.Data.Training.next_Training_Period == 3) rb24Months.setChecked(true);
        }
        if (Shared.Data.Training.additional_Comments != null) {
            txtAdditionalComments.setText(Shared.Data.Training.additional_Comments);
        }
        // Only the first three stored images are restored, one per slot in list order. Later
        // entries are ignored.
        if (Shared.Data.Training.images != null) {
            for (int i = 0; i < Shared.Data.Training.images.size(); i++) {
                Training_Inspection_Image ti = Shared.Data.Training.images.get(i);
                if (i == 0) {
                    byte[] decodedString = Base64.decode(ti.image, Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    // A non-null tag marks the slot as taken for getOpenImageView. removeImage
                    // uses it as a file name under Shared.ImagesURLCurrent.
                    img1.setTag(R.string.imageTagData, "image1");
                    img1.setImageBitmap(decodedByte);
                    img1Timestamp = ti.image_Taken_At;
                } else if (i == 1) {
                    byte[] decodedString = Base64.decode(ti.image, Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    img2.setTag(R.string.imageTagData, "image2");
                    img2.setImageBitmap(decodedByte);
                    img2Timestamp = ti.image_Taken_At;
                } else if (i == 2) {
                    byte[] decodedString = Base64.decode(ti.image, Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    img3.setTag(R.string.imageTagData, "image3");
                    img3.setImageBitmap(decodedByte);
                    img3Timestamp = ti.image_Taken_At;
                }
            }
        }
    }

    /**
     * CameraActivity receives the chosen name as "pictureName". It reports the saved file's path
     * back as the "uri" extra in onActivityResult.
     */
    private void StartCameraV2(String fileName) {
        Intent takePictureIntent = new Intent(this.getContext(), CameraActivity.class);
        takePictureIntent.putExtra("pictureName", fileName);
        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE_V2);
    }

    private void TakePicture(String fileName) {
        // Checks again that a free slot exists before creating a file.
        if (getOpenImageView() == null) {
            Toast.makeText(getActivity().getApplicationContext(), "You have reached the maximum number of images.", Toast.LENGTH_LONG).show();
            return;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no installed app handles image capture. In that case
        // nothing happens and no file is created.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                // setUpPhotoFile creates an empty file and records its path in mCurrentPhotoPath.
                // A failure is shown as a toast and leaves photoFile null, so the camera is not
                // started.
                photoFile = setUpPhotoFile(fileName);
            } catch (Exception ex) {
                Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }
            if (photoFile != null) {
                // EXTRA_OUTPUT tells the camera app to write the full image to this file instead
                // of returning a thumbnail.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }


    /**
     * Checks run in screen order, and the first missing item shows a toast and returns false. The
     * inspected date is not checked, because saveInspection falls back to today. The method
     * returns true as soon as the save task starts, before the save completes.
     */
    @Override
    public boolean Finish() {
        if (!rbYes.isChecked() && !rbNo.isChecked()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please select whether the machine can be returned to service", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (engineerSig.isEmpty()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please record an engineer signature", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (txtOperator.getText().toString().isEmpty()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please record the operator's name", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (operatorSig.isEmpty()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please record an operator signature", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (txtManager.getText().toString().isEmpty()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please record the manager's name", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (managerSig.isEmpty()) {
            Toast.makeText(getActivity().getApplicationContext(), "Please record a manager signature", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!(rb3Months.isChecked() || rb6Months.isChecked() || rb12Months.isChecked() || rb24Months.isChecked())) {
            Toast.makeText(getActivity().getApplicationContext(), "Please select a period of training", Toast.LENGTH_SHORT).show();
            return false;
        }

        // The three null arguments are not read by doInBackground.
        new SaveTrainingTask().execute(null, null, null);

        return true;
    }

    /**
     * Runs saveInspection off the UI thread behind a modal "SAVING" popup. The popup is created in
     * the constructor so it is visible before execute starts the background work.
     */
    class SaveTrainingTask extends AsyncTask<Void, Boolean, Boolean> {
        Dialog popupDialog;

        public SaveTrainingTask() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.popup_update, null);

            TextView message = (TextView) view.findViewById(R.id.txtMessage);
            message.setText("SAVING");
            builder.setView(view);
            builder.create();
            popupDialog = builder.show();
            // With both settings off, neither back nor outside taps can close the popup. Only
            // onPostExecute dismisses it.
            popupDialog.setCancelable(false);
            popupDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return saveInspection();
        }

        /**
         * On the UI thread this closes the popup. On success it returns to SelectEquipmentActivity
         * with FLAG_ACTIVITY_CLEAR_TOP and finishes the host activity, so the wizard is not left
         * on the back stack.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            popupDialog.dismiss();

            if (result) {
                Toast.makeText(getContext(), "Successfully saved training.", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getContext(), SelectEquipmentActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
            } else {
                Toast.makeText(getContext(), "Error saving training.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Copies this screen's inputs into Shared.Data.Training, which populateSavedData reads back
     * when the view is built again.
     */
    @Override
    public boolean SaveData() {
        Shared.Data.Training.return_To_Service = rbYes.isChecked();
        Shared.Data.Training.engineer_Name = txtEngineer.getText().toString();
        // Each signed pad's bitmap is stored as a base64 string through Utility.ImageToBase64.
        // populateSavedData reverses this with Utility.Base64ToImage.
        Shared.Data.Training.engineer_Signature = engineerSig.isEmpty() ? null : Utility.ImageToBase64(engineerSig.getSignatureBitmap());
        Shared.Data.Training.operator_Name = txtOperator.getText().toString();
        Shared.Data.Training.operator_Signature = operatorSig.isEmpty() ? null : Utility.ImageToBase64(operatorSig.getSignatureBitmap());
        Shared.Data.Training.manager_Name = txtManager.getText().toString();
        Shared.Data.Training.manager_Signature = managerSig.isEmpty() ? null : Utility.ImageToBase64(managerSig.getSignatureBitmap());
        // When no period is checked, next_Training_Period keeps its previous value.
        if (rb3Months.isChecked()) Shared.Data.Training.next_Training_Period = 0;
        else if (rb6Months.isChecked()) Shared.Data.Training.next_Training_Period = 1;
        else if (rb12Months.isChecked()) Shared.Data.Training.next_Training_Period = 2;
        else if (rb24Months.isChecked()) Shared.Data.Training.next_Training_Period = 3;
        Shared.Data.Training.additional_Comments = txtAdditionalComments.getText().toString();

        // The images are re-encoded from what is shown now, so removed photos drop out and
        // remaining photos move up. See getImages.
        Shared.Data.Training.images = getImages();

        return true;
    }

    /**
     * Builds the full inspection record. It takes the ids from the selected equipment and job,
     * most fields from Shared.Data.Training, and this step's values straight from the views. It
     * returns true only when the database insert reports a positive result and the follow-up
     * bookkeeping has run.
     */
    private Boolean saveInspection() {
        Training_Inspection inspection = new Training_Inspection();
        inspection.equipment_Id = Shared.Data.selectedEquip.equipment_Id;
        inspection.location_Inspection_Id = Shared.Data.selectedJob.location_Inspection_Id;

        // An empty inspected date falls back to today in dd/MM/yyyy, the same form the date picker
        // writes.
        String inspectDate = txtInspectedDate.getText().toString();
        if (inspectDate == null || inspectDate.isEmpty())
            inspectDate = DateTime.now().toString("dd/MM/yyyy");

        DateTime nextDate = Utility.parseDateTime(inspectDate);
        // Both dates are stored as "yyyy/MM/dd HH:mm:ss". Picked dates are built at midnight.
        inspection.inspected_At = Utility.parseDateTime(inspectDate).toString("yyyy/MM/dd HH:mm:ss");
        inspection.tablet_User_Id = Shared.Data.selectedUser.id;

        // The next inspection date is the inspected date plus the chosen number of months. Joda's
        // plusMonths moves the day back to the last valid day. For example, the 31st plus 3
        // months, landing in a 30-day month, gives the 30th.
        if (rb3Months.isChecked()) {
            nextDate = nextDate.plusMonths(3);
            inspection.next_Inspection_Date = new DateTime(nextDate).toString("yyyy/MM/dd HH:mm:ss");
        } else if (rb6Months.isChecked()) {
            nextDate = nextDate.plusMonths(6);
            inspection.next_Inspection_Date = new DateTime(nextDate).toString("yyyy/MM/dd HH:mm:ss");
        } else if (rb12Months.isChecked()) {
            nextDate = nextDate.plusMonths(12);
            inspection.next_Inspection_Date = new DateTime(nextDate).toString("yyyy/MM/dd HH:mm:ss");
        } else if (rb24Months.isChecked()) {
            nextDate = nextDate.plusMonths(24);
            inspection.next_Inspection_Date = new DateTime(nextDate).toString("yyyy/MM/dd HH:mm:ss");
        }

        inspection.voltage = Shared.Data.Training.voltage;
        inspection.hz_Voltage = Shared.Data.Training.hz_Voltage;
        inspection.kg_Voltage = Shared.Data.Training.kg_Voltage;
        inspection.pn_Voltage = Shared.Data.Training.pn_Voltage;
        inspection.description = Shared.Data.Training.description;

        inspection.engineer_Name = Shared.Data.Training.engineer_Name;
        inspection.contact_Num = Shared.Data.Training.contact_Num;
        inspection.emergency_Contact = Shared.Data.Training.emergency_Contact;
        inspection.site_First_Aid = Shared.Data.Training.site_First_Aid;
        inspection.location = Shared.Data.Training.location;
        inspection.order_Num = Shared.Data.Training.order_Num;
        inspection.site_Induction = Shared.Data.Training.site_Induction;
        inspection.barriers = Shared.Data.Training.barriers;
        inspection.machine_Hours = Shared.Data.Training.machine_Hours;

        inspection.rams = Shared.Data.Training.RAMS;
        inspection.sop = Shared.Data.Training.SOP;
        inspection.ptw = Shared.Data.Training.PTW;
        inspection.ap = Shared.Data.Training.AP;
        inspection.map = Shared.Data.Training.MAP;
        inspection.hvp = Shared.Data.Training.HVP;
        inspection.lwp = Shared.Data.Training.LWP;
        inspection.hwp = Shared.Data.Training.HWP;
        inspection.whp = Shared.Data.Training.WHP;
        inspection.mewp = Shared.Data.Training.MEWP;

        inspection.ppe = Shared.Data.Training.PPE;
        inspection.sip = Shared.Data.Training.SIP;
        inspection.tag = Shared.Data.Training.TAG;
        inspection.customer_Name = Shared.Data.Training.customer_Name;
        inspection.customer_Signature = Shared.Data.Training.customer_Signature;
        // customer_Signature_Date must be held as dd/MM/yyyy. It is rewritten as yyyy/MM/dd, and
        // text in any other form makes Joda throw here.
        inspection.customer_Signature_Date = DateTime.parse(Shared.Data.Training.customer_Signature_Date, DateTimeFormat.forPattern("dd/MM/yyyy")).toString("yyyy/MM/dd");
        inspection.training_Period = Shared.Data.Training.training_Period;

        // This step's answers are read from the views again rather than from Shared.Data.Training,
        // so they match what is on screen even if SaveData was not called.
        inspection.return_To_Service = rbYes.isChecked();
        inspection.engineer_Signature = Utility.ImageToBase64(engineerSig.getSignatureBitmap());
        inspection.operator_Name = txtOperator.getText().toString();
        inspection.operator_Signature = Utility.ImageToBase64(operatorSig.getSignatureBitmap());
        inspection.manager_Name = txtManager.getText().toString();
        inspection.manager_Signature = Utility.ImageToBase64(managerSig.getSignatureBitmap());
        inspection.additional_Comments = txtAdditionalComments.getText().toString();
        inspection.rams_Id = Shared.Data.selectedJob.current_Rams_Id;

        // Questions are copied field by field from group 1 and then group 2, keeping their list
        // order.
        for (Training_Question tq : Shared.Data.Training.Group1Questions) {
            Training_Inspection_Question tiq = new Training_Inspection_Question();
            tiq.position = tq.position;
            tiq.number = tq.number;
            tiq.question = tq.question;
            tiq.title = tq.title;
            tiq.response = tq.response;
            tiq.comments = tq.comments;
            tiq.group = tq.group;
            inspection.Training_Inspection_Questions.add(tiq);
        }

        for (Training_Question tq : Shared.Data.Training.Group2Questions) {
            Training_Inspection_Question tiq = new Training_Inspection_Question();
            tiq.position = tq.position;
            tiq.number = tq.number;
            tiq.question = tq.question;
            tiq.title = tq.title;
            tiq.response = tq.response;
            tiq.comments = tq.comments;
            tiq.group = tq.group;
            inspection.Training_Inspection_Questions.add(tiq);
        }

        // Same encoding as SaveData: each shown bitmap becomes a base64 JPEG paired with its slot
        // timestamp.
        inspection.Training_Inspection_Images = getImages();

        // A result above zero counts as stored. Only then is the equipment's training marked
        // complete for this job.
        if (Shared.db.DB_Training_Inspections.add(Shared.db.getWritableDatabase(), inspection, true) > 0) {
            Shared.db.DB_Location_Inspection_Equip.markTrainingCompleted(Shared.Data.selectedJob.location_Inspection_Id, Shared.Data.selectedEquip.equipment_Id);

            // Removes the key for this equipment from the "Training" preferences once the record
            // is stored.
            SharedPreferences prefs = getActivity().getSharedPreferences("Training", Context.MODE_PRIVATE);
            prefs.edit().remove(Shared.Data.selectedEquip.equipment_Id).apply();
            return true;
        }

        return false;
    }

    /**
     * Asks for confirmation before clearing a slot. "No" does nothing.
     */
    private void removeImage(final ImageView img) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Remove Picture")
                .setMessage("Would you like to remove this picture?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Clearing the bitmap makes getDrawable return null, so getImages skips
                        // this slot.
                        img.setImageBitmap(null);
                        // The tag is a file name inside Shared.ImagesURLCurrent: the real name for
                        // photos taken here, or "image1" to "image3" for restored ones. A missing
                        // file makes delete return false without throwing.
                        File f = new File(Shared.ImagesURLCurrent + img.getTag(R.string.imageTagData));
                        f.delete();
                        // A null tag marks the slot as free again for getOpenImageView.
                        img.setTag(R.string.imageTagData, null);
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
     * Returns the first free slot in the order img1, img2, img3, judged only by a null
     * imageTagData tag. It returns null when all three are taken. The Save dialog, TakePicture and
     * setPic all rely on this order.
     */
    public ImageView getOpenImageView() {
        if (img1.getTag(R.string.imageTagData) == null)
            return img1;
        else if (img2.getTag(R.string.imageTagData) == null)
            return img2;
        else if (img3.getTag(R.string.imageTagData) == null)
            return img3;
        else
            return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Boolean saveSuccess = false;
        // Both camera paths end here. Other request codes only reach the cleanup at the end.
        if ((requestCode == REQUEST_IMAGE_CAPTURE || requestCode == REQUEST_IMAGE_CAPTURE_V2)) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // CameraActivity reports its path in the result. The system camera wrote to
                    // the path stored before launch.
                    if (requestCode == REQUEST_IMAGE_CAPTURE_V2) {
                        mCurrentPhotoPath = data.getStringExtra("uri");
                    }

                    // saveSuccess is set before processing. Once a path is known, an exception
                    // later in the block shows a toast but does not trigger the file delete below.
                    if (mCurrentPhotoPath != null) {
                        saveSuccess = true;

                        // Utility.resizeBitmap loads the file reduced toward 1024 by 768.
                        // Utility.resizeImage then scales its longer side to 1024, keeping its proportions.
                        Bitmap newBitmap = Utility.resizeBitmap(mCurrentPhotoPath, 1024, 768);
                        newBitmap = Utility.resizeImage(newBitmap, 1024);

                        // The original full-size file is removed first, and the smaller image is
                        // written under the same path.
                        File oldFile = new File(mCurrentPhotoPath);
                        if (oldFile.exists())
                            oldFile.delete();
                        // The image is rewritten as a JPEG at quality 50 in place of the original
                        // capture.
                        FileOutputStream fOut = new FileOutputStream(mCurrentPhotoPath);
                        newBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
                        fOut.close();

                        // setPic reads back the file just written. The path is cleared afterwards,
                        // so the cleanup below leaves the new photo alone.
                        setPic(mCurrentPhotoPath);
                        mCurrentPhotoPath = null;
                    }
                } catch (Exception ex) {
                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }

        // A cancelled or failed system-camera capture still has the empty file made by
        // createImageFile. That file is deleted here.
        if (!saveSuccess && mCurrentPhotoPath != null)
            new File(mCurrentPhotoPath).delete();
    }

    /**
     * Loads the saved photo into the first free slot and records its capture time. Timestamps use
     * the same slot order as getOpenImageView, so the time lands in the slot that shows the
     * bitmap.
     */
    private void setPic(String currentPhotoPath) {
        ImageView curImg = getOpenImageView();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills the size fields of bmOptions and
        // returns no bitmap.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

        // Decode the image file into a Bitmap
        bmOptions.inJustDecodeBounds = false;
        // The second decode below, with inJustDecodeBounds now false, returns the real bitmap.
        bmOptions.inPurgeable = true;

        if (img1.getTag(R.string.imageTagData) == null) {
            img1Timestamp = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
        } else if (img2.getTag(R.string.imageTagData) == null) {
            img2Timestamp = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
        } else if (img3.getTag(R.string.imageTagData) == null) {
            img3Timestamp = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
        }

        Bitmap bitmap = BitmapFactory.decodeFile(currentPhotoPath, bmOptions);
        File imgFile = new File(currentPhotoPath);

        curImg.setImageBitmap(bitmap);
        // Setting the tag to the file name marks the slot as taken and lets removeImage find the
        // file to delete.
        curImg.setTag(R.string.imageTagData, imgFile.getName());
    }

    /**
     * Records the new file's path in mCurrentPhotoPath so onActivityResult can find it after the
     * system camera returns.
     */
    private File setUpPhotoFile(String pictureName) throws IOException {
        File f = createImageFile(pictureName);
        mCurrentPhotoPath = f.getAbsolutePath();

        return f;
    }

    /**
     * Creates an empty JPEG file in Shared.ImagesURLCurrent and creates the folder first if
     * needed. A file that already exists is reused, because createNewFile leaves it in place.
     */
    private File createImageFile(String pictureName) throws IOException {
        String day = DateTime.now().toString("dd");
        String mon = DateTime.now().toString("MM");
        String yrs = DateTime.now().toString("yy");
        String hrs = DateTime.now().toString("hh");
        String min = DateTime.now().toString("mm");
        String sec = DateTime.now().toString("ss");

        // An empty name falls back to the equipment serial number followed by day, month,
        // two-digit year, 12-hour hour, minute and second.
        String fileName = pictureName.isEmpty() ? Shared.Data.selectedEquip.serial_Num + " " + day + mon + yrs + hrs + min + sec : pictureName;
        fileName = fileName.replace('+', ' ');
        // Every character that is not an ASCII letter or digit is removed, including spaces from
        // the line above and the dot of an extension. "Pump.jpg" becomes "Pumpjpg", and the next
        // line turns it into "Pumpjpg.jpg".
        fileName = fileName.replaceAll("[^a-zA-Z0-9]", "");
        fileName += ".jpg";

        // mkdirs creates any missing parent folders and returns false when the folder already
        // exists.
        File storageDir = new File(Shared.ImagesURLCurrent);
        storageDir.mkdirs();

        File f = new File(storageDir + "/" + fileName);
        f.createNewFile();

        return f;
    }

    /**
     * Builds the image list from the shown bitmaps in slot order, skipping empty slots. If img1
     * was removed but img2 holds a photo, that photo becomes list entry 0 and is restored into
     * img1 next time.
     */
    private ArrayList<Training_Inspection_Image> getImages() {
        ArrayList<Training_Inspection_Image> images = new ArrayList<Training_Inspection_Image>();
        // The cast assumes each slot's drawable came from setImageBitmap. A slot cleared with a
        // null bitmap has a null drawable and is skipped.
        BitmapDrawable drawable1 = (BitmapDrawable) img1.getDrawable();
        if (drawable1 != null && drawable1.getBitmap() != null) {
            Bitmap bitmap = drawable1.getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encodes the displayed bitmap at JPEG quality 50, no matter how the file on disk
            // was saved.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            byte[] imageBytes = baos.toByteArray();
            Training_Inspection_Image image = new Training_Inspection_Image();
            // Base64.DEFAULT wraps the output with line breaks. populateSavedData decodes it with
            // the same flag.
            image.image = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            image.image_Taken_At = img1Timestamp;
            images.add(image);
        }
        BitmapDrawable drawable2 = (BitmapDrawable) img2.getDrawable();
        if (drawable2 != null && drawable2.getBitmap() != null) {
            Bitmap bitmap = drawable2.getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            byte[] imageBytes = baos.toByteArray();
            Training_Inspection_Image image = new Training_Inspection_Image();
            image.image = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            image.image_Taken_At = img2Timestamp;
            images.add(image);
        }
        BitmapDrawable drawable3 = (BitmapDrawable) img3.getDrawable();
        if (drawable3 != null && drawable3.getBitmap() != null) {
            Bitmap bitmap = drawable3.getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            byte[] imageBytes = baos.toByteArray();
            Training_Inspection_Image image = new Training_Inspection_Image();
            image.image = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            image.image_Taken_At = img3Timestamp;
            images.add(image);
        }

        return images;
    }

    /**
     * Shows the step's information popup, which cannot be closed by back or outside taps. Only its
     * Close button dismisses it.
     */
    private void loadTextPopup() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.popup_training_step6, null);
        builder.setView(view);
        builder.create();

        Button btnClose = (Button) view.findViewById(R.id.btnClose);

        // The Dialog returned by show is the one holding the view, so the Close handler cancels
        // that instance.
        final Dialog dialog = builder.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }
}
