/*
 * Displays crane maintenance questions as editable rows and writes every edit straight back into
 * the Crane_Maintenance_Question objects of the questions list. onCreateViewHolder inflates a row
 * and gives its four spinners one ArrayAdapter over the response strings loaded in the
 * constructor. onBindViewHolder fills the row from its question, detaches the text watchers left
 * from the row's last question, and attaches new watchers and spinner listeners that update this
 * question. Camera and image taps go to the OnCraneMaintenanceQuestionClickListener with the row
 * position, and setImage adds a picture and has the row rebound so it appears.
 */
package com.welsazo.advancedengineering.adapters.lists;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.advancedengineering.MySQLHelper;
import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.helpers.OnCraneMaintenanceQuestionClickListener;
import com.welsazo.advancedengineering.models.Crane_Maintenance_Question;

import java.util.ArrayList;
import java.util.List;

public class CraneMaintenanceQuestionAdapter extends RecyclerView.Adapter<CraneMaintenanceQuestionAdapter.QuestionViewHolder>{

    /**
     * Holds one row's views; the three image views, description fields and image layouts are also
     * put into three lists in the same order, so index i in each list refers to image slot i + 1
     * and matches Question_Images index i.
     */
    public class QuestionViewHolder extends  RecyclerView.ViewHolder{
        protected TextView vQuestion;
        protected Spinner vLT;
        protected Spinner vCT;
        protected Spinner vH;
        protected Spinner vGeneral;
        protected LinearLayout vLayoutComments;
        protected EditText vRemarks;
        protected Button btnCamera;
        protected ImageView img1;
        protected ImageView img2;
        protected ImageView img3;
        protected EditText txtImg1;
        protected EditText txtImg2;
        protected EditText txtImg3;
        protected LinearLayout layoutImg1;
        protected LinearLayout layoutImg2;
        protected LinearLayout layoutImg3;
        protected ArrayList<ImageView> vImageViews = new ArrayList<ImageView>();
        protected ArrayList<EditText> txtImgDescriptions = new ArrayList<EditText>();
        protected ArrayList<LinearLayout> layoutImages = new ArrayList<LinearLayout>();
        /**
         * Kept on the holder so the next bind of this row can remove exactly these watchers before
         * attaching ones for a different question.
         */
        protected TextWatcher remarksWatcher, img1Watcher, img2Watcher, img3Watcher;

        public QuestionViewHolder(View view){
            super(view);

            vQuestion = (TextView) view.findViewById(R.id.txtItem);
            vLT = (Spinner) view.findViewById(R.id.cmbLT);
            vCT = (Spinner) view.findViewById(R.id.cmbCT);
            vH = (Spinner) view.findViewById(R.id.cmbH);
            vGeneral = (Spinner) view.findViewById(R.id.cmbGeneral);
            vLayoutComments = (LinearLayout) view.findViewById(R.id.layoutComments);
            vRemarks = (EditText) view.findViewById(R.id.txtRemarks);
            btnCamera = (Button) view.findViewById(R.id.btnCamera);
            img1 = (ImageView) view.findViewById(R.id.img1);
            img2 = (ImageView) view.findViewById(R.id.img2);
            img3 = (ImageView) view.findViewById(R.id.img3);
            txtImg1 = (EditText) view.findViewById(R.id.txtImg1);
            txtImg2 = (EditText) view.findViewById(R.id.txtImg2);
            txtImg3 = (EditText) view.findViewById(R.id.txtImg3);
            layoutImg1 = (LinearLayout) view.findViewById(R.id.layoutImg1);
            layoutImg2 = (LinearLayout) view.findViewById(R.id.layoutImg2);
            layoutImg3 = (LinearLayout) view.findViewById(R.id.layoutImg3);

            vImageViews.add(img1);
            vImageViews.add(img2);
            vImageViews.add(img3);

            txtImgDescriptions.add(txtImg1);
            txtImgDescriptions.add(txtImg2);
            txtImgDescriptions.add(txtImg3);

            layoutImages.add(layoutImg1);
            layoutImages.add(layoutImg2);
            layoutImages.add(layoutImg3);
        }
    }

