/*
 * Runs the last step of a crane maintenance inspection: it collects the customer's name, signature
 * and signature date, the hours-in-service figure, a yes/no return-to-service answer, an inspected
 * date and up to three named photos. Saved answers are first loaded from
 * Shared.Data.Crane_Maintenance, and SaveData writes the screen back into that shared object.
 * Finish checks the required fields and then starts a background task. That task merges the shared
 * mechanical, brakes and electrical questions with this screen's values into one inspection record
 * and writes it through MySQLHelper. Photos pass through the camera, a resize-and-recompress step
 * and the three image slots, which are later encoded to Base64 for saving.
 */
package com.welsazo.advancedengineering.cranemaintenance;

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
import com.welsazo.advancedengineering.models.Crane_Maintenance_Inspection;
import com.welsazo.advancedengineering.models.Crane_Maintenance_Inspection_Image;
import com.welsazo.advancedengineering.models.Crane_Maintenance_Inspection_Question;
import com.welsazo.advancedengineering.models.Crane_Maintenance_Inspection_Question_Image;
import com.welsazo.advancedengineering.models.Crane_Maintenance_Question;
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

/**
 * The final inspection page, driven by the ValidatedFragment hooks SaveData and Finish. The three
 * ImageViews act as photo slots; a slot counts as taken exactly when its R.string.imageTagData tag
 * is non-null.
 */
public class FragmentCraneMaintenanceInspectionStep4 extends ValidatedFragment {

	View rootView;
	EditText txtCustomerName;
	Button btnClearCustomer;
	SignaturePad customerSig;
	EditText txtCustomerSignatureDate;
	ImageView btnCustomerSignatureDateSet;
	
	Button btnPictures;
	/**
	 * Absolute path of the photo being captured. It is set before the legacy camera starts, or
	 * from the result extra on the CameraActivity route, and reset to null once the photo has been
	 * stored.
	 */
	String mCurrentPhotoPath;
	/**
	 * Request codes that onActivityResult uses to tell the system camera route (1) from the
	 * CameraActivity route (2).
	 */
	static final int REQUEST_IMAGE_CAPTURE = 1;
	static final int REQUEST_IMAGE_CAPTURE_V2 = 2;
	ImageView img1;
	ImageView img2;
	ImageView img3;
	/**
	 * Capture times in yyyy/MM/dd HH:mm:ss, set by setPic for the slot being filled. getImages
	 * pairs each one with the bitmap of the same slot.
	 */
	String img1Timestamp;
	String img2Timestamp;
	String img3Timestamp;
	/**
	 * Rebound to the field of each new picture-name dialog, so it always refers to the most
	 * recently opened dialog.
	 */
	EditText txtPictureName;
	EditText txtHHIS;
	RadioGroup rbGroup;
	RadioButton rbYes;
	RadioButton rbNo;
	TextView txtPic1;
	TextView txtPic2;
	TextView txtPic3;
	
