/*
 * Collects the customer name, signature, signature date, other requirements and additional notes,
 * then builds and stores a new RAMS record from these plus the values earlier copied into
 * Shared.Data.RAMS, such as by FragmentRiskAssessmentStep1.SaveData. When the activity intent
 * carries LoadExisting=1, the fields are first filled from Shared.Data.RAMS.RAMS. SaveData checks
 * three required fields and then starts SaveRAMSTask. That task shows a blocking popup, runs
 * saveRAMS off the UI thread, and on success returns to SelectEquipmentActivity. Dates are shown
 * as dd/MM/yyyy but stored as yyyy/MM/dd.
 */
package com.welsazo.advancedengineering.rams;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.SelectEquipmentActivity;
import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.helpers.DatePickerFragment;
import com.welsazo.advancedengineering.helpers.Utility;
import com.welsazo.advancedengineering.helpers.ValidatedFragment;
import com.welsazo.advancedengineering.models.Location_Inspection;
import com.welsazo.advancedengineering.models.RAMS;
import com.welsazo.advancedengineering.models.RAMS_Answered_Question;
import com.welsazo.advancedengineering.models.RAMS_Question;
import com.welsazo.advancedengineering.models.RAMS_Risk_Image;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class FragmentMethodStatementStep2 extends ValidatedFragment {

    View rootView;

    EditText txtCustomer;
    Button btnClearCustomer;
    SignaturePad customerSig;
    EditText txtCustomerSignatureDate;
    ImageView btnCustomerSignatureDateSet;
    EditText txtOtherRequirements;
    EditText txtAdditionalNotes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_method_statement_step2, container, false);

        // setupControls must run before setupEvents and populateExistingData, since both use the
        // view fields it assigns and would hit null otherwise.
        setupControls();
        setupEvents();

        // The extra defaults to 0 when absent, so only an explicit 1 fills the fields from the
        // loaded record.
        if(getActivity().getIntent().getIntExtra("LoadExisting", 0) == 1)
            populateExistingData();

        return rootView;
    }

    private void setupControls()
    {
        txtCustomer = rootView.findViewById(R.id.txtCustomer);
        btnClearCustomer = rootView.findViewById(R.id.btnClearCustomer);
        customerSig = rootView.findViewById(R.id.customerSig);
        txtCustomerSignatureDate = rootView.findViewById(R.id.txtCustomerSignatureDate);
        btnCustomerSignatureDateSet = rootView.findViewById(R.id.btnCustomerSignatureDateSet);
        txtOtherRequirements = rootView.findViewById(R.id.txtOtherRequirements);
        txtAdditionalNotes = rootView.findViewById(R.id.txtAdditionalNotes);
    }

    private void setupEvents()
    {
        btnClearCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customerSig.clear();
            }
        });

        // Opens a date picker seeded with the date already in the field, or with today when the
        // field is empty, and writes the chosen date back as dd/MM/yyyy.
        btnCustomerSignatureDateSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DatePickerFragment dateFragment = new DatePickerFragment();

                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // The Android picker reports months from 0 while Joda counts from 1, so
                        // monthOfYear 0 becomes month 1, January; the time is fixed at midnight.
                        DateTime selectedDate = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0);
                        String formattedDate = selectedDate.toString("dd/MM/yyyy");
                        txtCustomerSignatureDate.setText(formattedDate);
                    }
                };

                dateFragment.SetListener(listener);

                // The seed date is passed as dd/MM/yyyy text, the same format the listener writes,
                // so reopening the picker starts from the previous choice.
                String currentDate = txtCustomerSignatureDate.getText().toString();
                Bundle bundle = new Bundle();
                if(currentDate.isEmpty())
                {
                    currentDate = DateTime.now().toString("dd/MM/yyyy");
                }
                bundle.putString("date",currentDate);
                dateFragment.setArguments(bundle);
                dateFragment.show(getFragmentManager(), "datePicker");
            }
        });

    }

    /**
     * Fills the fields from the loaded record; each call to it requires setupControls to have run
     * first.
     */
    private void populateExistingData() {
        txtCustomer.setText(Shared.Data.RAMS.RAMS.customer_Name);

        // A stored date containing 'T' is read with Joda's default ISO parser; any other value is
        // expected in the yyyy/MM/dd form that saveRAMS writes. Both are shown as dd/MM/yyyy. A
        // null date throws here.
        if(Shared.Data.RAMS.RAMS.customer_Signature_Date.contains("T"))
        {
            DateTime date = DateTime.parse(Shared.Data.RAMS.RAMS.customer_Signature_Date);
            txtCustomerSignatureDate.setText(date.toString("dd/MM/yyyy"));
        }
        else
        {
            DateTime date = DateTime.parse(Shared.Data.RAMS.RAMS.customer_Signature_Date, DateTimeFormat.forPattern("yyyy/MM/dd"));
            txtCustomerSignatureDate.setText(date.toString("dd/MM/yyyy"));
        }

        // The stored signature is base64 text, decoded into a bitmap for the pad, the reverse of
        // the ImageToBase64 call in saveRAMS.
        customerSig.setSignatureBitmap(Utility.Base64ToImage(Shared.Data.RAMS.RAMS.customer_Signature));
        txtOtherRequirements.setText(Shared.Data.RAMS.RAMS.other_Requirements);
        txtAdditionalNotes.setText(Shared.Data.RAMS.RAMS.additional_Notes);
    }

    /**
     * Checks name, then signature, then date, toasting and returning false at the first one
     * missing. Other requirements and notes may stay empty. True only means the background save
     * was started; its outcome is reported in SaveRAMSTask.onPostExecute.
     */
    @Override public boolean SaveData()
    {
        if(txtCustomer.getText().toString().isEmpty())
        {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter a customer name", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(customerSig.isEmpty())
        {
            Toast.makeText(getActivity().getApplicationContext(), "Please record a customer signature", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(txtCustomerSignatureDate.getText().toString().isEmpty())
        {
            Toast.makeText(getActivity().getApplicationContext(), "Please select a date", Toast.LENGTH_SHORT).show();
            return false;
        }

        new SaveRAMSTask().execute(null, null, null);

        return true;
    }

    /**
     * Runs on SaveRAMSTask's background thread. Each call makes a new record with a fresh UUID,
     * even when the fields were loaded from an existing RAMS, so nothing is updated in place.
     */
    private Boolean saveRAMS()
    {
        // SAVE THE NEW RAMS
        RAMS newRAMS = new RAMS();
        newRAMS.id = UUID.randomUUID().toString();
        newRAMS.location_Inspection_Id = Shared.Data.selectedJob.location_Inspection_Id;
        newRAMS.tablet_User_Id = Shared.Data.selectedUser.id;
        newRAMS.created_At = DateTime.now().toString("yyyy/MM/dd HH:mm:ss");
        // These five values come from the holder's own fields, as set by
        // FragmentRiskAssessmentStep1.SaveData, not from the nested Shared.Data.RAMS.RAMS record
        // that is used for prefilling.
        newRAMS.client_Order_Num = Shared.Data.RAMS.client_Order_Num;
        newRAMS.client_Contact = Shared.Data.RAMS.client_Contact;
        newRAMS.site_Contact = Shared.Data.RAMS.site_Contact;
        newRAMS.job_Description = Shared.Data.RAMS.job_Description;
        newRAMS.estimated_Duration = Shared.Data.RAMS.estimated_Duration;
        newRAMS.customer_Name = txtCustomer.getText().toString();
        newRAMS.customer_Signature = Utility.ImageToBase64(customerSig.getSignatureBitmap());

        // The field's day/month/year text is parsed and rewritten year first. This cannot fail on
        // a picked date because the picker listener always writes dd/MM/yyyy, but text typed in
        // another form would throw on this background thread.
        DateTime date = DateTime.parse(txtCustomerSignatureDate.getText().toString(), DateTimeFormat.forPattern("dd/MM/yyyy"));
        newRAMS.customer_Signature_Date = date.toString("yyyy/MM/dd");
        newRAMS.other_Requirements = txtOtherRequirements.getText().toString();
        newRAMS.additional_Notes = txtAdditionalNotes.getText().toString();

        // Each risk question becomes an answered question holding a new UUID and the new RAMS id.
        // Its images are copied into new image objects linked by the answered question's id, which
        // is why that id is set before the inner loop.
        for(int i = 0; i < Shared.Data.RAMS.RiskQuestions.size(); i++)
        {
            RAMS_Question question = Shared.Data.RAMS.RiskQuestions.get(i);

            RAMS_Answered_Question answered_question = new RAMS_Answered_Question();
            answered_question.id = UUID.randomUUID().toString();
            answered_question.rams_Question_Id = question.id;
            answered_question.response = question.response;
            answered_question.response2 = question.response2;
            answered_question.comments = question.comments;
            answered_question.further_Action = question.further_Action;
            answered_question.rams_Id = newRAMS.id;

            for(int s = 0; s < question.Risk_Images.size(); s++)
            {
                RAMS_Risk_Image image = new RAMS_Risk_Image();
                image.image = question.Risk_Images.get(s).image;
                image.rams_Answered_Question_Id = answered_question.id;
                image.image_Taken_At = question.Risk_Images.get(s).image_Taken_At;
                image.description = question.Risk_Images.get(s).description;

                answered_question.rams_Risk_Images.add(image);
            }

            newRAMS.rams_Answered_Questions.add(answered_question);
        }

        // Method questions are copied the same way but carry no images.
        for(int i = 0; i < Shared.Data.RAMS.MethodQuestions.size(); i++)
        {
            RAMS_Question question = Shared.Data.RAMS.MethodQuestions.get(i);

            RAMS_Answered_Question answered_question = new RAMS_Answered_Question();
            answered_question.id = UUID.randomUUID().toString();
            answered_question.rams_Question_Id = question.id;
            answered_question.response = question.response;
            answered_question.response2 = question.response2;
            answered_question.comments = question.comments;
            answered_question.further_Action = question.further_Action;
            answered_question.rams_Id = newRAMS.id;

            newRAMS.rams_Answered_Questions.add(answered_question);
        }

        // The job and shared state change only when the insert reports success. On failure the
        // entered data stays in Shared.Data.RAMS, so the save can be tried again.
        if(Shared.db.DB_RAMS.add(Shared.db.getWritableDatabase(), newRAMS, true))
        {
            // UPDATE THE JOB WITH THE NEW RAMS ID and SAVE JOB TO DATABASE
            Location_Inspection inspection = Shared.db.DB_Location_Inspection.getById(Shared.Data.selectedJob.location_Inspection_Id);
            // The inspection is read from the database, so the row is saved with its stored values
            // plus the new current RAMS id.
            inspection.current_Rams_Id = newRAMS.id;
            Shared.db.DB_Location_Inspection.update(Shared.db.getWritableDatabase(), inspection, true);

            // CLEAR THE OLD RAMS
            Shared.Data.RAMS.Clear();

            // UPDATE CURRENT JOB WITH THE NEW RAMS ID
            Shared.Data.selectedJob.current_Rams_Id = newRAMS.id;

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * The constructor runs on the thread that creates the task, which is the UI thread in
     * SaveData, so the popup shows before the background work begins.
     */
    class SaveRAMSTask extends AsyncTask<Void, Boolean, Boolean> {

        Dialog popupDialog;

        public SaveRAMSTask()
        {
            AlertDialog.Builder popupBuilder = new AlertDialog.Builder(getActivity());

            LayoutInflater layoutInflater = (LayoutInflater)getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = layoutInflater.inflate(R.layout.popup_update, null);
            TextView txtMessage = layout.findViewById(R.id.txtMessage);
            txtMessage.setText("SAVING");
            popupBuilder.setView(layout);

            popupBuilder.create();
            popupDialog = popupBuilder.show();
            // Making the popup non-cancelable keeps the user from acting on the screen while the
            // record is being written.
            popupDialog.setCancelable(false);
            popupDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            return saveRAMS();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The popup is dismissed before either branch, so it closes on failure as well as on
            // success.
            popupDialog.dismiss();

            if(result)
            {
                Toast.makeText(getActivity().getApplicationContext(), "Successfully saved RAMS", Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(getContext(), SelectEquipmentActivity.class);
                // CLEAR_TOP removes the activities above an existing SelectEquipmentActivity, and
                // finish closes this one, so back navigation does not return to the finished form.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
            }
            else
            {
                Toast.makeText(getContext(), "Error saving RAMS.", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
