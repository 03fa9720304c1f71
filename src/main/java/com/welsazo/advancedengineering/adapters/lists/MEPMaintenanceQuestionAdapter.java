/*
 * Drives a checklist of maintenance questions, one row_mep_pass_fail row each, where the user
 * picks Yes, No or N/A, types a comment with autocomplete from stored common faults, and attaches
 * up to three photos with descriptions. Each bind writes the question's values into the views,
 * then attaches listeners that write user input straight back into the same
 * MEP_Maintenance_Question object, so the list itself holds the answers. Camera and photo taps go
 * to an OnMEPMaintenanceQuestionClickListener with the row position, and after a photo is added
 * setImage rebinds that row. Listeners from the previous bind are detached before the views are
 * filled, or the old question would receive the new one's values.
 */
package com.welsazo.advancedengineering.adapters.lists;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.advancedengineering.MySQLHelper;
import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.helpers.OnMEPMaintenanceQuestionClickListener;
import com.welsazo.advancedengineering.models.MEP_Maintenance_Question;

import java.util.ArrayList;
import java.util.List;

public class MEPMaintenanceQuestionAdapter extends RecyclerView.Adapter<MEPMaintenanceQuestionAdapter.PassFailHolder> {

    /**
     * Caller's list, held by reference. Answers entered in the rows are written into these
     * objects.
     */
    public List<MEP_Maintenance_Question> questions;
    public OnMEPMaintenanceQuestionClickListener listener;

    public MEPMaintenanceQuestionAdapter(List<MEP_Maintenance_Question> questions, OnMEPMaintenanceQuestionClickListener listener) {
        this.questions = questions;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    public MEP_Maintenance_Question getItem(int position) {
        return questions.get(position);
    }

    /**
     * Hands the image string to the question's addImage, then calls notifyItemChanged so
     * onBindViewHolder runs again and redraws the three image slots for that row.
     */
    public void setImage(int position, String image) {
        questions.get(position).addImage(image);
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(final PassFailHolder holder, final int position) {
        final MEP_Maintenance_Question q = questions.get(position);
        // Puts the stored position number before the text. For example, position 3 with question
        // "Fan running?" shows "3. Fan running?".
        holder.vQuestion.setText(q.position + ". " + q.question);
        // a recycled row still has the listeners of the question it showed before
        holder.vRBGroup.setOnCheckedChangeListener(null);
        holder.vComments.removeTextChangedListener(holder.commentsWatcher);
        holder.txtImg1.removeTextChangedListener(holder.img1Watcher);
        holder.txtImg2.removeTextChangedListener(holder.img2Watcher);
        holder.txtImg3.removeTextChangedListener(holder.img3Watcher);
        // Stored response codes are 0 for No, 1 for Yes and 2 for N/A, and any other value leaves
        // no button checked. This check and the comments setText run while no listener is
        // attached, so filling the views writes nothing back into either question.
        if (q.response == 0) {
            holder.vRBNo.setChecked(true);
        } else if (q.response == 1) {
            holder.vRBYes.setChecked(true);
        } else if (q.response == 2) {
            holder.vRBNA.setChecked(true);
        } else {
            holder.vRBGroup.clearCheck();
        }
        holder.vComments.setText(q.comments);
        
        // Attached after the initial check above, so only user taps reach it. It maps the checked
        // button back to the same codes, and when no button is checked the response stays as it
        // was.
        holder.vRBGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (holder.vRBYes.isChecked()) {
                    q.response = 1;
                } else if(holder.vRBNo.isChecked()) {
                    q.response = 0;
                } else if(holder.vRBNA.isChecked()) {
                    q.response = 2;
                }
            }
        });

