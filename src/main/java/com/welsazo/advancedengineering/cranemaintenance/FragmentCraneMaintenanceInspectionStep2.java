/*
 * Runs the brakes step of a crane maintenance inspection: it shows a list of brake questions, lets
 * the user fill any blank answers in bulk, attach up to three photos per question, and checks that
 * the step is complete. The question list comes from the shared inspection data if it exists,
 * otherwise from the database. The same list object is edited through the adapter and written back
 * by SaveData. Photos are taken either by an in-app camera activity or by the system camera.
 * onActivityResult shrinks each photo, rewrites its file, and stores a Base64 JPEG on the question
 * through the adapter.
 */
package com.welsazo.advancedengineering.cranemaintenance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.advancedengineering.MySQLHelper;
import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.adapters.lists.CraneMaintenanceQuestionAdapter;
import com.welsazo.advancedengineering.helpers.CameraActivity;
import com.welsazo.advancedengineering.helpers.OnCraneMaintenanceQuestionClickListener;
import com.welsazo.advancedengineering.helpers.Utility;
import com.welsazo.advancedengineering.helpers.ValidatedFragment;
import com.welsazo.advancedengineering.models.Crane_Maintenance_Inspection_Question_Image;
import com.welsazo.advancedengineering.models.Crane_Maintenance_Question;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * One step of a multi-step form; the host is expected to call IsValid and SaveData through the
 * ValidatedFragment contract.
 */
public class FragmentCraneMaintenanceInspectionStep2 extends ValidatedFragment {
    View rootView;

    Button btnPassRemaining, btnNARemaining;
    RecyclerView lv_Questions;

    /**
     * The same list instance is held by the adapter and by Shared.Data after SaveData, so edits in
     * either place are seen by both.
     */
    ArrayList<Crane_Maintenance_Question> questions;
    CraneMaintenanceQuestionAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relaxed VM policy so file:// URIs can be handed to the camera app
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // The builder has no detections set, so this replaces the whole VM policy for the process,
        // not only the file URI check.
        StrictMode.setVmPolicy(builder.build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The three setup calls run in order: setupEvents needs the buttons found by
        // setupControls, and loadQuestions needs lv_Questions to attach the adapter.
        rootView = inflater.inflate(R.layout.fragment_crane_maintenance_inspection_step2, container, false);

        setupControls();
        setupEvents();
        loadQuestions();

        return rootView;
    }

    private void setupControls(){
        btnPassRemaining = (Button) rootView.findViewById(R.id.btnPassRemaining);
        btnNARemaining = (Button) rootView.findViewById(R.id.btnNARemaining);
        lv_Questions = (RecyclerView) rootView.findViewById(R.id.lv_Questions);
        // A grid with one span gives a plain vertical list of question rows.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 1, LinearLayoutManager.VERTICAL, false);
        lv_Questions.setLayoutManager(layoutManager);
        // Keeps up to 1000 off-screen row views bound instead of recycling them.
        lv_Questions.setItemViewCacheSize(1000);
        // With no item animator, notifyItemChanged rebinds the row without a change animation.
        lv_Questions.setItemAnimator(null);
    }

    private void setupEvents(){
        btnPassRemaining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only fields still at 0, the unanswered value per IsValid, are filled; existing
                // answers stay. For example LT=2, CT=0, H=0, general=1 becomes LT=2, CT=1, H=1,
                // general=1. A row may be notified up to four times in one pass.
                for (int i = 0; i < questions.size(); i++) {
                    Crane_Maintenance_Question question = questions.get(i);
                    if (question.LT == 0) {
                        question.LT = 1;
                        adapter.notifyItemChanged(i);
                    }
                    if (question.CT == 0) {
                        question.CT = 1;
                        adapter.notifyItemChanged(i);
                    }
                    if (question.H == 0) {
                        question.H = 1;
                        adapter.notifyItemChanged(i);
                    }
                    if (question.general == 0) {
                        question.general = 1;
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        });

        btnNARemaining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the other button but fills with 5, so LT=0, CT=3 becomes LT=5,
                // CT=3.
                for (int i = 0; i < questions.size(); i++) {
                    Crane_Maintenance_Question question = questions.get(i);
                    if (question.LT == 0) {
                        question.LT = 5;
                        adapter.notifyItemChanged(i);
                    }
                    if (question.CT == 0) {
                        question.CT = 5;
                        adapter.notifyItemChanged(i);
                    }
                    if (question.H == 0) {
                        question.H = 5;
                        adapter.notifyItemChanged(i);
                    }
                    if (question.general == 0) {
                        question.general = 5;
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        });
    }

