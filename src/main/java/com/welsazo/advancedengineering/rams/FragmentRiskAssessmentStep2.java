/*
 * Shows the second risk-assessment page as a one-column list of questions, lets the user attach up
 * to three camera photos to each question, and checks and publishes the answers for the wizard.
 * The questions come from either the shared RAMS being loaded or the database, depending on the
 * activity's LoadExisting extra. A camera tap creates an empty file, records its path and the row
 * position in fields, and starts the camera. onActivityResult reads those fields back to shrink
 * the photo, put a Base64 thumbnail on the row and clear the path. The hosting activity calls
 * IsValid before SaveData, which hands the list to shared data.
 */
package com.welsazo.advancedengineering.rams;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.adapters.lists.RAMSAdapter;
import com.welsazo.advancedengineering.helpers.OnRAMSRiskClickListener;
import com.welsazo.advancedengineering.helpers.Utility;
import com.welsazo.advancedengineering.helpers.ValidatedFragment;
import com.welsazo.advancedengineering.models.RAMS_Question;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * onCreateView fills the fields: setupControls sets rootView and lv_Questions, and loadQuestions
 * sets questions and adapter. None of the callbacks or validation methods may run before the view
 * exists.
 */
public class FragmentRiskAssessmentStep2 extends ValidatedFragment {
    ArrayList<RAMS_Question> questions;
    View rootView;
    RAMSAdapter adapter;
    RecyclerView lv_Questions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Permissive VM policy so file:// URIs can be handed to the camera app
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_risk_assessment_step2, container, false);
        // setupControls has to run before loadQuestions, because loadQuestions attaches the
        // adapter to the lv_Questions that setupControls looks up.
        setupControls();
        loadQuestions();
        return rootView;
    }

    private void setupControls() {
        lv_Questions = rootView.findViewById(R.id.lv_Questions);
        // A span count of 1 with vertical orientation makes the grid act as a plain one-column
        // list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);
        lv_Questions.setLayoutManager(gridLayoutManager);
        // Up to 1000 rows that scroll out of view keep their bound views instead of returning to
        // the shared pool, so they are not rebound as the user scrolls.
        lv_Questions.setItemViewCacheSize(1000);
    }

    private void loadQuestions() {
        // The flag is read from the hosting activity's intent. A value of 1 reuses the questions
        // of the shared RAMS. Any other value, including 0 when the extra is absent, takes a fresh
        // set from the database.
        if(getActivity().getIntent().getIntExtra("LoadExisting", 0) == 1){
            questions = Shared.Data.RAMS.RAMS.asQuestions(1);
        } else{
            questions = Shared.db.DB_RAMS_Questions.get(1);
        }

        // Each callback receives the adapter position of the tapped row and indexes questions or
        // the adapter by that position.
        adapter = new RAMSAdapter(questions, new OnRAMSRiskClickListener() {
            @Override
            public void rowClicked(int position) {

            }

            @Override
            public void cameraClicked(int position) {
                // Focus is taken off any field in the rows before the camera screen starts.
                rootView.clearFocus();
                // Once a question holds three images, a camera tap only shows a toast.
                if(adapter.getItem(position).Risk_Images.size() != 3){
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // If no app can handle the capture intent, nothing happens and no file is
                    // created.
                    if (cameraIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        File photoFile = null;
                        try {
                            // setUpPhotoFile creates the empty target file and stores its path in
                            // mCurrentPhotoPath. If it fails, the message is shown as a toast and
                            // photoFile stays null, so the camera is not started.
                            photoFile = setUpPhotoFile(position);
                        } catch (Exception ex) {
                            Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        if (photoFile != null) {
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                            // The position is kept in a field because onActivityResult only
                            // receives the request code, not the row that asked.
                            mCurrentPosition = position;
                            startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);
                        }
                    }
                } else{
                    Toast.makeText(getActivity().getApplicationContext(), "You have reached the max number of images", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void removeImage1(int position) {
                // Each removeImage callback asks for confirmation first. It then removes the image
                // in a fixed slot (0, 1 or 2 for the first, second and third callback) and redraws
                // only that row. No just closes the dialog.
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
                        }).show();
            }

            @Override
            public void removeImage2(int position) {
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
                        }).show();
            }

            @Override
            public void removeImage3(int position) {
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
                        }).show();
            }
        });
        lv_Questions.setAdapter(adapter);
    }

    /**
     * onActivityResult matches this request code to recognise the camera result.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Path of the file created for the pending capture. setUpPhotoFile sets it, and it is reset to
     * null after a successful save; while set, it marks a file that may need deleting.
     */
    String mCurrentPhotoPath;
    /**
     * Row that started the pending capture; null until the first camera tap.
     */
    Integer mCurrentPosition;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // imageSaved becomes true as soon as a stored path is found on an OK result. From then on
        // the cleanup at the end leaves that file alone, even if resizing or writing throws.
        Boolean imageSaved = false;
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultCode == getActivity().RESULT_OK) {
                try {
                    if(mCurrentPhotoPath != null){
                        imageSaved = true;
                        // The full-size file passes through Utility.resizeBitmap with 1024 and
                        // 768, then Utility.resizeImage with 1024. The original is then deleted
                        // and rewritten as JPEG at quality 50, so only the reduced image stays on
                        // disk.
                        Bitmap bitmap1024 = Utility.resizeImage(Utility.resizeBitmap(mCurrentPhotoPath, 1024, 768), 1024);
                        File file = new File(mCurrentPhotoPath);
                        if (file.exists()) {
                            file.delete();
                        }
                        FileOutputStream fileOutputStream = new FileOutputStream(mCurrentPhotoPath);
                        bitmap1024.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
                        fileOutputStream.close();

                        // The thumbnail is decoded from the rewritten file, not the camera
                        // original. It is resized with 768, compressed again at quality 50 and
                        // Base64 encoded, and DEFAULT encoding splits the text into lines.
                        Bitmap bitmapThumb = Utility.resizeImage(BitmapFactory.decodeFile(mCurrentPhotoPath), 768);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmapThumb.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                        String imageThumb = android.util.Base64.encodeToString(baos.toByteArray(), android.util.Base64.DEFAULT);

                        // The thumbnail goes to the row that started the capture, and the list
                        // scrolls back to that row.
                        adapter.setImage(mCurrentPosition, imageThumb);
                        lv_Questions.scrollToPosition(mCurrentPosition);
                        // Clearing the path ends this capture, so the cleanup below skips it and a
                        // later unrelated result finds no path.
                        mCurrentPhotoPath = null;
                    }
                }
                catch (Exception e) {
                    Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }

        // Remove the placeholder file when no image was captured
        if(imageSaved == false && mCurrentPhotoPath != null){
            File file = new File(mCurrentPhotoPath);
            file.delete();
        }
    }

    private File setUpPhotoFile(int position) throws IOException {
        // Each part comes from its own DateTime.now() call with a Joda pattern: two-digit day,
        // month, year, 12-hour clock hour, minute and second.
        String day = DateTime.now().toString("dd");
        String month = DateTime.now().toString("MM");
        String year = DateTime.now().toString("yy");
        String hour = DateTime.now().toString("hh");
        String min = DateTime.now().toString("mm");
        String seconds = DateTime.now().toString("ss");
        // The name is the row's id, then " ( ", the twelve digits ddMMyyhhmmss, then ").jpg". An
        // item with id 7 therefore gets "7 ( " plus twelve digits plus ").jpg". Two captures for
        // one row within the same second share a name and a file.
        String filename = adapter.getItem(position).id + " ( "+ day + month + year + hour + min + seconds + ").jpg";
        File myDirectory = new File(Shared.ImagesURLCurrent);
        // mkdirs creates any missing folders of Shared.ImagesURLCurrent and leaves existing ones
        // alone. createNewFile can throw IOException, which cameraClicked turns into a toast.
        myDirectory.mkdirs();
        File file = new File (myDirectory + "/" + filename);
        file.createNewFile();
        // onActivityResult relies on this absolute path to find the file once the camera returns.
        mCurrentPhotoPath = file.getAbsolutePath();
        return file;
    }

    @Override
    public boolean SaveData() {
        // The shared RAMS data receives a reference to this list, not a copy, so later edits on
        // this page still show there. The method always reports success.
        Shared.Data.RAMS.RiskQuestions = questions;
        return true;
    }

    @Override
    public boolean IsValid() {
        rootView.clearFocus();
        // Questions are checked in list order. The first failure scrolls to its row, shows a toast
        // and returns false, so each tap reports only one problem.
        for (int i = 0; i < questions.size(); i++){
            RAMS_Question q = questions.get(i);

            // Type 1 needs comments only for the question with id 4 answered 1. A null comment
            // fails, but an empty string passes.
            if(q.question_Type == 1 && q.id == 4 && q.response == 1){
                if(q.comments == null){
                    lv_Questions.smoothScrollToPosition(i);
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter the number of operators required for " + q.title + "- " + q.question, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            if(q.question_Type == 2){
                // This null check must come before the isEmpty check below, otherwise a null
                // comment would throw instead of showing the toast.
                if(q.response == 1 && q.comments == null){
                    lv_Questions.smoothScrollToPosition(i);
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter the controls required for the risk " + q.question, Toast.LENGTH_SHORT).show();
                    return false;
                }

                if(q.response == 1 && q.comments.isEmpty()){
                    lv_Questions.smoothScrollToPosition(i);
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter the controls required for the risk " + q.question, Toast.LENGTH_SHORT).show();
                    return false;
                }

                // Every attached image needs a non-empty description, whatever the response. For
                // example, a question answered 0 with one undescribed photo still fails.
                for (int j = 0; j < q.Risk_Images.size(); j++){
                    if(q.Risk_Images.get(j).description == null){
                        lv_Questions.smoothScrollToPosition(i);
                        Toast.makeText(getActivity().getApplicationContext(), "Please enter the description for the image taken for the risk " + q.question, Toast.LENGTH_SHORT).show();
                        return false;
                    } else if(q.Risk_Images.get(j).description.isEmpty()){
                        lv_Questions.smoothScrollToPosition(i);
                        Toast.makeText(getActivity().getApplicationContext(), "Please enter the description for the image taken for the risk " + q.question, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }

            // A type 3 question fails while its response is still -1, meaning no option has been
            // chosen.
            if(q.question_Type == 3 && q.response == -1){
                lv_Questions.smoothScrollToPosition(i);
                Toast.makeText(getActivity().getApplicationContext(), "Please select a response for " + q.title + " - " + q.question, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // Reached when no question failed, including when the list is empty.
        return true;
    }
}
