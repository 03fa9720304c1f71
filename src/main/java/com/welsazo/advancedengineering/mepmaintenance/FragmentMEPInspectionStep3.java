/*
 * Shows the step-three checklist of maintenance questions in a single-column list, lets the user
 * answer them, fill all unanswered ones at once and attach photos, refusing the camera once a
 * question holds three. Questions come from the shared in-progress inspection if one exists,
 * otherwise from the local database, and the adapter and the bulk buttons edit that same list
 * object in place. A camera tap records the row in mCurrentPosition and starts either the in-app
 * camera or the system camera. onActivityResult shrinks the captured file, Base64-encodes a
 * smaller JPEG copy and hands it to the adapter for that row. IsValid blocks moving on while any
 * question lacks a response or any image lacks a description, and SaveData publishes the list back
 * to the shared inspection data.
 */
package com.welsazo.advancedengineering.mepmaintenance;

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
import com.welsazo.advancedengineering.adapters.lists.MEPMaintenanceQuestionAdapter;
import com.welsazo.advancedengineering.helpers.CameraActivity;
import com.welsazo.advancedengineering.helpers.OnMEPMaintenanceQuestionClickListener;
import com.welsazo.advancedengineering.helpers.Utility;
import com.welsazo.advancedengineering.helpers.ValidatedFragment;
import com.welsazo.advancedengineering.models.MEP_Maintenance_Inspection_Question_Image;
import com.welsazo.advancedengineering.models.MEP_Maintenance_Question;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * A step page that the host activity checks with IsValid and stores with SaveData when Next is
 * pressed.
 */
public class FragmentMEPInspectionStep3 extends ValidatedFragment {
    Button btnPassRemaining;
    Button btnNARemaining;
    RecyclerView lv_Questions;
    MEPMaintenanceQuestionAdapter adapter;

    /**
     * This is the same list object as Shared.Data.MEP_Maintenance.Questions when that list was
     * already set, and a response of -1 marks a question that is not yet answered.
     */
    ArrayList<MEP_Maintenance_Question> questions;