    /**
     * Receives camera taps and image taps, each with the row position from the bind that set the
     * click listener.
     */
    public OnCraneMaintenanceQuestionClickListener listener;
    /**
     * The list the rows show and edit in place; spinner, remarks and image description changes all
     * land in these objects without a separate save step.
     */
    public List<Crane_Maintenance_Question> questions;
    /**
     * Response labels shown in every spinner, read once when the adapter is built; a spinner
     * position is an index into this list.
     */
    public ArrayList<String> responses;

    public CraneMaintenanceQuestionAdapter(List<Crane_Maintenance_Question> questions, OnCraneMaintenanceQuestionClickListener listener){
        this.questions = questions;
        this.listener = listener;
        this.responses = MySQLHelper.DB_Crane_Maintenance_Questions.getResponses();
    }

    @Override
    public int getItemCount(){
        return this.questions.size();
    }

    public Crane_Maintenance_Question getItem(int position)
    {
         return this.questions.get(position);
    }

    /**
     * Adds the image to the question at position through addImage, then asks RecyclerView to
     * rebind that row, which makes onBindViewHolder decode and show the new image.
     */
    public void setImage(int position, String image){
        this.questions.get(position).addImage(image);
        this.notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(final QuestionViewHolder holder, final int position)
    {
        final Crane_Maintenance_Question question = this.questions.get(position);

        // Category id 1, 2 or 3 gives MECHANICAL, BRAKES or ELECTRICAL; any other id leaves the
        // prefix empty. For example, id 2 with number 5 and question "Pads worn" shows "BRAKES - 5
        // - Pads worn".
        String category = "";
        if(question.crane_Maintenance_Question_Category_Id == 1) category = "MECHANICAL";
        else if(question.crane_Maintenance_Question_Category_Id == 2) category = "BRAKES";
        else if(question.crane_Maintenance_Question_Category_Id == 3) category = "ELECTRICAL";

        holder.vQuestion.setText(category + " - " + question.number + " - " + question.question);

        // Stored values are spinner indexes, and a null value selects index 0, the first response.
        // The selection is applied before handleComboBoxes attaches this question's listeners;
        // false sets it without animation.
        holder.vLT.setSelection(getIndexPosition(question.LT), false);
        holder.vCT.setSelection(getIndexPosition(question.CT), false);
        holder.vH.setSelection(getIndexPosition(question.H), false);
        holder.vGeneral.setSelection(getIndexPosition(question.general), false);

        // a recycled row still has the watchers of the question it showed before
        holder.vRemarks.removeTextChangedListener(holder.remarksWatcher);
        holder.txtImg1.removeTextChangedListener(holder.img1Watcher);
        holder.txtImg2.removeTextChangedListener(holder.img2Watcher);
        holder.txtImg3.removeTextChangedListener(holder.img3Watcher);
        // Runs while no remarks watcher is attached, so putting this question's text into the
        // field does not write it into the question the row showed before.
        holder.vRemarks.setText(question.remarks);

        // Replaces the four spinner listeners with ones bound to this question.
        handleComboBoxes(holder, question);

        // Each change copies the whole field into question.remarks, so the model always holds the
        // current text.
        holder.vRemarks.addTextChangedListener(holder.remarksWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                question.remarks = holder.vRemarks.getText().toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        for(int i = 0; i < holder.vImageViews.size(); i++) holder.vImageViews.get(i).setImageBitmap(null); // reset the images to null
        // Every slot is hidden first; the next loop shows only as many slots as the question has
        // images, so a recycled row never keeps visible slots from its last question.
        for(int i = 0; i < holder.layoutImages.size(); i++) holder.layoutImages.get(i).setVisibility(View.GONE);

        // Images are stored as Base64 strings; each is decoded to bytes and then to a Bitmap in
        // slot i. The row has three slots, so a question with more than three images would index
        // past the holder lists.
        for(int i = 0; i < question.Question_Images.size(); i++) {
           final byte[] imageBytes = Base64.decode(question.Question_Images.get(i).image, Base64.DEFAULT);
           final Bitmap image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
           holder.vImageViews.get(i).setImageBitmap(image);
        }

        // Descriptions are filled and slots made visible only for images that exist; unused slots
        // may keep text from an earlier question but stay hidden.
        for(int i = 0; i < question.Question_Images.size(); i++) {
            holder.txtImgDescriptions.get(i).setText(question.Question_Images.get(i).description);
            holder.layoutImages.get(i).setVisibility(View.VISIBLE);
        }

        // The position captured here is the one bound now; since listeners are set on every bind,
        // a recycled row never reports its previous question's position.
        holder.btnCamera.setOnClickListener(new View.OnClickListener(){
           @Override
            public void onClick(View v){listener.cameraClicked(position);}
        });

        // The tapped slot is told apart by which method is called: img1 calls removeImage1, img2
        // removeImage2, img3 removeImage3.
        holder.img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {listener.removeImage1(position);
            }
        });

        holder.img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.removeImage2(position);
            }
        });

        holder.img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.removeImage3(position);
            }
        });


        // Writes to the first image's description only when the question has at least one image,
        // so typing in an unused slot changes nothing in the model.
        holder.txtImg1.addTextChangedListener(holder.img1Watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(question.Question_Images.size() < 1) return;
                System.out.println(question.Question_Images.size());
                question.Question_Images.get(0).description = holder.txtImg1.getText().toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same rule for the second slot, which needs at least two images before its text is
        // stored.
        holder.txtImg2.addTextChangedListener(holder.img2Watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(question.Question_Images.size() < 2) return;
                question.Question_Images.get(1).description = holder.txtImg2.getText().toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The third slot needs all three images to exist before its text is stored.
        holder.txtImg3.addTextChangedListener(holder.img3Watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(question.Question_Images.size() < 3) return;
                question.Question_Images.get(2).description = holder.txtImg3.getText().toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // One ArrayAdapter per row is shared by its four spinners, so all of them offer the same
        // responses list and the same positions.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_crane_maintenance_question, parent, false);
        QuestionViewHolder holder = new QuestionViewHolder(view);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(parent.getContext(), android.R.layout.simple_spinner_dropdown_item, responses);
        holder.vLT.setAdapter(adapter);
        holder.vCT.setAdapter(adapter);
        holder.vH.setAdapter(adapter);
        holder.vGeneral.setAdapter(adapter);
        return holder;
    }

    /**
     * Maps a stored value to a spinner index: null becomes 0, anything else is used as is, so a
     * stored 3 selects the fourth response.
     */
    private Integer getIndexPosition(Integer value)
    {
        if(value == null) return 0;
        return value;
    }

    /**
     * Returns the selected index unchanged, so LT, CT, H and general hold the spinner position
     * itself, the form getIndexPosition reads back.
     */
    private Integer getValuePosition(Integer index)
    {
        return index;
    }

    /**
     * Sets a selection listener on each of the four spinners that writes the selected position
     * into the matching field of question: vLT to LT, vCT to CT, vH to H and vGeneral to general.
     * Called on every bind so the listeners point at the question now shown.
     */
    private void handleComboBoxes(final QuestionViewHolder viewHolder, final Crane_Maintenance_Question question){
        viewHolder.vLT.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                question.LT = getValuePosition(viewHolder.vLT.getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        viewHolder.vCT.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                question.CT = getValuePosition(viewHolder.vCT.getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        viewHolder.vH.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                question.H = getValuePosition(viewHolder.vH.getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        viewHolder.vGeneral.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                question.general = getValuePosition(viewHolder.vGeneral.getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }
}