    private void loadQuestions() {
        // Reusing the shared list keeps answers and photos made earlier in this inspection when
        // the step is rebuilt.
        if (Shared.Data.Crane_Maintenance.BrakesQuestions != null) {
            questions = Shared.Data.Crane_Maintenance.BrakesQuestions;
        } else {
            questions = MySQLHelper.DB_Crane_Maintenance_Questions.getBrakesQuestions();
        }

        adapter = new CraneMaintenanceQuestionAdapter(questions, new OnCraneMaintenanceQuestionClickListener() {
            @Override
            public void cameraClicked(int position) {

                // Caps each question at three photos; the three remove callbacks below map to
                // image indexes 0, 1 and 2.
                if(adapter.getItem(position).Question_Images.size() != 3 )
                {
                    // API 21 and newer use the in-app CameraActivity; older devices go through the
                    // system camera with a file URI.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        StartCameraV2(position);
                    }else{
                        TakePictures(position);
                    }
                }  else {
                    Toast.makeText(getActivity().getApplicationContext(), "You have reached the max number of images", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void removeImage1(final int position) {
                // Removal happens only after the user confirms; position is final so the dialog
                // callback removes from the row that was tapped.
                new AlertDialog.Builder(getActivity())
                        .setMessage("Are you sure you want to remove this image")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                questions.get(position).removeImage(0);
                                adapter.notifyItemChanged(position);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }

            @Override
            public void removeImage2(final int position) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("Are you sure you want to remove this image")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                questions.get(position).removeImage(1);
                                adapter.notifyItemChanged(position);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }

            @Override
            public void removeImage3(final int position) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("Are you sure you want to remove this image")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                questions.get(position).removeImage(2);
                                adapter.notifyItemChanged(position);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        lv_Questions.setAdapter(adapter);
    }

    /**
     * Builds the name as the item's position field, a space, then the timestamp in parentheses as
     * day, month, two-digit year, hour, minute and second with no separators. For a position value
     * of 7 this gives "7 ( ddMMyyhhmmss).jpg" with digits in place of the letters.
     */
    private String GetFileName(int position) {
        String day   = DateTime.now().toString("dd");
        String month = DateTime.now().toString("MM");
        String year  = DateTime.now().toString("yy");
        String hour  = DateTime.now().toString("hh");
        String min   = DateTime.now().toString("mm");
        String sec   = DateTime.now().toString("ss");

        // Each piece comes from its own DateTime.now() call rather than one shared instant.
        String fileName = adapter.getItem(position).position + " ( " + day + month + year + hour + min + sec + ").jpg";

        return fileName;
    }

    /**
     * Hands the chosen file name to CameraActivity; the path of the saved picture comes back as
     * the "uri" extra in onActivityResult.
     */
    private void StartCameraV2(int position)
    {
        // Remembered so onActivityResult knows which row gets the picture.
        mCurrentPosition = position;
        Intent takePictureIntent = new Intent(getActivity(), CameraActivity.class);

        String fileName = this.GetFileName(position);

        takePictureIntent.putExtra("pictureName", fileName);

        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE_V2);
    }

    private void TakePictures(int position)
    {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Does nothing if no app can handle the capture intent.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                // setUpPhotoFile also sets mCurrentPhotoPath, which the legacy result branch
                // depends on.
                photoFile = setUpPhotoFile(position);
            } catch (Exception ex) {
                Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }
            // If creating the file failed, the toast above is shown and no camera is started.
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                // The row is recorded only once the camera is actually being started.
                mCurrentPosition = position;
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Row index of the question awaiting a photo; boxed, and unboxed when passed to
     * adapter.setImage.
     */
    Integer mCurrentPosition;
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int REQUEST_IMAGE_CAPTURE_V2 = 2;
    /**
     * Absolute path of the photo being processed; cleared after a successful result so a later
     * failed result does not delete a finished file.
     */
    String mCurrentPhotoPath;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stays false when the request is not a capture, the result is not OK, or no path is
        // known, so the file cleanup below can run.
        Boolean success = false;
        if (requestCode == REQUEST_IMAGE_CAPTURE || requestCode == REQUEST_IMAGE_CAPTURE_V2) {
            if (resultCode == getActivity().RESULT_OK) {

                try {
                    if(requestCode == REQUEST_IMAGE_CAPTURE_V2){
                        // Only the V2 flow gets its path from the result; the legacy flow already
                        // set it in setUpPhotoFile.
                        mCurrentPhotoPath = data.getStringExtra("uri");
                    }

                    if (mCurrentPhotoPath != null) {
                        success = true;
                        final int width = 1024;
                        final int height = 768;
                        // Two resize passes bound the image to 1024 by 768 and then to a width of
                        // 1024 before it is written back.
                        Bitmap resized = Utility.resizeBitmap(mCurrentPhotoPath, width, height);
                        Bitmap scaled = Utility.resizeImage(resized, width);

                        File f = new File(mCurrentPhotoPath);

                        if (f.exists()) {
                            // The original capture is deleted first so the FileOutputStream below
                            // writes the smaller JPEG at quality 50 into a fresh file of the same
                            // name.
                            f.delete();
                        }

                        FileOutputStream out = new FileOutputStream(mCurrentPhotoPath);
                        scaled.compress(Bitmap.CompressFormat.JPEG, 50, out);
                        out.close();

                        // The rewritten file is read back and shrunk again to 768 wide for the
                        // stored copy, so the Base64 string is smaller than the file on disk.
                        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath);
                        bitmap = Utility.resizeImage(bitmap, 768);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                        byte[] byteArray = stream.toByteArray();
                        String encodedString = Base64.encodeToString(byteArray, Base64.DEFAULT);
                        // The adapter attaches the encoded image to the question at
                        // mCurrentPosition.
                        adapter.setImage(mCurrentPosition, encodedString);
                        mCurrentPhotoPath = null;
                    }

                } catch (Exception ex) {
                    // Any failure in the steps above, including decode, write or a null intent, is
                    // shown as a toast and the image is not attached.
                    Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }

        // Removes a leftover file when no image was stored, such as a cancelled legacy capture
        // whose empty file setUpPhotoFile had already created.
        if (!success && mCurrentPhotoPath != null) {
            File f = new File(mCurrentPhotoPath);
            f.delete();
        }
    }

    /**
     * Names the file from the item's id field plus the same timestamp format as GetFileName, under
     * Shared.ImagesURLCurrent.
     */
    private File setUpPhotoFile(int position) throws IOException {

        String day   = DateTime.now().toString("dd");
        String month = DateTime.now().toString("MM");
        String year  = DateTime.now().toString("yy");
        String hour  = DateTime.now().toString("hh");
        String min   = DateTime.now().toString("mm");
        String sec   = DateTime.now().toString("ss");

        String fileName = adapter.getItem(position).id + " ( " + day + month + year + hour + min + sec + ").jpg";

        File storageDir = new File(Shared.ImagesURLCurrent);
        // Creates the folder tree if needed; createNewFile then makes an empty file for the camera
        // to write into.
        storageDir.mkdirs();

        File myFile = new File(storageDir + "/" + fileName);
        myFile.createNewFile();
        mCurrentPhotoPath = myFile.getAbsolutePath();

        return myFile;
    }

    @Override
    public boolean SaveData() {
        // Stores the list reference itself, so the next loadQuestions picks up every answer,
        // remark and image from this session.
        Shared.Data.Crane_Maintenance.BrakesQuestions = questions;
        return true;
    }

    @Override
    public boolean IsValid() {
        // Removes focus from whichever field currently holds it before the questions are checked.
        rootView.clearFocus();

        // Questions are checked in list order and the first failure shows a toast and returns
        // false; within a question the checks run answers, then remark, then image descriptions.
        for (int i = 0; i < questions.size();i++) {
            Crane_Maintenance_Question question = questions.get(i);
            if (question.LT == 0 || question.CT == 0 || question.H == 0 || question.general == 0) {
                Toast.makeText(getActivity().getApplicationContext(), "Please answer question " + question.number, Toast.LENGTH_SHORT).show();
                return false;
            }

            // A remark is needed when LT, CT or H is 2, 3 or 4, or when general is 2 or 3; a null
            // remark and an empty remark fail the same way.
            if (question.LT == 2 || question.LT == 3 || question.LT == 4 || question.CT == 2 || question.CT == 3 || question.CT == 4 || question.H == 2 || question.H == 3 || question.H == 4 || question.general == 2 || question.general == 3){
                if (question.remarks == null) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please leave a remark for the defect selected in question " + question.number, Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    if (question.remarks.isEmpty()) {
                        Toast.makeText(getActivity().getApplicationContext(), "Please leave a remark for the defect selected in question " + question.number, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }

            // Every attached image needs a non-empty description; only this check scrolls the list
            // to the failing row.
            for (Crane_Maintenance_Inspection_Question_Image item : question.Question_Images){
                if (item.description == null) {
                    lv_Questions.smoothScrollToPosition(i);
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter the description for the image taken for question " + question.number + " - " + question.question, Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    if (item.description.isEmpty()) {
                        lv_Questions.smoothScrollToPosition(i);
                        Toast.makeText(getActivity().getApplicationContext(), "Please enter the description for the image taken for question " + question.number + " - " + question.question, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
        }

        // Reached only when all questions pass, including when the list is empty.
        return true;

    }
}