	TextView txtInspectedDate;
	ImageView btnInspectedDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Default VM policy, so file:// URIs can be handed to the camera app
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_crane_maintenance_inspection_step4, container, false);

		// Views must be bound before listeners are attached. loadHHIS runs before
		// populateSavedData so that a saved hours-in-service value replaces the equipment's stored
		// one.
		setupControls();
		setupEvents();
		loadHHIS();
		populateSavedData();
		
		return rootView;
	}
	
	private void setupControls() {
		txtCustomerName = rootView.findViewById(R.id.txtCustomer);
		btnClearCustomer = rootView.findViewById(R.id.btnClearCustomer);
		customerSig = rootView.findViewById(R.id.customerSig);
		txtCustomerSignatureDate = rootView.findViewById(R.id.txtCustomerSignatureDate);
		btnCustomerSignatureDateSet = rootView.findViewById(R.id.btnCustomerSignatureDateSet);
		
		btnPictures = rootView.findViewById(R.id.btnPictures);
		
		img1 = rootView.findViewById(R.id.img1);
		img2 = rootView.findViewById(R.id.img2);
		img3 = rootView.findViewById(R.id.img3);
		
		txtHHIS = rootView.findViewById(R.id.txtHHIS);
		rbGroup = rootView.findViewById(R.id.rbGroup);
		rbYes = rootView.findViewById(R.id.rbYes);
		rbNo = rootView.findViewById(R.id.rbNo);
		
		txtPic1 = rootView.findViewById(R.id.txtPic1);
		txtPic2 = rootView.findViewById(R.id.txtPic2);
		txtPic3 = rootView.findViewById(R.id.txtPic3);
		
		// Caption labels stay hidden until a named photo is assigned to their slot in the picture
		// dialog.
		txtPic1.setVisibility(View.GONE);
		txtPic2.setVisibility(View.GONE);
		txtPic3.setVisibility(View.GONE);
		
		btnInspectedDate = rootView.findViewById(R.id.btnInspectedDate);
		txtInspectedDate = rootView.findViewById(R.id.txtInspectedDate);
	}

	private void setupEvents() {
		btnInspectedDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same pattern serves both date buttons: the picker writes its choice back
				// into the field as dd/MM/yyyy and is seeded with the field's current text, or
				// today when the field is empty.
				DialogFragment datePickerFragment = new DatePickerFragment();
				((DatePickerFragment) datePickerFragment).SetListener(new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// DatePicker months are zero-based, so a reported month of 0 becomes Joda
						// month 1. The time is fixed at midnight because only the date is shown.
						String date = new DateTime(year, month + 1, day, 0, 0).toString("dd/MM/yyyy");
						txtInspectedDate.setText(date);
					}
				});

				Bundle b = new Bundle();
				
				String currDate = txtInspectedDate.getText().toString();
				if (currDate.isEmpty()) {
					currDate = DateTime.now().toString("dd/MM/yyyy");
				}
				
				// The seed date is passed to the picker as a fragment argument under the key
				// "date", in the same dd/MM/yyyy layout the field uses.
				b.putString("date", currDate);
				datePickerFragment.setArguments(b);

				datePickerFragment.show(getFragmentManager(), "datePicker");
			}
		});
		
		btnClearCustomer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customerSig.clear();
			}
		});

		btnCustomerSignatureDateSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment datePickerFragment = new DatePickerFragment();
				((DatePickerFragment) datePickerFragment).SetListener(new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						String date = new DateTime(year, month + 1, day, 0, 0).toString("dd/MM/yyyy");
						txtCustomerSignatureDate.setText(date);
					}
				});

				Bundle b = new Bundle();
				
				String currDate = txtCustomerSignatureDate.getText().toString();
				if (currDate.isEmpty()) {
					currDate = DateTime.now().toString("dd/MM/yyyy");
				}
				
				b.putString("date", currDate);
				datePickerFragment.setArguments(b);

				datePickerFragment.show(getFragmentManager(), "datePicker");
			}
		});
		
		btnPictures.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Takes the first free slot (img1, then img2, then img3) and keeps it for the Save
				// callback. A null result means all three slots are tagged.
				final ImageView openImageView = getOpenImageView();
				
				if (openImageView == null) {
					Toast.makeText(getActivity().getApplicationContext(),
											   "You have reached the maximum number of images.",
											   Toast.LENGTH_LONG).show();
					return;
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				LayoutInflater factory  =  getActivity().getLayoutInflater();

				final View textEntryView = factory .inflate(R.layout.popup_picturename, null);

	            builder.setView(textEntryView)
				       .setPositiveButton("Save", new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int id) {
							   
							   String pictureName = txtPictureName.getText().toString();
							   if (pictureName == null) {
								   Toast.makeText(getActivity().getApplicationContext(),
										   	      "Please enter a filename",
										   	      Toast.LENGTH_LONG).show();
								   return;
							   }
							   if (pictureName.equals("")) {
								   Toast.makeText(getActivity().getApplicationContext(),
										   	      "Please enter a filename",
										   	      Toast.LENGTH_LONG).show();
								   return;
							   }

							   // The extension is added here, but createImageFile later strips
							   // every non-alphanumeric character. For example, "Pump A" becomes
							   // "Pump A.jpg" here and ends up as the file "PumpAjpg.jpg".
							   if (!pictureName.toLowerCase().endsWith(".jpg"))
								   pictureName += ".jpg";

							   txtPictureName.setText(pictureName);
							   
							   // The typed name becomes the caption of the slot captured above.
							   // Only one of these three ids can match.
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
							   
							   // API 21 and above use the in-app CameraActivity, which reports the
							   // file path back. Older devices use the system camera writing to a
							   // file prepared in advance.
							   if (Build.VERSION.SDK_INT >= 21) {
									StartCameraV2(txtPictureName.getText().toString());
								} else {
									TakePicture(txtPictureName.getText().toString());
								}

						   }
	            })
	            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int id) {
						       dialog.cancel();
						  }
	            });
				
				// This lookup runs before show, but the Save listener only reads the field when
				// clicked, so it already holds this dialog's EditText by then.
				txtPictureName = textEntryView.findViewById(R.id.txtPictureName);
				
				builder.create();
				builder.show();
			}
		});
		
        // Tapping a filled slot offers to delete its photo. The slot's timestamp is reset on Yes.
        img1.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v)
 			{
 				removeImage(img1);
 			}
 		});
        
        img2.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v)
 			{
 				removeImage(img2);
 			}
 		});
        
        img3.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v)
 			{
 				removeImage(img3);
 			}
 		});
   
        // The two buttons are kept mutually exclusive by hand: checking one unchecks the other.
        // Unchecking triggers nothing further, because each listener acts only when its own button
        // is checked.
        rbYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (rbYes.isChecked() == true) rbNo.setChecked(false);
			}
		});
        
        rbNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (rbNo.isChecked() == true) rbYes.setChecked(false);
			}
		});

	}
	
	/**
	 * CameraActivity receives the chosen name under "pictureName". The result, handled in
	 * onActivityResult, carries the saved file path under "uri".
	 */
	private void StartCameraV2(String pictureName) {
		Intent i = new Intent(getContext(), CameraActivity.class);
		i.putExtra("pictureName", pictureName);
		startActivityForResult(i, REQUEST_IMAGE_CAPTURE_V2);					
	}
	
	private void TakePicture(String pictureName) {
		
		// The slot count is checked again here, in addition to the check in the button handler.
		if (getOpenImageView() == null) {
			Toast.makeText(getActivity().getApplicationContext(),
										   "You have reached the maximum number of images.",
										   Toast.LENGTH_LONG).show();
			return;
		}
		
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		// If no installed app handles ACTION_IMAGE_CAPTURE, the method returns silently. If the
		// file cannot be created, the exception message is toasted and the camera is not started.
		if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			File photoFile = null;
			try {
				photoFile = setUpPhotoFile(pictureName);
			} catch (Exception ex) {
				Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(),Toast.LENGTH_LONG).show();
			}
			
			if (photoFile != null) {
				// The camera writes straight into the pre-created file at mCurrentPhotoPath, so
				// onActivityResult reads the photo from that path rather than from the returned
				// intent.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);					
			}
		}		
	}
	
	/**
	 * Pre-fills hours in service from the selected equipment. populateSavedData may replace it
	 * afterwards.
	 */
	private void loadHHIS() {
		if (Shared.Data.selectedEquip.hhis != null) {
			txtHHIS.setText(Shared.Data.selectedEquip.hhis);
		}
	}
	
	private void populateSavedData() {
		// Saved dates can arrive in any of these layouts. The yyyy/MM/dd entry matches what
		// SaveData stores for the signature date.
		final DateTimeParser[] parsers = {
                DateTimeFormat.forPattern("dd/MM/yyyy").getParser(),
                DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss").getParser(),
                DateTimeFormat.forPattern("yyyy/MM/dd").getParser(),
                DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss").getParser(),
                DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'+01:00'").getParser(),
                DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").getParser()
        };
		// With a null printer, this formatter can only parse, never print. A string matching none
		// of the layouts makes parseDateTime throw IllegalArgumentException.
		DateTimeFormatter formatter = new DateTimeFormatterBuilder().append(null, parsers).toFormatter();
		
		if (Shared.Data.Crane_Maintenance.customer_Name != null) {
			txtCustomerName.setText(Shared.Data.Crane_Maintenance.customer_Name);
		}

		if (Shared.Data.Crane_Maintenance.customer_Signature != null) {
			// The signature is stored as Base64 and converted back to a bitmap before being drawn
			// onto the pad.
			customerSig.setSignatureBitmap(Utility.Base64ToImage(Shared.Data.Crane_Maintenance.customer_Signature));
		}
		
		if (Shared.Data.Crane_Maintenance.customer_Signature_Date != null) {
			DateTime d = formatter.parseDateTime(Shared.Data.Crane_Maintenance.customer_Signature_Date);
		    txtCustomerSignatureDate.setText(d.toString("dd/MM/yyyy"));
		}
		
		if (Shared.Data.Crane_Maintenance.hhis != null) {
			txtHHIS.setText(Shared.Data.Crane_Maintenance.hhis);
		}
		
		if (Shared.Data.Crane_Maintenance.safe_For_Use != null) {
			rbYes.setChecked(Shared.Data.Crane_Maintenance.safe_For_Use);
		}
	}
	
	@Override
	public boolean SaveData() {
		Shared.Data.Crane_Maintenance.customer_Name = txtCustomerName.getText().toString();
		Shared.Data.Crane_Maintenance.customer_Signature = customerSig.isEmpty() ? null : Utility.ImageToBase64(customerSig.getSignatureBitmap());
		if (txtCustomerSignatureDate.getText().toString().isEmpty()) {
			Shared.Data.Crane_Maintenance.customer_Signature_Date = DateTime.now().toString("yyyy/MM/dd");
		} else {
			Shared.Data.Crane_Maintenance.customer_Signature_Date = DateTime.parse(txtCustomerSignatureDate.getText().toString(), DateTimeFormat.forPattern("dd/MM/yyyy")).toString("yyyy/MM/dd");
		}
		// getImages re-encodes the bitmaps currently shown, so only photos still in a slot are
		// kept.
		Shared.Data.Crane_Maintenance.images = getImages();
		Shared.Data.Crane_Maintenance.hhis = txtHHIS.getText().toString();
		Shared.Data.Crane_Maintenance.safe_For_Use = rbYes.isChecked();

		return true;
	}

	@Override
	public boolean Finish() {
		
		if (txtCustomerName.getText().toString().isEmpty()) {
			Toast.makeText(getActivity().getApplicationContext(), "Please enter a customer name", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if (customerSig.isEmpty()) {
			Toast.makeText(getActivity().getApplicationContext(), "Please record a customer signature", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if (txtCustomerSignatureDate.getText().toString().isEmpty()) {
			Toast.makeText(getActivity().getApplicationContext(), "Please select a date for the customer signature", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (txtHHIS.getText().toString().isEmpty()) {
			Toast.makeText(getActivity().getApplicationContext(), "Please enter hours in service", Toast.LENGTH_SHORT).show();
			return false;
		}

		// The answer counts as given when either button is checked, so both true and false reach
		// the saved safe_For_Use.
		if (rbYes.isChecked() == false && rbNo.isChecked() == false) {
			Toast.makeText(getActivity().getApplicationContext(), "Please select whether the crane can be returned to service", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		// Every required field is non-empty here, which saveInspection relies on. For example, it
		// parses the signature date without checking for empty text.
		new SaveCraneMaintenanceTask().execute(null,null,null);

		return true;
	}
	
	/**
	 * Shows a non-cancellable "SAVING" dialog from the constructor, which runs on the calling UI
	 * thread. It then runs saveInspection in doInBackground and reacts to the Boolean result.
	 */
	class SaveCraneMaintenanceTask extends AsyncTask<Void, Boolean, Boolean> {

		Dialog d;

		public SaveCraneMaintenanceTask() {
			AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
			
	 		LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			View layout = inflater.inflate(R.layout.popup_update, null);
			TextView txtMessage = layout.findViewById(R.id.txtMessage);
			txtMessage.setText("SAVING");
			
			b.setView(layout);
			
			b.create();
			// The dialog cannot be dismissed by back or an outside touch, so it stays up until
			// onPostExecute dismisses it.
			d = b.show(); 
			d.setCancelable(false);
			d.setCanceledOnTouchOutside(false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			return FragmentCraneMaintenanceInspectionStep4.this.saveInspection();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			d.dismiss();

			// On success the app returns to SelectEquipmentActivity. CLEAR_TOP removes the
			// activities above it, and the hosting activity is also finished. On failure the user
			// stays on this step with the data still entered.
			if (result == true) {
				Toast.makeText(getContext(), "Successfully saved Crane Maintenance.", Toast.LENGTH_SHORT).show();

				Intent intent = new Intent(getContext(), SelectEquipmentActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
				getActivity().finish();

			} else {
				Toast.makeText(getContext(), "Error saving Crane Maintenance.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Builds the inspection record, stores it, and applies follow-up updates. It returns false
	 * only when the database insert does not return a positive id; the follow-up steps run only
	 * after a successful insert.
	 */
	private Boolean saveInspection() {

		Crane_Maintenance_Inspection inspection = new Crane_Maintenance_Inspection();
		
		inspection.equipment_Id = Shared.Data.selectedEquip.equipment_Id;
		inspection.location_Inspection_Id = Shared.Data.selectedJob.location_Inspection_Id;
		DateTime.parse(Shared.Data.Crane_Maintenance.inspected_At, DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
		String date = txtInspectedDate.getText().toString();
		// An empty inspected date falls back to today, formatted as dd/MM/yyyy before being parsed
		// by Utility.parseDateTime.
		if (date == null || date.isEmpty()) date = DateTime.now().toString("dd/MM/yyyy");
		DateTime d = Utility.parseDateTime(date);
		inspection.inspected_At = d.toString("yyyy/MM/dd HH:mm:ss");
		inspection.tablet_User_Id = Shared.Data.selectedUser.id;
		inspection.safe_For_Use = rbYes.isChecked();
		inspection.customer_Name = txtCustomerName.getText().toString();
		inspection.customer_Signature = Utility.ImageToBase64(customerSig.getSignatureBitmap());
		inspection.customer_Signature_Date = DateTime.parse(txtCustomerSignatureDate.getText().toString(), DateTimeFormat.forPattern("dd/MM/yyyy")).toString("yyyy/MM/dd");
		inspection.hhis = txtHHIS.getText().toString();
		// The three question groups are appended in a fixed order (mechanical, brakes, electrical)
		// into one list. Each question's position and number are copied unchanged, and its images
		// are copied into new image objects.
		inspection.rams_Id = Shared.Data.selectedJob.current_Rams_Id;
		
		for (Crane_Maintenance_Question mq : Shared.Data.Crane_Maintenance.MechanicalQuestions) {
			Crane_Maintenance_Inspection_Question iq = new Crane_Maintenance_Inspection_Question();
			
			iq.position = mq.position;
			iq.number = mq.number;
			iq.question = mq.question;
			iq.LT = mq.LT;
			iq.CT = mq.CT;
			iq.H = mq.H;
			iq.general = mq.general;
			iq.remarks = mq.remarks;
			
			for (Crane_Maintenance_Inspection_Question_Image mi : mq.Question_Images) {
				Crane_Maintenance_Inspection_Question_Image iqi = new Crane_Maintenance_Inspection_Question_Image();
				
				iqi.image = mi.image;
				iqi.image_Taken_At = mi.image_Taken_At;
				iqi.description = mi.description;
				
				iq.Crane_Maintenance_Inspection_Question_Images.add(iqi);
			}
			
			inspection.Crane_Maintenance_Inspection_Questions.add(iq);			

		}

		for (Crane_Maintenance_Question mq : Shared.Data.Crane_Maintenance.BrakesQuestions) {
			Crane_Maintenance_Inspection_Question iq = new Crane_Maintenance_Inspection_Question();
			
			iq.position = mq.position;
			iq.number = mq.number;
			iq.question = mq.question;
			iq.LT = mq.LT;
			iq.CT = mq.CT;
			iq.H = mq.H;
			iq.general = mq.general;
			iq.remarks = mq.remarks;
			
			for (Crane_Maintenance_Inspection_Question_Image mi : mq.Question_Images) {
				Crane_Maintenance_Inspection_Question_Image iqi = new Crane_Maintenance_Inspection_Question_Image();
				
				iqi.image = mi.image;
				iqi.image_Taken_At = mi.image_Taken_At;
				iqi.description = mi.description;
				
				iq.Crane_Maintenance_Inspection_Question_Images.add(iqi);
			}
			
			inspection.Crane_Maintenance_Inspection_Questions.add(iq);			

		}
		
		for (Crane_Maintenance_Question mq : Shared.Data.Crane_Maintenance.ElectricalQuestions) {
			Crane_Maintenance_Inspection_Question iq = new Crane_Maintenance_Inspection_Question();
			
			iq.position = mq.position;
			iq.number = mq.number;
			iq.question = mq.question;
			iq.LT = mq.LT;
			iq.CT = mq.CT;
			iq.H = mq.H;
			iq.general = mq.general;
			iq.remarks = mq.remarks;
			
			for (Crane_Maintenance_Inspection_Question_Image mi : mq.Question_Images) {
				Crane_Maintenance_Inspection_Question_Image iqi = new Crane_Maintenance_Inspection_Question_Image();
				
				iqi.image = mi.image;
				iqi.image_Taken_At = mi.image_Taken_At;
				iqi.description = mi.description;
				
				iq.Crane_Maintenance_Inspection_Question_Images.add(iqi);
			}
			
			inspection.Crane_Maintenance_Inspection_Questions.add(iq);			

		}

		inspection.Crane_Maintenance_Inspection_Images = getImages();

		// A positive row id counts as success. Only then is the location-inspection/equipment pair
		// marked as maintenance completed.
		long id = MySQLHelper.DB_Crane_Maintenance_Inspections.add(Shared.db.getWritableDatabase(), inspection, true);
		if (id > 0) MySQLHelper.DB_Location_Inspection_Equip.markMaintenanceCompleted(Shared.Data.selectedJob.location_Inspection_Id, Shared.Data.selectedEquip.equipment_Id);
		else return false;
				
		SharedPreferences prefs = getActivity().getSharedPreferences("CraneMaintenance", Context.MODE_PRIVATE);
		// Drops the "CraneMaintenance" preference entry keyed by this equipment id once the
		// inspection is stored.
		prefs.edit().remove(Shared.Data.selectedEquip.equipment_Id).apply();
		
		// Writes the new hours in service onto the equipment row through bound parameters and sets
		// toBeSynced to 1 for that row.
		Shared.db.getWritableDatabase().execSQL("UPDATE equipment SET hhis = ?, toBeSynced = 1 WHERE id = ?", new String[] { txtHHIS.getText().toString(), Shared.Data.selectedEquip.equipment_Id });
		
		return true;
	}

	/* Utilities */
	
	private void removeImage(final ImageView img) {
		// On Yes, the bitmap and timestamp are cleared and the file named by the slot's tag is deleted
		// from Shared.ImagesURLCurrent. Clearing the tag frees the slot for getOpenImageView. On No,
		// nothing changes.
		new AlertDialog.Builder(getActivity())
	    .setTitle("Remove Picture")
	    .setMessage("Would you like to remove this picture?")
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            img.setImageBitmap(null);
	    	    File f = new File(Shared.ImagesURLCurrent + img.getTag(R.string.imageTagData));
	    	    f.delete();
	            img.setTag(R.string.imageTagData, null);         
	            if (img == img1) img1Timestamp = "";
	            if (img == img2) img2Timestamp = "";
	            if (img == img3) img3Timestamp = "";
	        }})
	     .setNegativeButton("No", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        }
	     })
	    .show();
	}
	
	/**
	 * The check order img1, img2, img3 sets which slot fills next. A slot freed by removal is
	 * reused before any later one.
	 */
	public ImageView getOpenImageView() {
		
		if (img1.getTag(R.string.imageTagData) == null) {
			return img1;
		}
		
		if (img2.getTag(R.string.imageTagData) == null) {
			return img2;
		}
		
		if (img3.getTag(R.string.imageTagData) == null) {
			return img3;
		}
		
		return null;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Boolean saved = false;
				
		// Both camera routes share this handler. For the system camera, the path was stored before
		// launch; for CameraActivity, it comes from the "uri" extra.
		if((requestCode == REQUEST_IMAGE_CAPTURE || requestCode == REQUEST_IMAGE_CAPTURE_V2) && resultCode ==  getActivity().RESULT_OK) {
			try {

		        if (requestCode == REQUEST_IMAGE_CAPTURE_V2) {
			        mCurrentPhotoPath = data.getStringExtra("uri");		        	
		        }

		        if (mCurrentPhotoPath != null) {
		        	saved = true;
		        	
			        // The photo is first resized through Utility and then scaled so that its
			        // longer side is 1024, keeping its aspect ratio.
			        Bitmap bmp = Utility.resizeBitmap(mCurrentPhotoPath, 1024, 768);
			        
			        bmp = Utility.resizeImage(bmp, 1024);
			        
					File f = new File(mCurrentPhotoPath);
			        // The original file is deleted and rewritten at the same path as a JPEG at
			        // quality 50, so the slot's file name stays the same.
			        if (f.exists()) f.delete();
			        
					FileOutputStream out = new FileOutputStream(mCurrentPhotoPath);
					bmp.compress(Bitmap.CompressFormat.JPEG, 50, out);
					out.close();
					
		            // setPic must run before mCurrentPhotoPath is cleared, because it also reads
		            // that field for its bounds decode.
		            setPic(mCurrentPhotoPath);
					
		            mCurrentPhotoPath = null;

				}
			} catch (Exception e) {
				Toast.makeText(getActivity().getApplicationContext(), e.getMessage(),Toast.LENGTH_LONG).show();
			}
		}
		
		// When nothing was saved (cancelled, failed, or an exception), the file pre-created at
		// mCurrentPhotoPath is deleted so that no empty placeholder is left behind.
		if (!saved && mCurrentPhotoPath != null) {
			File f = new File(mCurrentPhotoPath);
			f.delete();
		}
		
	}
	
	/**
	 * Fills the first free slot with the stored photo. The slot's timestamp is set before the tag,
	 * because the timestamp branch uses the same free-slot test that the tag would change. The tag
	 * holds only the file name; removeImage prefixes Shared.ImagesURLCurrent to it.
	 */
	private void setPic(String path) {

		ImageView imageView = getOpenImageView();

		int targetW = imageView.getWidth();
		int targetH = imageView.getHeight();

		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

		bmOptions.inJustDecodeBounds = false;
		bmOptions.inPurgeable = true;

		if (img1.getTag(R.string.imageTagData) == null) {
			img1Timestamp = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
		} else if (img2.getTag(R.string.imageTagData) == null) {
			img2Timestamp = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
		} else if (img3.getTag(R.string.imageTagData) == null) {
			img3Timestamp = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
		}
		
		Bitmap bitmap = BitmapFactory.decodeFile(path, bmOptions);

		File file = new File(path);
		
		imageView.setImageBitmap(bitmap);
		
		imageView.setTag(R.string.imageTagData, file.getName());
	}
	
	private File setUpPhotoFile(String pictureName) throws IOException {
		//set up actual empty file in which photo will live
		File f = createImageFile(pictureName);
		mCurrentPhotoPath = f.getAbsolutePath();
		
		return f;
	}
	
	/**
	 * The chosen name is sanitised to letters and digits only, with .jpg appended. An empty name
	 * falls back to the equipment serial number plus a ddMMyy time stamp, where hh gives the hour
	 * on a 12-hour clock. The storage directory is created if needed, and an empty file is created
	 * so the camera has a target.
	 */
	private File createImageFile(String pictureName) throws IOException {

		String sDay = DateTime.now().toString("dd");
		String sMonth = DateTime.now().toString("MM");
		String sYear = DateTime.now().toString("yy");
		String sHour = DateTime.now().toString("hh");
		String sMin = DateTime.now().toString("mm");
		String sSec = DateTime.now().toString("ss");
		
		String imageFileName = "";
		if (!pictureName.isEmpty()) {
			imageFileName = pictureName;
		} else {
			imageFileName = Shared.Data.selectedEquip.serial_Num + " " + sDay + sMonth + sYear + sHour + sMin + sSec;
		}
		
		// Plus signs are turned into spaces first, but the next step removes spaces as well, so a
		// plus sign simply disappears from the name.
		imageFileName = imageFileName.replace('+', ' ');
		imageFileName = imageFileName.replaceAll("[^a-zA-Z0-9]","");
		imageFileName += ".jpg";

		File storageDir = new File(Shared.ImagesURLCurrent);
		storageDir.mkdirs();

		File storageFile = new File(storageDir + "/" + imageFileName);
		storageFile.createNewFile();
		
		return storageFile;
	}

	/**
	 * Slots are read in order and empty ones are skipped. For example, with only img1 and img3
	 * filled, the list has two entries carrying img1Timestamp and img3Timestamp. Each bitmap is
	 * re-encoded as JPEG quality 50 and stored as default Base64, which includes line breaks.
	 */
	private ArrayList<Crane_Maintenance_Inspection_Image> getImages() {
		
		ArrayList<Crane_Maintenance_Inspection_Image> images = new ArrayList<Crane_Maintenance_Inspection_Image>();
		
		// The cast assumes the slot's drawable is a BitmapDrawable, as setImageBitmap produces. A
		// cleared slot gives null and is skipped.
		BitmapDrawable drawable = (BitmapDrawable) img1.getDrawable();
		
		if (drawable != null) {
			if (drawable.getBitmap() != null) {
				
				Bitmap b = drawable.getBitmap();
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				b.compress(Bitmap.CompressFormat.JPEG, 50, baos);
				byte[] imageBytes = baos.toByteArray();
							
				Crane_Maintenance_Inspection_Image i = new Crane_Maintenance_Inspection_Image();
				i.image = Base64.encodeToString(imageBytes, Base64.DEFAULT);
				i.image_Taken_At = img1Timestamp;
				
				images.add(i);				
			}
		}
		
		drawable = (BitmapDrawable) img2.getDrawable();
		
		if (drawable != null) {
			if (drawable.getBitmap() != null) {
				
				Bitmap b = drawable.getBitmap();
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				b.compress(Bitmap.CompressFormat.JPEG, 50, baos);
				byte[] imageBytes = baos.toByteArray();
							
				Crane_Maintenance_Inspection_Image i = new Crane_Maintenance_Inspection_Image();
				i.image = Base64.encodeToString(imageBytes, Base64.DEFAULT);
				i.image_Taken_At = img2Timestamp;
				
				images.add(i);				
			}
		}
		
		drawable = (BitmapDrawable) img3.getDrawable();
		
		if (drawable != null) {
			if (drawable.getBitmap() != null) {
				
				Bitmap b = drawable.getBitmap();
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				b.compress(Bitmap.CompressFormat.JPEG, 50, baos);
				byte[] imageBytes = baos.toByteArray();
							
				Crane_Maintenance_Inspection_Image i = new Crane_Maintenance_Inspection_Image();
				i.image = Base64.encodeToString(imageBytes, Base64.DEFAULT);
				i.image_Taken_At = img3Timestamp;
				
				images.add(i);				
			}
		}
		
		return images;
	}
}