    //region TAKE PICTURES
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * The two request codes let onActivityResult tell the in-app camera (2) from the system
     * capture intent (1), and both then go through the same resizing path.
     */
    static final int REQUEST_IMAGE_CAPTURE_V2 = 2;
    /**
     * Holds the absolute path of the photo being processed. setUpPhotoFile sets it before the
     * system camera starts, or it is read from the in-app camera's "uri" extra on return, and it
     * is cleared once the image is stored.
     */
    String mCurrentPhotoPath;
    /**
     * Holds the list position of the question waiting for a photo, kept across the camera round
     * trip because the result callback carries no position.
     */
    Integer mCurrentPosition;
    //endregion

    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default VM policy so file:// URIs can be handed to the camera app
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mep_maintenance_inspection_step3, container,false);

        setupControls();
        setupEvents();
        loadQuestions();

        return rootView;
    }

    private void setupControls(){
        btnPassRemaining = (Button)rootView.findViewById(R.id.btnPassRemaining);
        btnNARemaining = (Button)rootView.findViewById(R.id.btnNARemaining);
        lv_Questions = (RecyclerView)rootView.findViewById(R.id.lv_Questions);

        // A vertical grid with one span behaves as a plain single-column list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 1, RecyclerView.VERTICAL, false);
        lv_Questions.setLayoutManager(gridLayoutManager);
        // Keeps up to 1000 scrolled-off row views in the cache instead of rebinding them from the
        // adapter when they scroll back in.
        lv_Questions.setItemViewCacheSize(1000);
        // With no item animator, the many notifyItemChanged calls redraw rows without change
        // animations.
        lv_Questions.setItemAnimator(null);
    }

    private void setupEvents(){
        btnPassRemaining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only rows still at -1 change to PASS (1). Rows that are already answered keep
                // their response, and each changed row is refreshed on its own.
                for(int i = 0; i < questions.size(); i++){
                    MEP_Maintenance_Question question = questions.get(i);

                    if(question.response == -1){
                        question.response = 1;//PASS
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        });
        btnNARemaining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the PASS loop but fills unanswered rows with N/A (2).
                for(int i = 0; i < questions.size(); i++){
                    MEP_Maintenance_Question question = questions.get(i);

                    if(question.response == -1){
                        question.response = 2;//N/A
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        });
    }

    private void loadQuestions(){
        // Reusing the shared list keeps the answers and images restored from saved progress or set
        // on an earlier visit; otherwise a fresh set is read from the database.
        if(Shared.Data.MEP_Maintenance.Questions != null){
            questions = Shared.Data.MEP_Maintenance.Questions;
        }else
            questions = Shared.db.DB_MEP_Maintenance_Questions.getQuestions();

        adapter = new MEPMaintenanceQuestionAdapter(questions,new OnMEPMaintenanceQuestionClickListener() {
            @Override
            public void cameraClicked(final int position) {
                // The camera opens only while the question's image count is not exactly three; at
                // three a toast is shown instead.
                if(adapter.getItem(position).Question_Images.size() != 3) {
                    // Lollipop and later use the in-app CameraActivity, while older devices fall
                    // back to the system capture intent with a prepared output file.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        StartCameraV2(position);
                    else
                        TakePictures(position);
                }else {
                    Toast.makeText(getActivity().getApplicationContext(), "You have reached the max number of images", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void removeImage1(final int position) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("Are you sure you want to remove this image")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Removes image index 0 of that question and redraws the row;
                                // removeImage2 and removeImage3 do the same for indexes 1 and 2.
                                questions.get(position).removeImage(0);
                                adapter.notifyItemChanged(position);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
            }

            @Override
            public void removeImage2(final int position) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("Are you sure you want to remove this image")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                questions.get(position).removeImage(1);
                                adapter.notifyItemChanged(position);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
            }

            @Override
            public void removeImage3(final int position) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("Are you sure you want to remove this image")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                questions.get(position).removeImage(2);
                                adapter.notifyItemChanged(position);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        lv_Questions.setAdapter(adapter);
    }

    //region TAKE PICTURES

    private String GetFileName(int position) {
        // Each part is formatted from its own DateTime.now() call: two-digit day, month, year,
        // 12-hour hour, minute and second. For a question whose position field is 4, photographed
        // at 15:07:09, the name is "4 (", then six date digits, then "030709).jpg".
        String day = DateTime.now().toString("dd");
        String month = DateTime.now().toString("MM");
        String year = DateTime.now().toString("yy");

        String hourOfDay = DateTime.now().toString("hh");
        String minuteOfHour = DateTime.now().toString("mm");
        String secondOfMinute = DateTime.now().toString("ss");

        return adapter.getItem(position).position + " ( " + day + month + year + hourOfDay + minuteOfHour + secondOfMinute + ").jpg";
    }

    private void StartCameraV2(int position){
        // The position is stored before launching so that onActivityResult knows which row
        // receives the image.
        mCurrentPosition = position;
        Intent cameraIntent = new Intent(getActivity(), CameraActivity.class);
        // The in-app camera gets only a file name and reports the saved file's path back in the
        // "uri" extra.
        cameraIntent.putExtra("pictureName",GetFileName(position));
        startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE_V2);
    }

    private void TakePictures(int position){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The capture intent is sent only when some camera app can handle it; otherwise the tap
        // does nothing.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {

            File photoFile = null;
            try {
                // Creates the empty target file and sets mCurrentPhotoPath, which onActivityResult
                // relies on because this intent returns no path.
                photoFile = setUpPhotoFile(position);
            }catch (Exception ex){
                Toast.makeText(getActivity().getApplicationContext(),ex.getMessage(),Toast.LENGTH_LONG).show();
            }

            if (photoFile != null) {
                // EXTRA_OUTPUT makes the camera app write the photo into the prepared file.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                mCurrentPosition = position;
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Boolean imageSaved = false;

        if (requestCode == REQUEST_IMAGE_CAPTURE || requestCode == REQUEST_IMAGE_CAPTURE_V2) {
            if (resultCode == getActivity().RESULT_OK) {
                try{
                    // For the in-app camera the path comes from the result; for the system camera
                    // it is still the one set by setUpPhotoFile.
                    if(requestCode == REQUEST_IMAGE_CAPTURE_V2)
                        mCurrentPhotoPath = data.getStringExtra("uri");

                    if(mCurrentPhotoPath != null) {
                        imageSaved = true;
                        // The photo is scaled with the 1024 and 768 bounds, passed again through
                        // resizeImage with 1024, and then written back over the original path as a
                        // quality-50 JPEG.
                        Bitmap newPhoto = Utility.resizeBitmap(mCurrentPhotoPath, 1024, 768);
                        newPhoto = Utility.resizeImage(newPhoto, 1024);

                        File originalFile = new File(mCurrentPhotoPath);
                        if (originalFile.exists()) {
                            // The original is deleted first so that the file at the same path
                            // holds only the re-encoded photo.
                            originalFile.delete();
                        }

                        FileOutputStream fos = new FileOutputStream(mCurrentPhotoPath);
                        newPhoto.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                        fos.close();

                        // A second, smaller copy (resizeImage with 768) is decoded from the
                        // rewritten file and Base64-encoded as a quality-50 JPEG. The adapter
                        // stores that string for the row, not the file.
                        Bitmap bitmapToSend = Utility.resizeImage(BitmapFactory.decodeFile(mCurrentPhotoPath),768);

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmapToSend.compress(Bitmap.CompressFormat.JPEG,50,baos);
                        String imageBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

                        adapter.setImage(mCurrentPosition, imageBase64);
                        // Cleared so that the cleanup below leaves the kept file alone.
                        mCurrentPhotoPath = null;
                    }

                }catch (Exception ex){
                    Toast.makeText(getActivity().getApplicationContext(),ex.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
        }
        // A cancelled or failed capture leaves imageSaved false, so any file still at
        // mCurrentPhotoPath, such as the empty one created for the system camera, is deleted.
        if(!imageSaved && mCurrentPhotoPath != null){
            File originalFile = new File(mCurrentPhotoPath);
            originalFile.delete();
        }
    }

    private File setUpPhotoFile(int position) throws IOException {
        String day = DateTime.now().toString("dd");
        String month = DateTime.now().toString("MM");
        String year = DateTime.now().toString("yy");

        String hourOfDay = DateTime.now().toString("hh");
        String minuteOfHour = DateTime.now().toString("mm");
        String secondOfMinute = DateTime.now().toString("ss");

        String photoName = adapter.getItem(position).id + " ( " + day + month + year + hourOfDay + minuteOfHour + secondOfMinute + ").jpg";


        // mkdirs creates the photo folder if it is missing, and createNewFile makes an empty file
        // for the camera to fill. Unlike GetFileName, this name starts with the question's id.
        File folder = new File(Shared.ImagesURLCurrent);
        folder.mkdirs();

        File photoFile = new File(folder + "/" + photoName);
        photoFile.createNewFile();

        mCurrentPhotoPath = photoFile.getAbsolutePath();


        return photoFile;
    }

    //endregion

    @Override
    public boolean IsValid() {
        // Drops focus from any focused view in the page before the answers are checked.
        rootView.clearFocus();

        // Questions are checked in list order and the first problem wins. An unanswered question,
        // or an image of that question with a null or empty description, scrolls the list to that
        // row, shows a toast and returns false.
        for(int i =0; i < questions.size(); i++){
            MEP_Maintenance_Question question = questions.get(i);

            if(question.response == -1){
                lv_Questions.smoothScrollToPosition(i);
                Toast.makeText(getActivity().getApplicationContext(),"Please select a response for question " + question.position,Toast.LENGTH_SHORT).show();
                return false;
            }

            for (MEP_Maintenance_Inspection_Question_Image image: question.Question_Images) {
                if(image.description == null){
                    lv_Questions.smoothScrollToPosition(i);
                    Toast.makeText(getActivity().getApplicationContext(),"Please enter the description for the image taken for the question " + question.question,Toast.LENGTH_SHORT).show();
                    return false;
                }else if(image.description.isEmpty()){
                    lv_Questions.smoothScrollToPosition(i);
                    Toast.makeText(getActivity().getApplicationContext(),"Please enter the description for the image taken for the question " + question.question,Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public boolean SaveData() {
        // Hands the list to the shared inspection data, which the activity serialises when saving
        // progress. It always returns true, so this check never stops Next.
        Shared.Data.MEP_Maintenance.Questions = questions;
        return true;
    }
}
