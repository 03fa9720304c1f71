/*
 * Shows the first inspection step: a list of mechanical questions, each with four answer fields
 * (LT, CT, H, general) where 0 means unanswered, plus up to three photos. The list comes from
 * Shared.Data.Crane_Maintenance when present and otherwise from the database, and the bulk-answer
 * buttons change those objects in place; SaveData hands the list back to the shared data. Photos
 * are taken through CameraActivity or the system camera, then shrunk, recompressed and passed to
 * the adapter as Base64. IsValid walks the questions and stops at the first one that is missing an
 * answer, a defect remark or a photo description.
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
import androidx.recyclerview.widget.RecyclerView;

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

public class FragmentCraneMaintenanceInspectionStep1 extends ValidatedFragment {

    View rootView;

    /**
     * Request code for the system camera, which writes its photo into the file made by
     * setUpPhotoFile.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Request code for CameraActivity, which returns the photo's path in the "uri" extra.
     */
    static final int REQUEST_IMAGE_CAPTURE_V2 = 2;
    /**
     * Path of the photo being processed. It is set before the system camera is launched or from
     * CameraActivity's result, and set back to null after a successful import.
     */
    String mCurrentPhotoPath;

    ArrayList<Crane_Maintenance_Question> questions;

    RecyclerView lv_Questions;
    Button btnPassRemaining, btnNARemaining;

    CraneMaintenanceQuestionAdapter adapter;

    /**
     * Adapter position of the question whose camera button started the pending capture;
     * onActivityResult reads it back to attach the image.
     */
    Integer mCurrentPosition;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_crane_maintenance_inspection_step1, container, false);

        // setupControls must run first because setupEvents and loadQuestions use the views it
        // finds.
        setupControls();
        setupEvents();
        loadQuestions();

        return rootView;
    }

    private void setupControls() {
        btnPassRemaining = rootView.findViewById(R.id.btnPassRemaining);
        btnNARemaining = rootView.findViewById(R.id.btnNARemaining);
        lv_Questions = rootView.findViewById(R.id.lv_Questions);

        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);
        lv_Questions.setLayoutManager(mLayoutManager);
        // Views for up to 1000 off-screen rows are kept in the cache rather than being rebound.
        lv_Questions.setItemViewCacheSize(1000);
        // With no animator, notifyItemChanged redraws rows without change animations.
        lv_Questions.setItemAnimator(null);
    }

    private void setupEvents(){
        btnPassRemaining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crane_Maintenance_Question question;
                // Only fields still at 0 are changed, so answers already given, including defects,
                // are kept; for example LT=3, CT=0 becomes LT=3, CT=1.
                for(int i = 0; i < questions.size(); i++){
                    question = questions.get(i);
                    if(question.LT == 0){
                        question.LT = 1;
                        adapter.notifyItemChanged(i);
                    }
                    if(question.CT == 0){
                        question.CT = 1;
                        adapter.notifyItemChanged(i);
                    }
                    if(question.H == 0){
                        question.H = 1;
                        adapter.notifyItemChanged(i);
                    }
                    if(question.general == 0){
                        question.general = 1;
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        });

        btnNARemaining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crane_Maintenance_Question question;
                // Works like Pass Remaining but fills unanswered fields with 5 instead of 1.
                for(int i = 0; i < questions.size(); i++){
                    question = questions.get(i);
                    if(question.LT == 0){
                        question.LT = 5;
                        adapter.notifyItemChanged(i);
                    }
                    if(question.CT == 0){
                        question.CT = 5;
                        adapter.notifyItemChanged(i);
                    }
                    if(question.H == 0){
                        question.H = 5;
                        adapter.notifyItemChanged(i);
                    }
                    if(question.general == 0){
                        question.general = 5;
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        });
    }

    private void loadQuestions(){
        // Reusing the shared list means answers restored by loadSerialisedData or entered earlier
        // show again; fresh questions are read from the database only when that list is null.
        if(Shared.Data.Crane_Maintenance.MechanicalQuestions != null){
            questions = Shared.Data.Crane_Maintenance.MechanicalQuestions;
        } else
        {
            questions = Shared.db.DB_Crane_Maintenance_Questions.getMechanicalQuestions();
        }

        adapter = new CraneMaintenanceQuestionAdapter(questions, new OnCraneMaintenanceQuestionClickListener()
        {
            @Override
            public void cameraClicked(int position)
            {
                // A question holds at most three photos, and the camera opens only when its count
                // is not 3. Devices at API 21 (LOLLIPOP) or newer use CameraActivity; older ones
                // use the system camera.
                if (adapter.getItem(position).Question_Images.size() != 3)
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        StartCameraV2(position);
                    } else
                    {
                        TakePictures(position);
                    }
                } else
                {
                    Toast.makeText(getActivity().getApplicationContext(), "You have reached the max number of images", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void removeImage1(final int position)
            {
                // Asks before deleting. removeImage1, 2 and 3 remove list index 0, 1 and 2, one
                // for each of the three image slots, then refresh that row.
                new AlertDialog.Builder(getActivity())
                        .setMessage("Are you sure you want to remove this image")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                questions.get(position).removeImage(0);
                                adapter.notifyItemChanged(position);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                }).show();
            }

            @Override
            public void removeImage2(final int position)
            {
                new AlertDialog.Builder(getActivity())
                        .setMessage("Are you sure you want to remove this image")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                questions.get(position).removeImage(1);
                                adapter.notifyItemChanged(position);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                }).show();
            }

            @Override
            public void removeImage3(final int position)
            {
                new AlertDialog.Builder(getActivity())
                        .setMessage("Are you sure you want to remove this image")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                questions.get(position).removeImage(2);
                                adapter.notifyItemChanged(position);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        lv_Questions.setAdapter(adapter);
    }

    /**
     * Builds the name CameraActivity is asked to use from the question's position field and the
     * current time as day, month, two-digit year, 12-hour hour, minute and second, two digits
     * each. For example, position 7 gives "7 ( " followed by twelve digits and ").jpg".
     */
    private String GetFileName(final int position){
        String day = DateTime.now().toString("dd");
        String month = DateTime.now().toString("MM");
        String year = DateTime.now().toString("yy");
        String hour = DateTime.now().toString("hh");
        String minute = DateTime.now().toString("mm");
        String second = DateTime.now().toString("ss");

        String fileName = adapter.getItem(position).position + " ( " + day + month + year + hour + minute + second + ").jpg";
        return fileName;
    }

    private void StartCameraV2(final int position) {
        // The position is stored before launch because the result arrives later in
        // onActivityResult, which needs it to pick the question.
        mCurrentPosition = position;
        Intent intent = new Intent(getActivity(), CameraActivity.class);
        intent.putExtra("pictureName",  GetFileName(position));
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE_V2);
    }

    private void TakePictures(final int position)
    {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app can take the picture, and then nothing happens.
        // If the file cannot be created, the error message is shown and the camera is not started.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = setUpPhotoFile(position);
            } catch (Exception ex) {
                Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                mCurrentPosition = position;
                // EXTRA_OUTPUT makes the camera write the full photo into the prepared file, whose
                // path setUpPhotoFile has already stored in mCurrentPhotoPath.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // handled becomes true only once a photo path is known on an OK result. It stays true even
        // if processing then throws, so in that case the file is not deleted below.
        boolean handled = false;
        if (requestCode == REQUEST_IMAGE_CAPTURE || requestCode == REQUEST_IMAGE_CAPTURE_V2) {
            if (resultCode == getActivity().RESULT_OK) {
                try {
                    if(requestCode == REQUEST_IMAGE_CAPTURE_V2){
                        // CameraActivity reports where it saved the photo; for the system camera
                        // the path was already set in setUpPhotoFile.
                        mCurrentPhotoPath = data.getStringExtra("uri");
                    }

                    if (mCurrentPhotoPath != null) {
                        handled = true;
                        // The photo is shrunk and rewritten in place as JPEG at quality 50, then
                        // read back, shrunk again to 768 and compressed once more; only the second
                        // result is attached.
                        Bitmap bitmap = Utility.resizeBitmap(mCurrentPhotoPath, 1024, 768);
                        Bitmap b = Utility.resizeImage(bitmap, 1024);

                        File file = new File(mCurrentPhotoPath);
                        if (file.exists()) {
                            file.delete();
                        }

                        FileOutputStream out = new FileOutputStream(mCurrentPhotoPath);
                        b.compress(Bitmap.CompressFormat.JPEG, 50, out);
                        out.close();

                        Bitmap image = Utility.resizeImage(BitmapFactory.decodeFile(mCurrentPhotoPath),768);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        image.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                        byte[] byteArray = stream.toByteArray();
                        // Base64.DEFAULT output contains line breaks. The string goes to
                        // adapter.setImage for the question at mCurrentPosition.
                        String imageString = Base64.encodeToString(byteArray, Base64.DEFAULT);
                        adapter.setImage(mCurrentPosition, imageString);
                        // Clearing the path marks the import as done, so the path is not reused by
                        // a later result.
                        mCurrentPhotoPath = null;
                    }
                } catch (Exception ex) {
                    Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
        // Remove the leftover photo file when no picture was processed
        if (!handled) {
            // Reached on a cancelled or failed capture; this removes any pending file, including
            // the empty one setUpPhotoFile created.
            if (mCurrentPhotoPath != null) {
                File file = new File(mCurrentPhotoPath);
                file.delete();
            }
        }
    }

    /**
     * Names the file from the question's id (not its position, as GetFileName does) plus the same
     * time parts. It creates the folder at Shared.ImagesURLCurrent if needed, then an empty file,
     * and records the absolute path for onActivityResult. createNewFile returns false rather than
     * failing when the file exists; an IOException goes to the caller.
     */
    private File setUpPhotoFile(final int position)  throws IOException {
        String day = DateTime.now().toString("dd");
        String month = DateTime.now().toString("MM");
        String year = DateTime.now().toString("yy");
        String hour = DateTime.now().toString("hh");
        String minute = DateTime.now().toString("mm");
        String second = DateTime.now().toString("ss");

        String fileName = adapter.getItem(position).id + " ( " + day + month + year + hour + minute + second + ").jpg";

        File folder = new File(Shared.ImagesURLCurrent);
        folder.mkdirs();

        File imageFile = new File(folder + "/" + fileName);
        imageFile.createNewFile();

        mCurrentPhotoPath = imageFile.getAbsolutePath();
        return imageFile;
    }

    @Override
    public boolean SaveData() {
        // questions may already be the shared list; assigning it keeps the shared data pointing at
        // the objects edited on this page. It always returns true, so Next never stops at this
        // check.
        Shared.Data.Crane_Maintenance.MechanicalQuestions = questions;
        return true;
    }

    @Override
    public boolean IsValid()
    {
        // Removes focus from any focused view on the page before the answers are read.
        rootView.clearFocus();
        Crane_Maintenance_Question toTest;
        // Each question is checked for an answer, then a defect remark, then photo descriptions,
        // and the method returns at the first failure.
        for(int i = 0 ; i < questions.size(); i++){
            toTest = questions.get(i);
            if(toTest.LT == 0 || toTest.CT == 0 || toTest.H == 0 || toTest.general == 0){
                Toast.makeText(getActivity().getApplicationContext(), "Please answer question " + toTest.number, Toast.LENGTH_SHORT).show();
                return false;
            }
            //If any of the conditions are bad
            else if(toTest.LT == 2 || toTest.LT == 3 || toTest.LT == 4 ||
                    toTest.CT == 2 || toTest.CT == 3 || toTest.CT == 4 ||
                    toTest.H == 2 || toTest.H == 3 || toTest.H == 4 ||
                    toTest.general == 2 || toTest.general == 3){
                // Values 2, 3 and 4 count as defects for LT, CT and H, but only 2 and 3 do for
                // general; a defect needs remarks that are neither null nor empty. For example,
                // LT=1, CT=3, H=1, general=1 with remarks "" fails here, while general=4 with the
                // other three at 1 passes.
                if(toTest.remarks == null){
                    Toast.makeText(getActivity().getApplicationContext(), "Please leave a remark for the defect selected in question " + toTest.number + " - " + toTest.question, Toast.LENGTH_SHORT).show();
                    return false;
                }
                else if(toTest.remarks.isEmpty()){
                    Toast.makeText(getActivity().getApplicationContext(), "Please leave a remark for the defect selected in question " + toTest.number + " - " + toTest.question, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            // Each attached photo needs a description, and the list scrolls to that question so
            // the user can find the empty field. A question with no photos skips this loop.
            for(Crane_Maintenance_Inspection_Question_Image image : toTest.Question_Images){
                if(image.description == null){
                    lv_Questions.smoothScrollToPosition(i);
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter the description for the image taken for question " + toTest.number + " - " + toTest.question, Toast.LENGTH_SHORT).show();
                    return false;
                }
                else if(image.description.isEmpty()){
                    lv_Questions.smoothScrollToPosition(i);
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter the description for the image taken for question " + toTest.number + " - " + toTest.question, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        return true;
    }
}