        // images
        for (int i=0; i<holder.vImageViews.size(); i++) {
            // All three slots are first blanked and hidden, so a recycled row does not show photos
            // from the question it held before. The two loops below then reveal only as many slots
            // as this question has images.
            holder.vImageViews.get(i).setImageBitmap(null);
        }
        for (int i=0; i<holder.layoutImages.size(); i++) {
            holder.layoutImages.get(i).setVisibility(View.GONE);
        }
        // Each image is stored as a Base64 string and is decoded to a bitmap on every bind. The
        // slot index follows the list index, so a question holds at most three images, one per
        // slot. BitmapFactory returns null for bytes it cannot decode, which leaves that slot
        // blank.
        for (int i=0; i<q.Question_Images.size(); i++) {
            byte[] data = Base64.decode(q.Question_Images.get(i).image, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            holder.vImageViews.get(i).setImageBitmap(bitmap);
        }

        // Descriptions are set while the image watchers are detached, so this does not write them
        // back into the model. For example, with two images, slots 1 and 2 become visible and slot
        // 3 stays hidden.
        for (int i=0; i<q.Question_Images.size(); i++) {
            holder.txtImgDescriptions.get(i).setText(q.Question_Images.get(i).description);
            holder.layoutImages.get(i).setVisibility(View.VISIBLE);
        }
        
        holder.btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera button and each photo report only the row position captured at this
                // bind. Removing a photo is left to removeImage1 through removeImage3 on the
                // listener.
                listener.cameraClicked(position);
            }
        });
        
        holder.img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.removeImage1(position);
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
        
        // Each watcher is stored in the holder so the next bind can detach it. The size guard
        // ignores typing into a slot that has no image: with one image, edits to the second and
        // third fields change nothing.
        holder.txtImg1.addTextChangedListener(holder.img1Watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (q.Question_Images.size() < 1) {
                    return;
                }
                q.Question_Images.get(0).description = holder.txtImg1.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        holder.txtImg2.addTextChangedListener(holder.img2Watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (q.Question_Images.size() < 2) {
                    return;
                }
                q.Question_Images.get(1).description = holder.txtImg2.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        holder.txtImg3.addTextChangedListener(holder.img3Watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (q.Question_Images.size() < 3) {
                    return;
                }
                q.Question_Images.get(2).description = holder.txtImg3.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // comments autocomplete from common faults
        ArrayList<String> commonFaults = MySQLHelper.DB_MEP_Maintenance_Questions.filterCommonFaults("");
        // Starts from the full list returned by filterCommonFaults with an empty filter. The
        // adapter is created anew on each bind, and the background filter replaces its contents
        // later.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(holder.itemView.getContext(), android.R.layout.simple_dropdown_item_1line, commonFaults);
        holder.vComments.setAdapter(adapter);
        holder.vComments.addTextChangedListener(holder.commentsWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, int start, int count, int after) {
                // Filtering starts only once the field already holds two or more characters. The
                // lookup runs off the main thread, and any exception there is printed and turned
                // into a null result.
                if (charSequence.length() > 1) {
                    // filter common faults in the background
                    new AsyncTask<String, Void, ArrayList<String>>() {
                        @Override
                        protected ArrayList<String> doInBackground(String... param) {
                            ArrayList<String> filteredItems = null;
                            try {
                                filteredItems = MySQLHelper.DB_MEP_Maintenance_Questions.filterCommonFaults(charSequence.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return filteredItems;
                        }

                        @Override
                        protected void onPostExecute(ArrayList<String> result) {
                            // Runs on the main thread. The suggestions are cleared first, so a
                            // null result leaves none until the next lookup.
                            adapter.clear();
                            if (result != null) {
                                for (String s : result) {
                                    adapter.add(s);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }.execute(charSequence.toString());
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Copies the whole field into the question on every change, so the comment stays
                // current without a separate save step.
                q.comments = holder.vComments.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public PassFailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_mep_pass_fail, parent, false);
        return new PassFailHolder(view);
    }

    /**
     * Holds one row's views. The three image, description and layout views are also kept in lists
     * so binds can reach slot i by index, with indexes 0 to 2 matching img1 to img3.
     */
    public class PassFailHolder extends RecyclerView.ViewHolder {
        protected TextView vQuestion;
        protected RadioGroup vRBGroup;
        protected RadioButton vRBYes;
        protected RadioButton vRBNo;
        protected RadioButton vRBNA;
        protected AutoCompleteTextView vComments;

        // images
        protected ArrayList<ImageView> vImageViews = new ArrayList<>();
        protected ArrayList<EditText> txtImgDescriptions = new ArrayList<>();
        protected ArrayList<LinearLayout> layoutImages = new ArrayList<>();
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
        protected TextWatcher commentsWatcher, img1Watcher, img2Watcher, img3Watcher;

        public PassFailHolder(View view) {
            super(view);
            vQuestion = view.findViewById(R.id.txtQuestion);
            vRBGroup = view.findViewById(R.id.rbGroup);
            vRBYes = view.findViewById(R.id.rbYes);
            vRBNo = view.findViewById(R.id.rbNo);
            vRBNA = view.findViewById(R.id.rbNA);
            vComments = view.findViewById(R.id.txtComments);

            // images
            btnCamera = view.findViewById(R.id.btnCamera);
            img1 = view.findViewById(R.id.img1);
            img2 = view.findViewById(R.id.img2);
            img3 = view.findViewById(R.id.img3);
            txtImg1 = view.findViewById(R.id.txtImg1);
            txtImg2 = view.findViewById(R.id.txtImg2);
            txtImg3 = view.findViewById(R.id.txtImg3);
            layoutImg1 = view.findViewById(R.id.layoutImg1);
            layoutImg2 = view.findViewById(R.id.layoutImg2);
            layoutImg3 = view.findViewById(R.id.layoutImg3);

            // The order of these adds fixes the slot order used by the bind loops and by the image
            // watchers.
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
}
