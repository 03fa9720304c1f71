/*
 * Presents one page of an equipment inspection form, where the user enters identification and
 * particulars text, a safe-for-use answer, an inspection date and up to ten named photographs,
 * then stores everything as one Inspection row. Each photo goes through a naming popup and then a
 * camera activity: CameraActivity on Lollipop and later, the system capture intent before that.
 * onActivityResult then shrinks and rewrites the file, and setPic places it in the first empty
 * image slot. Whether a slot is taken is recorded only in each ImageView's imageTagData tag, which
 * getOpenImageView, setPic and RemoveImage read or change; each slot's label and timestamp fields
 * must follow the same slot. SaveData checks the safe-for-use choice and starts
 * SaveInspectionTask, whose background step builds the record from the widgets and the shared
 * Shared.Data state, writes it through MySQLHelper and marks the job item done.
 */
package com.welsazo.advancedengineering.rote;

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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.welsazo.advancedengineering.MySQLHelper;
import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.SelectEquipmentActivity;
import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.helpers.CameraActivity;
import com.welsazo.advancedengineering.helpers.DatePickerFragment;
import com.welsazo.advancedengineering.helpers.Utility;
import com.welsazo.advancedengineering.helpers.ValidatedFragment;
import com.welsazo.advancedengineering.models.Inspection;
import com.welsazo.advancedengineering.models.Inspection_Image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class FragmentRoteInspectionStep3 extends ValidatedFragment {
    /**
     * Inflated layout root. setupControls looks up every widget from it, so it must be set before
     * that call.
     */
    View rootView;
    EditText txtParticulars;
    EditText txtIdentification;
    RadioButton rbSafeNo;
    RadioButton rbSafeYes;
    RadioGroup rbGroupSafeForUse;
    /**
     * The img, txtPic and imgTimestamp fields form ten parallel slots: slot N's picture, its
     * visible name label and its capture time. Code always matches them by view id, never by an
     * index.
     */
    ImageView img1;
    ImageView img2;
    ImageView img3;
    ImageView img4;
    ImageView img5;
    ImageView img6;
    ImageView img7;
    ImageView img8;
    ImageView img9;
    ImageView img10;
    TextView txtPic1;
    TextView txtPic2;
    TextView txtPic3;
    TextView txtPic4;
    TextView txtPic5;
    TextView txtPic6;
    TextView txtPic7;
    TextView txtPic8;
    TextView txtPic9;
    TextView txtPic10;
    ImageView btnInspectedDate;
    TextView txtInspectedDate;
    Button btnPictures;
    /**
     * Name field inside the picture-name popup, not this fragment's layout. It is reassigned each
     * time the popup is built and read by that popup's Save handler.
     */
    EditText txtPictureName;
    /**
     * Capture time of slot N's photo in yyyy/MM/dd HH:mm:ss. setPic sets it, RemoveImage resets it
     * to an empty string, and getImages copies it into the matching Inspection_Image.
     */
    String img1Timestamp;
    String img2Timestamp;
    String img3Timestamp;
    String img4Timestamp;
    String img5Timestamp;
    String img6Timestamp;
    String img7Timestamp;
    String img8Timestamp;
    String img9Timestamp;
    String img10Timestamp;
    /**
     * The request codes tell onActivityResult which capture route ran. Code 1 is the system camera
     * intent, whose output path was chosen here. Code 2 is CameraActivity, which returns the path
     * itself.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int REQUEST_IMAGE_CAPTURE_V2 = 2;
    /**
     * Absolute path of the photo being captured, set by setUpPhotoFile or from the CameraActivity
     * result and read by onActivityResult and setPic. It is set back to null once the image is
     * stored, so the cleanup step does not delete it.
     */
    String mCurrentPhotoPath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds a VM policy with no detections enabled and installs it for the whole process,
        // replacing whatever VM policy was active before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Controls are looked up before listeners are attached because setupEvents uses the fields
        // that setupControls fills.
        rootView = inflater.inflate(R.layout.fragment_rote_inspection_step3, container, false);
        setupControls();
        setupEvents();
        return rootView;
    }

    private void setupControls() {
        rbSafeNo = (RadioButton)rootView.findViewById(R.id.rbSafeNo);
        rbSafeYes = (RadioButton)rootView.findViewById(R.id.rbSafeYes);
        rbGroupSafeForUse = (RadioGroup)rootView.findViewById(R.id.rbSafeForUse);
        txtParticulars = (EditText)rootView.findViewById(R.id.txtParticulars);
        txtIdentification = (EditText)rootView.findViewById(R.id.txtIdentification);
        btnPictures = (Button)rootView.findViewById(R.id.btnPictures);
        img1 = (ImageView) rootView.findViewById(R.id.img1);
        img2 = (ImageView) rootView.findViewById(R.id.img2);
        img3 = (ImageView) rootView.findViewById(R.id.img3);
        img4 = (ImageView) rootView.findViewById(R.id.img4);
        img5 = (ImageView) rootView.findViewById(R.id.img5);
        img6 = (ImageView) rootView.findViewById(R.id.img6);
        img7 = (ImageView) rootView.findViewById(R.id.img7);
        img8 = (ImageView) rootView.findViewById(R.id.img8);
        img9 = (ImageView) rootView.findViewById(R.id.img9);
        img10 = (ImageView) rootView.findViewById(R.id.img10);
        txtPic1 = (TextView)rootView.findViewById(R.id.txtPic1);
        txtPic2 = (TextView)rootView.findViewById(R.id.txtPic2);
        txtPic3 = (TextView)rootView.findViewById(R.id.txtPic3);
        txtPic4 = (TextView)rootView.findViewById(R.id.txtPic4);
        txtPic5 = (TextView)rootView.findViewById(R.id.txtPic5);
        txtPic6 = (TextView)rootView.findViewById(R.id.txtPic6);
        txtPic7 = (TextView)rootView.findViewById(R.id.txtPic7);
        txtPic8 = (TextView)rootView.findViewById(R.id.txtPic8);
        txtPic9 = (TextView)rootView.findViewById(R.id.txtPic9);
        txtPic10 = (TextView)rootView.findViewById(R.id.txtPic10);
        // Every name label starts hidden. The naming popup's Save button shows the label for the
        // slot being filled, and RemoveImage hides it again.
        txtPic1.setVisibility(View.GONE);
        txtPic2.setVisibility(View.GONE);
        txtPic3.setVisibility(View.GONE);
        txtPic4.setVisibility(View.GONE);
        txtPic5.setVisibility(View.GONE);
        txtPic6.setVisibility(View.GONE);
        txtPic7.setVisibility(View.GONE);
        txtPic8.setVisibility(View.GONE);
        txtPic9.setVisibility(View.GONE);
        txtPic10.setVisibility(View.GONE);
        btnInspectedDate = (ImageView)rootView.findViewById(R.id.btnInspectedDate);
        txtInspectedDate = (TextView)rootView.findViewById(R.id.txtInspectedDate);
    }

    private void setupEvents() {
        // Checking either answer clears the other, so at most one is set. The cleared button's
        // listener then finds its own button unchecked and does nothing, so the two never loop.
        // SaveData rejects the state where neither is checked.
        rbSafeNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rbSafeNo.isChecked())
                    rbSafeYes.setChecked(false);
            }
        });
        rbSafeYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rbSafeYes.isChecked())
                    rbSafeNo.setChecked(false);
            }
        });
        btnInspectedDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.SetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months start at 0 and Joda months at 1. Picking the first
                        // month gives monthOfYear 0, so DateTime receives 1, and the fifth day
                        // reads as 05/01/yyyy. The time is fixed at midnight.
                        String newDate = new DateTime(year,monthOfYear + 1,dayOfMonth,0,0).toString("dd/MM/yyyy");
                        txtInspectedDate.setText(newDate);
                    }
                });
                Bundle bundle = new Bundle();
                // The picker opens on the date already shown, or on today when the field is empty,
                // passed in the same dd/MM/yyyy form that onDateSet writes.
                String existingDate = txtInspectedDate.getText().toString();
                if (existingDate.isEmpty())
                    existingDate = DateTime.now().toString("dd/MM/yyyy");
                bundle.putString("date",existingDate);
                newFragment.setArguments(bundle);
                newFragment.show(getFragmentManager(), "datePicker");
            }
        });
        btnPictures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The free slot is found before a name is asked for, so when all ten pictures are
                // present the popup never opens. The slot found here is captured for the Save
                // handler below.
                ImageView iv = getOpenImageView();
                if (iv == null) {
                    Toast.makeText(getActivity().getApplicationContext(), "You have reached the maximum number of images.", Toast.LENGTH_LONG).show();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                final View popupView = inflater.inflate(R.layout.popup_picturename, null);
                builder.setView(popupView)
                        // Add action buttons
                        .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                String imageName = txtPictureName.getText().toString();
                                if (imageName == null) {
                                    Toast.makeText(getActivity().getApplicationContext(), "Please enter a filename", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // A blank name is refused with a toast, and the popup closes
                                // without starting the camera.
                                if (imageName.equals("")) {
                                    Toast.makeText(getActivity().getApplicationContext(), "Please enter a filename", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // The .jpg suffix is matched case-insensitively: photo becomes
                                // photo.jpg, while A.JPG stays as typed. The normalised name is
                                // written back to the field so every later read sees the same
                                // text.
                                if (!imageName.toLowerCase().endsWith(".jpg"))
                                    imageName += ".jpg";
                                txtPictureName.setText(imageName);

                                //  set txtPic## with txtPictureName
                                if (iv.getId() == R.id.img1) {
                                    txtPic1.setText(txtPictureName.getText().toString());
                                    txtPic1.setVisibility(View.VISIBLE);
                                }
                                if (iv.getId() == R.id.img2) {
                                    txtPic2.setText(txtPictureName.getText().toString());
                                    txtPic2.setVisibility(View.VISIBLE);
                                }
                                if (iv.getId() == R.id.img3) {
                                    txtPic3.setText(txtPictureName.getText().toString());
                                    txtPic3.setVisibility(View.VISIBLE);
                                }
                                if (iv.getId() == R.id.img4) {
                                    txtPic4.setText(txtPictureName.getText().toString());
                                    txtPic4.setVisibility(View.VISIBLE);
                                }
                                if (iv.getId() == R.id.img5) {
                                    txtPic5.setText(txtPictureName.getText().toString());
                                    txtPic5.setVisibility(View.VISIBLE);
                                }
                                if (iv.getId() == R.id.img6) {
                                    txtPic6.setText(txtPictureName.getText().toString());
                                    txtPic6.setVisibility(View.VISIBLE);
                                }
                                if (iv.getId() == R.id.img7) {
                                    txtPic7.setText(txtPictureName.getText().toString());
                                    txtPic7.setVisibility(View.VISIBLE);
                                }
                                if (iv.getId() == R.id.img8) {
                                    txtPic8.setText(txtPictureName.getText().toString());
                                    txtPic8.setVisibility(View.VISIBLE);
                                }
                                if (iv.getId() == R.id.img9) {
                                    txtPic9.setText(txtPictureName.getText().toString());
                                    txtPic9.setVisibility(View.VISIBLE);
                                }
                                if (iv.getId() == R.id.img10) {
                                    txtPic10.setText(txtPictureName.getText().toString());
                                    txtPic10.setVisibility(View.VISIBLE);
                                }
                                // Lollipop and later use the app's CameraActivity. Older versions
                                // fall back to the system capture intent, which writes into a file
                                // created here.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                    StartCameraV2(txtPictureName.getText().toString());
                                else
                                    TakePicture(txtPictureName.getText().toString());
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                // The field is bound after the listeners are declared but before the popup is
                // shown. The Save handler reads it only when pressed, so it sees this popup's
                // field.
                txtPictureName = (EditText)popupView.findViewById(R.id.txtPictureName);
                builder.create();
                builder.show();
            }
        });
        // Tapping a slot asks whether to remove its picture. Each listener passes its own
        // ImageView.
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoveImage(img1);
            }
        });
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoveImage(img2);
            }
        });
        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoveImage(img3);
            }
        });
        img4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoveImage(img4);
            }
        });
        img5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoveImage(img5);
            }
        });
        img6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoveImage(img6);
            }
        });
        img7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoveImage(img7);
            }
        });
        img8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoveImage(img8);
            }
        });
        img9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoveImage(img9);
            }
        });
        img10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoveImage(img10);
            }
        });
    }

    /**
     * Hands the chosen name to CameraActivity. On success, its result carries the stored file's
     * path in the uri extra, which onActivityResult reads as a file path.
     */
    private void StartCameraV2(String pictureName) {
        Intent intent = new Intent(getContext(), CameraActivity.class);
        intent.putExtra("pictureName", pictureName);
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE_V2);
    }

    /**
     * Re-checks for a free slot, then creates the output file through setUpPhotoFile, which also
     * records its path in mCurrentPhotoPath. It then asks the system camera to write the photo to
     * that file. If no app handles the capture intent, nothing happens; if the file cannot be
     * created, the exception message is shown and no camera starts.
     */
    private void TakePicture(String pictureName) {
        ImageView iv = getOpenImageView();
        if (iv == null) {
            Toast.makeText(getActivity().getApplicationContext(), "You have reached the maximum number of images.", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = setUpPhotoFile(pictureName);
            } catch (Exception ex) {
                Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // With EXTRA_OUTPUT set, the camera writes into the file, so onActivityResult
                // works from mCurrentPhotoPath rather than from the returned intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    @Override
    public boolean SaveData() {
        // The safe-for-use answer is the only check here. Returning false leaves the user on this
        // page.
        if (rbSafeNo.isChecked() == false && rbSafeYes.isChecked() == false) {
            Toast.makeText(getActivity().getApplicationContext(), "Please select if this item is safe for use", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The save runs asynchronously, so true means only that saving has started. Success or
        // failure is reported later by SaveInspectionTask.onPostExecute.
        new SaveInspectionTask().execute(null, null, null);
        return true;
    }

    /**
     * Asks for confirmation, then empties the slot: the shown bitmap, the file on disk, the tag
     * that marks it taken, and the slot's label and timestamp. Clearing the tag lets
     * getOpenImageView offer this slot again. For example, with slots 1 to 5 filled, removing slot
     * 3 sends the next picture to slot 3, not slot 6.
     */
    private void RemoveImage(final ImageView img) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Remove Picture")
                .setMessage("Are you sure you would like to remove this picture?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        img.setImageBitmap(null);
                        // The tag holds only the file name set by setPic, so the path is rebuilt
                        // under Shared.ImagesURLCurrent. For a slot without a picture the tag is
                        // null, and Java string joining puts the text null at the end of the path.
                        File photoFile = new File(Shared.ImagesURLCurrent + "/" + img.getTag(R.string.imageTagData));
                        photoFile.delete();
                        img.setTag(R.string.imageTagData, null);
                        // The slot is matched by view id so that only its own label and timestamp
                        // are reset.
                        if (img.getId() == R.id.img1) {
                            txtPic1.setVisibility(View.GONE);
                            txtPic1.setText("");
                            img1Timestamp = "";
                        }
                        if (img.getId() == R.id.img2) {
                            txtPic2.setVisibility(View.GONE);
                            txtPic2.setText("");
                            img2Timestamp = "";
                        }
                        if (img.getId() == R.id.img3) {
                            txtPic3.setVisibility(View.GONE);
                            txtPic3.setText("");
                            img3Timestamp = "";
                        }
                        if (img.getId() == R.id.img4) {
                            txtPic4.setVisibility(View.GONE);
                            txtPic4.setText("");
                            img4Timestamp = "";
                        }
                        if (img.getId() == R.id.img5) {
                            txtPic5.setVisibility(View.GONE);
                            txtPic5.setText("");
                            img5Timestamp = "";
                        }
                        if (img.getId() == R.id.img6) {
                            txtPic6.setVisibility(View.GONE);
                            txtPic6.setText("");
                            img6Timestamp = "";
                        }
                        if (img.getId() == R.id.img7) {
                            txtPic7.setVisibility(View.GONE);
                            txtPic7.setText("");
                            img7Timestamp = "";
                        }
                        if (img.getId() == R.id.img8) {
                            txtPic8.setVisibility(View.GONE);
                            txtPic8.setText("");
                            img8Timestamp = "";
                        }
                        if (img.getId() == R.id.img9) {
                            txtPic9.setVisibility(View.GONE);
                            txtPic9.setText("");
                            img9Timestamp = "";
                        }
                        if (img.getId() == R.id.img10) {
                            txtPic10.setVisibility(View.GONE);
                            txtPic10.setText("");
                            img10Timestamp = "";
                        }
                    }})
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {}
                }).show();
    }

    /**
     * Builds an Inspection from this page's widgets, the Shared.Data selections and the answers
     * held in Shared.Data.ROTE, then inserts it. On success it marks the job's equipment item
     * completed and drops that equipment's entry in the ROTE preferences. It runs from
     * SaveInspectionTask.doInBackground and returns the outcome that onPostExecute reports.
     */
    private Boolean saveInspection() {
        Inspection inspection = new Inspection();
        // The equipment, user and job ids come from the Shared.Data selections, which must already
        // be set when saving.
        inspection.equipment_Id = Shared.Data.selectedEquip.equipment_Id;
        DateTime parsedDate = DateTime.parse(Shared.Data.ROTE.inspected_At, DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
        // An empty date field falls back to today, in the dd/MM/yyyy form the picker writes,
        // before Utility.parseDateTime turns it into the stored yyyy/MM/dd HH:mm:ss text.
        String newInspectedDate = txtInspectedDate.getText().toString();
        if (newInspectedDate == null || newInspectedDate.isEmpty())
            newInspectedDate = DateTime.now().toString("dd/MM/yyyy");
        parsedDate = DateTime.now();
        inspection.inspected_At = Utility.parseDateTime(newInspectedDate).toString("yyyy/MM/dd HH:mm:ss");
        inspection.tablet_User_Id = Shared.Data.selectedUser.id;
        inspection.location_Inspection_Id = Shared.Data.selectedJob.location_Inspection_Id;
        inspection.missing = false;
        // Only the Yes button decides safety; SaveData has already ensured that one of the two is
        // checked.
        inspection.safe_For_Use = rbSafeYes.isChecked();
        // A safe item is due again inspection_Interval months after the inspected date. Joda
        // plusMonths keeps the day of month but falls back to the last day of a shorter month, so
        // the 31st plus six months can land on the 30th or at the end of February. An unsafe item
        // is due at once, stamped with the current date and time.
        if (inspection.safe_For_Use)
            inspection.next_Inspection_Date = new DateTime(Utility.parseDateTime(newInspectedDate).plusMonths(Shared.Data.selectedEquip.inspection_Interval)).toString("yyyy/MM/dd HH:mm:ss");
        else
            inspection.next_Inspection_Date = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
        // Intervals of 4, 6 and 12 months map to examination purposes 1, 2 and 3. Any other
        // interval leaves purpose_Of_Examination_Id at whatever value the new Inspection already
        // held.
        if (Shared.Data.selectedEquip.inspection_Interval == 4)
            inspection.purpose_Of_Examination_Id = 1;
        else if (Shared.Data.selectedEquip.inspection_Interval == 6)
            inspection.purpose_Of_Examination_Id = 2;
        else if (Shared.Data.selectedEquip.inspection_Interval == 12)
            inspection.purpose_Of_Examination_Id = 3;
        // These answers are copied unchanged from Shared.Data.ROTE. This page adds only
        // identification, particulars, date, safety and images.
        inspection.first_Examination = Shared.Data.ROTE.first_Examination;
        inspection.installed_Correctly = Shared.Data.ROTE.installed_Correctly;
        inspection.in_Accordance = Shared.Data.ROTE.in_Accordance;
        inspection.after_Occurrence = Shared.Data.ROTE.after_Occurrence;
        inspection.immediate_To_Persons = Shared.Data.ROTE.immediate_To_Persons;
        inspection.danger_To_Persons = Shared.Data.ROTE.danger_To_Persons;
        inspection.defect_Code = Shared.Data.ROTE.defect_Code;
        inspection.become_Danger_To_Persons = Shared.Data.ROTE.become_Danger_To_Persons;
        inspection.repair = Shared.Data.ROTE.repair;
        inspection.repair_Date = Shared.Data.ROTE.repair_Date;
        inspection.identification = txtIdentification.getText().toString();
        inspection.particulars = txtParticulars.getText().toString();
        inspection.colour_Id = Shared.Data.selectedJob.colour_Id;
        inspection.rams_Id = Shared.Data.selectedJob.current_Rams_Id;
        // getImages reads the bitmaps currently shown in the slots, so pictures removed through
        // RemoveImage are already absent.
        inspection.inspection_Images = getImages();

        // The insert counts as successful only for a positive row id. Any other value returns
        // false, and nothing is marked completed.
        long inspectionId = MySQLHelper.DB_Inspections.add(Shared.db.getWritableDatabase(), inspection, true);
        if (inspectionId > 0) {
            //  successful save
            MySQLHelper.DB_Location_Inspection_Equip.markCompleted(Shared.Data.selectedJob.location_Inspection_Id, Shared.Data.selectedEquip.equipment_Id);
            // The ROTE preferences are keyed by equipment id, so removing that key discards
            // whatever was stored for this item only.
            SharedPreferences rotePrefs = getActivity().getSharedPreferences("ROTE", Context.MODE_PRIVATE);
            rotePrefs.edit().remove(Shared.Data.selectedEquip.equipment_Id).apply();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the first slot, from img1 to img10, whose imageTagData tag is null, meaning no photo
     * has been placed there; returns null when all ten are filled. The naming popup, TakePicture
     * and setPic all rely on it naming the same slot. That holds because a tag is set only at the
     * end of setPic.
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
        if (img6.getTag(R.string.imageTagData) == null)
            return img6;
        if (img7.getTag(R.string.imageTagData) == null)
            return img7;
        if (img8.getTag(R.string.imageTagData) == null)
            return img8;
        if (img9.getTag(R.string.imageTagData) == null)
            return img9;
        if (img10.getTag(R.string.imageTagData) == null)
            return img10;
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Boolean imageSaved = false;
        // Results for other request codes skip straight to the cleanup check below.
        if (requestCode == REQUEST_IMAGE_CAPTURE || requestCode == REQUEST_IMAGE_CAPTURE_V2) {
            if (resultCode == getActivity().RESULT_OK) {
                try {
                    // For the CameraActivity route the path comes back in the uri extra. For the
                    // system camera, setUpPhotoFile set it before launch.
                    if (requestCode == REQUEST_IMAGE_CAPTURE_V2)
                        mCurrentPhotoPath = intent.getStringExtra("uri");
                    if (mCurrentPhotoPath != null) {
                        // The flag is set before any work, so an exception while resizing or
                        // writing still skips the cleanup below and leaves both the file and
                        // mCurrentPhotoPath in place.
                        imageSaved = true;
                        //  store the photo as a jpeg 1024 on its longer side
                        Bitmap myBitmap = Utility.resizeBitmap(mCurrentPhotoPath, 1024, 768);
                        myBitmap = Utility.resizeImage(myBitmap, 1024);
                        // The original file is deleted, and the resized bitmap is written back
                        // under the same path at JPEG quality 50, so the slot and later saves use
                        // the smaller file.
                        File tempPhotoFile = new File(mCurrentPhotoPath);
                        if (tempPhotoFile.exists()) {
                            tempPhotoFile.delete();
                        }
                        FileOutputStream out = new FileOutputStream(mCurrentPhotoPath);
                        myBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                        out.close();
                        // setPic must run while mCurrentPhotoPath still holds the path, because it
                        // decodes bounds from that field. Only afterwards is the field cleared, so
                        // the cleanup check sees no pending file.
                        setPic(mCurrentPhotoPath);
                        mCurrentPhotoPath = null;
                    }
                } catch (Exception ex) {
                    Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
        // A cancelled or failed capture that left a path behind is deleted here; an example is the
        // file that createImageFile made for the system camera.
        if (imageSaved == false && mCurrentPhotoPath != null) {
            //  delete temp image
            File photoFile = new File(mCurrentPhotoPath);
            photoFile.delete();
        }
    }

    /**
     * Shows the stored photo in the first free slot, records that slot's capture time, and marks
     * the slot taken by putting the file name in its tag. onActivityResult calls it after the file
     * has been rewritten.
     */
    private void setPic(String currentPath) {
        /* Get the size of the ImageView */
        ImageView iv = getOpenImageView();
        int targetW = iv.getWidth();
        int targetH = iv.getHeight();

        /* Get the size of the image */
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

        bmOptions.inJustDecodeBounds = false;
        bmOptions.inPurgeable = true;
        //set timestamp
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
        else if (img6.getTag(R.string.imageTagData) == null)
            img6Timestamp = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
        else if (img7.getTag(R.string.imageTagData) == null)
            img7Timestamp = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
        else if (img8.getTag(R.string.imageTagData) == null)
            img8Timestamp = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
        else if (img9.getTag(R.string.imageTagData) == null)
            img9Timestamp = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
        else if (img10.getTag(R.string.imageTagData) == null)
            img10Timestamp = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
        // No inSampleSize is set, so the whole file is decoded and the slot holds the already
        // resized image, not a thumbnail.
        Bitmap bitmap = BitmapFactory.decodeFile(currentPath, bmOptions);
        File photoFile = new File(currentPath);
        iv.setImageBitmap(bitmap);
        iv.setTag(R.string.imageTagData, photoFile.getName());        //  set file name on imageview tag for removal
    }

    /**
     * Creates the output file and remembers its absolute path in mCurrentPhotoPath, which
     * onActivityResult and its cleanup depend on. If createImageFile throws, the field keeps its
     * previous value.
     */
    private File setUpPhotoFile(String pictureName) throws IOException {
        File f = createImageFile(pictureName);
        mCurrentPhotoPath = f.getAbsolutePath();
        return f;
    }

    /**
     * Names the file from pictureName, or, when that is empty, from the equipment serial number
     * followed by day, month, two-digit year and 12-hour clock time. Every character other than an
     * ASCII letter or digit is then dropped, including the space that replaces '+', and .jpg is
     * appended. So the popup's Hook 2.jpg is stored as Hook2jpg.jpg while the slot label still
     * shows Hook 2.jpg.
     */
    private File createImageFile(String pictureName) throws IOException {
        String day = DateTime.now().toString("dd");
        String month = DateTime.now().toString("MM");
        String year = DateTime.now().toString("yy");
        String hours = DateTime.now().toString("hh");
        String minutes = DateTime.now().toString("mm");
        String seconds = DateTime.now().toString("ss");
        String imageFileName;
        if (pictureName.isEmpty())
            imageFileName = Shared.Data.selectedEquip.serial_Num + " " + day + month + year + hours + minutes + seconds;
        else
            imageFileName = pictureName;
        imageFileName = imageFileName.replace('+', ' ');
        imageFileName = imageFileName.replaceAll("[^a-zA-Z0-9]", "");
        imageFileName += ".jpg";
        // mkdirs creates the storage directory if it is missing. createNewFile leaves an existing
        // file of the same name in place, so a repeated name reuses that file.
        File storageDir = new File(Shared.ImagesURLCurrent);
        //  this will create any missing directories.
        storageDir.mkdirs();
        File image = new File(storageDir + "/" + imageFileName);
        image.createNewFile();

        return image;
    }

    /**
     * Collects the pictures shown in the ten slots in slot order, skipping empty slots, so list
     * positions close up: pictures in slots 1 and 4 become entries 0 and 1. Each bitmap is
     * compressed again to JPEG at quality 50 and stored as Base64 text with DEFAULT flags, which
     * insert line breaks, together with that slot's timestamp.
     */
    private ArrayList<Inspection_Image> getImages() {
        ArrayList<Inspection_Image> inspectionImages = new ArrayList<Inspection_Image>();
        // The getBitmap check covers slots cleared with setImageBitmap(null), which can leave a
        // BitmapDrawable that holds no bitmap.
        BitmapDrawable drawable = (BitmapDrawable)img1.getDrawable();
        if (drawable != null && drawable.getBitmap() != null) {
            Bitmap myImage = drawable.getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            myImage.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            byte[] byteArray = stream.toByteArray();
            Inspection_Image img = new Inspection_Image();
            img.image = Base64.encodeToString(byteArray, Base64.DEFAULT);
            img.image_Taken_At = img1Timestamp;
            inspectionImages.add(img);
        }
        drawable = (BitmapDrawable)img2.getDrawable();
        if (drawable != null && drawable.getBitmap() != null) {
            Bitmap myImage = drawable.getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            myImage.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            byte[] byteArray = stream.toByteArray();
            Inspection_Image img = new Inspection_Image();
            img.image = Base64.encodeToString(byteArray, Base64.DEFAULT);
            img.image_Taken_At = img2Timestamp;
            inspectionImages.add(img);
        }
        drawable = (BitmapDrawable)img3.getDrawable();
        if (drawable != null && drawable.getBitmap() != null) {
            Bitmap myImage = drawable.getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            myImage.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            byte[] byteArray = stream.toByteArray();
            Inspection_Image img = new Inspection_Image();
            img.image = Base64.encodeToString(byteArray, Base64.DEFAULT);
            img.image_Taken_At = img3Timestamp;
            inspectionImages.add(img);
        }
        drawable = (BitmapDrawable)img4.getDrawable();
        if (drawable != null && drawable.getBitmap() != null) {
            Bitmap myImage = drawable.getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            myImage.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            byte[] byteArray = stream.toByteArray();
            Inspection_Image img = new Inspection_Image();
            img.image = Base64.encodeToString(byteArray, Base64.DEFAULT);
            img.image_Taken_At = img4Timestamp;
            inspectionImages.add(img);
        }
        drawable = (BitmapDrawable)img5.getDrawable();
        if (drawable != null && drawable.getBitmap() != null) {
            Bitmap myImage = drawable.getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            myImage.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            byte[] byteArray = stream.toByteArray();
            Inspection_Image img = new Inspection_Image();
            img.image = Base64.encodeToString(byteArray, Base64.DEFAULT);
            img.image_Taken_At = img5Timestamp;
            inspectionImages.add(img);
        }
        drawable = (BitmapDrawable)img6.getDrawable();
        if (drawable != null && drawable.getBitmap() != null) {
            Bitmap myImage = drawable.getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            myImage.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            byte[] byteArray = stream.toByteArray();
            Inspection_Image img = new Inspection_Image();
            img.image = Base64.encodeToString(byteArray, Base64.DEFAULT);
            img.image_Taken_At = img6Timestamp;
            inspectionImages.add(img);
        }
        drawable = (BitmapDrawable)img7.getDrawable();
        if (drawable != null && drawable.getBitmap() != null) {
            Bitmap myImage = drawable.getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            myImage.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            byte[] byteArray = stream.toByteArray();
            Inspection_Image img = new Inspection_Image();
            img.image = Base64.encodeToString(byteArray, Base64.DEFAULT);
            img.image_Taken_At = img7Timestamp;
            inspectionImages.add(img);
        }
        drawable = (BitmapDrawable)img8.getDrawable();
        if (drawable != null && drawable.getBitmap() != null) {
            Bitmap myImage = drawable.getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            myImage.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            byte[] byteArray = stream.toByteArray();
            Inspection_Image img = new Inspection_Image();
            img.image = Base64.encodeToString(byteArray, Base64.DEFAULT);
            img.image_Taken_At = img8Timestamp;
            inspectionImages.add(img);
        }
        drawable = (BitmapDrawable)img9.getDrawable();
        if (drawable != null && drawable.getBitmap() != null) {
            Bitmap myImage = drawable.getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            myImage.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            byte[] byteArray = stream.toByteArray();
            Inspection_Image img = new Inspection_Image();
            img.image = Base64.encodeToString(byteArray, Base64.DEFAULT);
            img.image_Taken_At = img9Timestamp;
            inspectionImages.add(img);
        }
        drawable = (BitmapDrawable)img10.getDrawable();
        if (drawable != null && drawable.getBitmap() != null) {
            Bitmap myImage = drawable.getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            myImage.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            byte[] byteArray = stream.toByteArray();
            Inspection_Image img = new Inspection_Image();
            img.image = Base64.encodeToString(byteArray, Base64.DEFAULT);
            img.image_Taken_At = img10Timestamp;
            inspectionImages.add(img);
        }
        return inspectionImages;
    }

    /**
     * Its constructor shows a non-cancellable SAVING popup, so it runs on the thread that creates
     * the task, here SaveData. saveInspection then runs in doInBackground, and onPostExecute
     * dismisses the popup and either returns to SelectEquipmentActivity or reports the error.
     */
    class SaveInspectionTask extends AsyncTask<Void, Boolean, Boolean> {
        Dialog popupDialog;

        public SaveInspectionTask() {
            AlertDialog.Builder popupBuilder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater= (LayoutInflater)getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.popup_update, null);
            TextView txtMessage = (TextView)layout.findViewById(R.id.txtMessage);
            txtMessage.setText("SAVING");
            popupBuilder.setView(layout);
            popupBuilder.create();
            popupDialog = popupBuilder.show();
            // Neither the back button nor a touch outside can close the popup, so it stays up
            // until onPostExecute dismisses it.
            popupDialog.setCancelable(false);
            popupDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return saveInspection();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            popupDialog.dismiss();
            // On success, SelectEquipmentActivity is started with FLAG_ACTIVITY_CLEAR_TOP, which
            // removes activities above an existing instance of it, and the host activity is
            // finished. On failure the user stays on this page with the entered data intact and
            // can save again.
            if (success) {
                Toast.makeText(getContext(), "Successfully saved inspection.", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getContext(), SelectEquipmentActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
            } else {
                Toast.makeText(getContext(), "Error saving inspection.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
