/*
 * Shows a list of crane maintenance questions in a one-column RecyclerView and lets the user
 * answer them, bulk-fill unanswered fields, and attach photos to each question. A photo is taken
 * either through the in-app CameraActivity or through the system camera. The result is shrunk,
 * rewritten on disk, and handed to the adapter as a base64 JPEG. mCurrentPosition and
 * mCurrentPhotoPath carry the target question and file from the camera launch to onActivityResult.
 * IsValid checks answers, remarks and image descriptions, and SaveData then publishes the same
 * question list to Shared.Data.
 */
package com.welsazo.advancedengineering.cranemaintenance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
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

public class FragmentCraneMaintenanceInspectionStep3 extends ValidatedFragment 
{
    View rootView;
    
    Button btnPassRemaining;
    Button btnNARemaining;
    RecyclerView lv_Questions;
    
    ArrayList<Crane_Maintenance_Question> questions;
    CraneMaintenanceQuestionAdapter adapter;

    /**
     * Index of the question that will receive the next photo; it is set just before a camera
     * activity is started and read back in onActivityResult.
     */
    Integer mCurrentPosition;
    /**
     * Path of the photo file in progress. setUpPhotoFile sets it for the system camera, and the
     * "uri" result extra sets it for CameraActivity. It is cleared once the image reaches the
     * adapter, otherwise the file is deleted after the result.
     */
    String mCurrentPhotoPath;
    /**
     * The two request codes let onActivityResult tell which camera path returned and where to find
     * the photo path.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int REQUEST_IMAGE_CAPTURE_V2 = 2;

	public FragmentCraneMaintenanceInspectionStep3()
	{
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		rootView = inflater.inflate(R.layout.fragment_crane_maintenance_inspection_step3, container, false);
		
		// Order matters: setupEvents uses the buttons found by setupControls, and loadQuestions
		// sets the adapter on the RecyclerView configured there.
		setupControls();
		setupEvents();
		loadQuestions();
		
		return rootView;
	}
	
	private void setupControls()
	{
		btnPassRemaining = (Button) rootView.findViewById(R.id.btnPassRemaining);
		btnNARemaining = (Button) rootView.findViewById(R.id.btnNARemaining);
		lv_Questions = (RecyclerView) rootView.findViewById(R.id.lv_Questions);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);
        lv_Questions.setLayoutManager(layoutManager);
        // Keeps up to 1000 off-screen rows cached instead of rebinding them. With the item
        // animator removed, notifyItemChanged redraws a row without a change animation.
        lv_Questions.setItemViewCacheSize(1000);
        lv_Questions.setItemAnimator(null);
	}
	
	private void setupEvents()
	{
		btnPassRemaining.setOnClickListener(new View.OnClickListener()
		{
            @Override
            public void onClick(View v)
            {
            	// Only fields still at 0 (unanswered) are set to 1, so choices already made
            	// survive; for example LT=2, CT=0 leaves LT at 2 and makes CT 1. A row may be
            	// notified up to four times, once per filled field.
            	for (int i=0; i<questions.size(); i++)
        		{
            		Crane_Maintenance_Question question = questions.get(i);            		
            		if (question.LT == 0)
            		{
            			question.LT = 1;
            			adapter.notifyItemChanged(i);
            		}
            		if (question.CT == 0)
            		{
            			question.CT = 1;
            			adapter.notifyItemChanged(i);
            		}
            		if (question.H == 0)
            		{
            			question.H = 1;
            			adapter.notifyItemChanged(i);
            		}
            		if (question.general == 0)
            		{
            			question.general = 1;
            			adapter.notifyItemChanged(i);
            		}
        		}
            }
		});
		
		btnNARemaining.setOnClickListener(new View.OnClickListener()
		{
            @Override
            public void onClick(View v)
            {
        		// Same as the pass button, but unanswered fields get 5; answered fields are
        		// untouched.
        		for (int i=0; i<questions.size(); i++)
        		{
        			Crane_Maintenance_Question question = questions.get(i);
            		if (question.LT == 0)
            		{
            			question.LT = 5;
            			adapter.notifyItemChanged(i);
            		}
            		if (question.CT == 0)
            		{
            			question.CT = 5;
            			adapter.notifyItemChanged(i);
            		}
            		if (question.H == 0)
            		{
            			question.H = 5;
            			adapter.notifyItemChanged(i);
            		}
            		if (question.general == 0)
            		{
            			question.general = 5;
            			adapter.notifyItemChanged(i);
            		}
        		}
            }
		});
	}
	
	private void loadQuestions()
	{
		// A list saved earlier by SaveData is reused so answers and images persist when the step
		// is shown again; otherwise a fresh list comes from the database. The fragment and adapter
		// share this one list object, so adapter edits are visible to IsValid and SaveData.
		if (Shared.Data.Crane_Maintenance.ElectricalQuestions != null)
			questions = Shared.Data.Crane_Maintenance.ElectricalQuestions;
		else
			questions = Shared.db.DB_Crane_Maintenance_Questions.getElectricalQuestions();
		
		adapter = new CraneMaintenanceQuestionAdapter(questions, new OnCraneMaintenanceQuestionClickListener()
		{

			@Override
			public void cameraClicked(int position) 
			{
				// A question already holding three images gets a toast instead of a camera launch.
				if (adapter.getItem(position).Question_Images.size() != 3)
				{
					// API 21 and above use CameraActivity; older devices fall back to the system
					// capture intent.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		            {
		            	StartCameraV2(position);
		            }
		            else
		            {
		            	TakePictures(position);
		            }
				}
				else
					Toast.makeText(getActivity().getApplicationContext(), "You have reached the max number of images", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void removeImage1(final int position)
			{
				new AlertDialog.Builder(getActivity()).setMessage("Are you sure you want to remove this image")
							.setPositiveButton("Yes", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// removeImage1/2/3 remove the image at index 0, 1 or 2 of the
									// question only after the user confirms, then refresh that
									// row.
									questions.get(position).removeImage(0);
									adapter.notifyItemChanged(position);
									dialog.dismiss();
								}
							})
							.setNegativeButton("No", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							})
							.show();
			}

			@Override
			public void removeImage2(final int position)
			{
				new AlertDialog.Builder(getActivity()).setMessage("Are you sure you want to remove this image")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						questions.get(position).removeImage(1);
						adapter.notifyItemChanged(position);
						dialog.dismiss();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				})
				.show();
			}

			@Override
			public void removeImage3(final int position)
			{
				new AlertDialog.Builder(getActivity()).setMessage("Are you sure you want to remove this image")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								questions.get(position).removeImage(2);
								adapter.notifyItemChanged(position);
								dialog.dismiss();
							}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					})
					.show();
			}
		});
		
		lv_Questions.setAdapter(adapter);
	}
	
	private String GetFileName(int position)
	{
		// The name is the question's position field plus a ddMMyyhhmmss stamp; "hh" is the 12-hour
		// clock, so 2 AM and 2 PM both give "02".
		String day = DateTime.now().toString("dd");
    	String month = DateTime.now().toString("MM");
    	String year = DateTime.now().toString("yy");
    	String hour = DateTime.now().toString("hh");
    	String minute = DateTime.now().toString("mm");
    	String second = DateTime.now().toString("ss");
    	
        return adapter.getItem(position).position + " ( " + day + month + year + hour + minute + second + ").jpg";
	}
	
	private void StartCameraV2(int position)
	{
		// Recorded before launch so the returned photo is attached to this question.
		// CameraActivity receives the file name and returns the saved path in the "uri" extra.
		mCurrentPosition = position;

        Intent cameraIntent = new Intent(getActivity(), CameraActivity.class);  
        cameraIntent.putExtra("pictureName", GetFileName(position));
        startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE_V2);
	}
	
	private void TakePictures(int position)
    {
        // If no activity can handle the capture intent, nothing happens and no file is created.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null)
        {
            File photoFile = null;
            
            // The target file is created first so its Uri can be passed as EXTRA_OUTPUT. On any
            // exception the message is toasted and the camera is not started.
            try
            {
            	photoFile = setUpPhotoFile(position);
            }
            catch (IOException e)
            {
            	photoFile = null;
            	Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
            catch (Exception e)
            {
            	photoFile = null;
            	Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
            
            if (photoFile != null)
            {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,  Uri.fromFile(photoFile));
                // Set only once a file exists, right before launching.
                mCurrentPosition = position;
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		// Stays false unless a photo path was found after an OK result; the cleanup at the end
		// relies on it.
		Boolean pictureTaken = false;
		
        if (requestCode == REQUEST_IMAGE_CAPTURE || requestCode == REQUEST_IMAGE_CAPTURE_V2)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                try
                {
                	if (requestCode == REQUEST_IMAGE_CAPTURE_V2)
            	    {
                		// For the system camera the path was already stored by setUpPhotoFile, so
                		// only the CameraActivity result needs reading.
                		mCurrentPhotoPath = data.getStringExtra("uri");
            	    }
                	
                	if (mCurrentPhotoPath != null)
                	{
                		pictureTaken = true;
                		
                		// The photo is decoded and scaled with Utility using limits 1024 and 768,
                		// then 1024. The original file is deleted and replaced by this version as
                		// JPEG quality 50.
                		Bitmap bitmap = Utility.resizeBitmap(mCurrentPhotoPath, 1024, 768);
                		bitmap = Utility.resizeImage(bitmap, 1024);
                		
                		File file = new File(mCurrentPhotoPath);
                	    if (file.exists())
                	    	file.delete();
                		
                		FileOutputStream out = new FileOutputStream(mCurrentPhotoPath);
                		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                		out.close();
                		
                		// The saved file is read back and scaled with limit 768. It is compressed
                		// again at quality 50, and those bytes are base64-encoded for the adapter.
                		bitmap = Utility.resizeImage(BitmapFactory.decodeFile(mCurrentPhotoPath), 768);
                    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    	bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                		byte[] b = baos.toByteArray();               		
                		String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
                		
                		adapter.setImage(mCurrentPosition, encodedImage);
                		// Clearing the path means a later cancelled capture cannot delete this
                		// stored photo.
                		mCurrentPhotoPath = null;
                	}
                }
                catch (Exception ex)
                {
                	// pictureTaken is already true here, so a failure while processing leaves the
                	// file on disk.
                	Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }

        // Runs for every result, including other request codes. After a cancel or failed result,
        // the file pre-created for the system camera is removed. For CameraActivity, only a path
        // left over from an earlier call would be deleted.
        if (pictureTaken == false)
        {
        	if (mCurrentPhotoPath != null)
        	{
	        	File file = new File(mCurrentPhotoPath);
	            file.delete();
        	}
        }
    }
	
    private File setUpPhotoFile(int position) throws IOException
    {
    	String day = DateTime.now().toString("dd");
    	String month = DateTime.now().toString("MM");
    	String year = DateTime.now().toString("yy");
    	String hour = DateTime.now().toString("hh");
    	String minute = DateTime.now().toString("mm");
    	String second = DateTime.now().toString("ss");
    	
        // Unlike GetFileName, this name uses the question's id field rather than its position
        // field.
        String imageFileName = adapter.getItem(position).id + " ( " + day + month + year + hour + minute + second + ").jpg";
        
        // The directory is created if missing, and the empty file is created up front for the
        // camera app to fill. The results of mkdirs and createNewFile are not checked.
        File storageDir = new File(Shared.ImagesURLCurrent);
        storageDir.mkdirs();
        
        File image = new File(storageDir + "/" + imageFileName);
        image.createNewFile();

        mCurrentPhotoPath = image.getAbsolutePath();
        
        return image;
    }

	@Override
	public boolean SaveData() 
	{
		// Stores the same list object, so loadQuestions picks up these answers and images the next
		// time the step is built.
		Shared.Data.Crane_Maintenance.ElectricalQuestions = questions;
		
		return true;
	}
	
	@Override
	public boolean IsValid()
	{
		rootView.clearFocus();
		
		for (int i=0; i<questions.size(); i++)
		{
			Crane_Maintenance_Question question = questions.get(i);
			// The check stops at the first question in list order with any field still 0, showing
			// one toast per call.
			if (question.LT == 0 || question.CT == 0 || question.H == 0 || question.general == 0)
			{
				Toast.makeText(getActivity().getApplicationContext(), "Please answer question " + question.number, Toast.LENGTH_SHORT).show();
				return false;
			}
			else if (question.LT == 2 || question.LT == 3 || question.LT == 4 
					|| question.CT == 2 || question.CT == 3 || question.CT == 4
					|| question.H == 2 || question.H == 3 || question.H == 4
					|| question.general == 2 || question.general == 3)
			{
				if (question.remarks == null)
				{
					Toast.makeText(getActivity().getApplicationContext(), "Please leave a remark for the defect selected in question " + question.number, Toast.LENGTH_SHORT).show();
					return false;
				}
				else
				{
					if (question.remarks.isEmpty())
					{
						Toast.makeText(getActivity().getApplicationContext(), "Please leave a remark for the defect selected in question " + question.number, Toast.LENGTH_SHORT).show();
						return false;
					}
				}
			}
			
			// Every attached image needs a non-empty description. Unlike the answer checks, this
			// also scrolls the list to the offending question.
			for (Crane_Maintenance_Inspection_Question_Image image : question.Question_Images)
			{
				if (image.description == null)
				{
					lv_Questions.smoothScrollToPosition(i);
					Toast.makeText(getActivity().getApplicationContext(), "Please enter the description for the image taken for question " + question.number + " - " + question.question, Toast.LENGTH_SHORT).show();
					return false;
				}
				else
				{
					if (image.description.isEmpty())
					{
						lv_Questions.smoothScrollToPosition(i);
						Toast.makeText(getActivity().getApplicationContext(), "Please enter the description for the image taken for question " + question.number + " - " + question.question, Toast.LENGTH_SHORT).show();
						return false;
					}
				}
			}
		}
		
		return true;
	}
}
