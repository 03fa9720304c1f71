/*
 * Shows a list of RAMS_Question items in a RecyclerView, choosing one of four row layouts from
 * each item's question_Type: a check box, a risk row with controls and action text plus three
 * photo slots, a yes/no/N/A radio group, or a method row with two check boxes. The bind methods
 * write every user edit straight back into the list's objects through listeners and text watchers,
 * so the list itself holds the answers. response uses -1 for unanswered, 0 for no or unchecked, 1
 * for yes or checked and 2 for N/A. Each bind first detaches the listeners a recycled row still
 * carries, sets the widgets from the item, then attaches new listeners tied to that item. Camera
 * and image taps on risk rows go out to the OnRAMSRiskClickListener by position, and the caller
 * hands a captured photo back through setImage.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.helpers.OnRAMSRiskClickListener;
import com.welsazo.advancedengineering.models.RAMS_Question;

import java.util.ArrayList;
import java.util.List;

public class RAMSAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The questions shown, held by reference, so the caller reads the answers from these same
     * objects after editing.
     */
    public List<RAMS_Question> list;
    /**
     * Receives the camera and remove-image taps from risk rows.
     */
    public OnRAMSRiskClickListener listener;

    public RAMSAdapter(List<RAMS_Question> list, OnRAMSRiskClickListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    public RAMS_Question getItem(int position){
        return this.list.get(position);
    }

    /**
     * Adds a photo string to the question, ticks it and rebinds that row, so OnRiskBind opens the
     * risk section and decodes and shows the new image. index is the adapter position, the same
     * value cameraClicked passes out.
     */
    public void setImage(int index, String image){
        this.list.get(index).addImage(image);
        this.list.get(index).selected = true;
        notifyItemChanged(index);
    }

    @Override
    public int getItemViewType(int position) {
        // The value returned here is the viewType that onCreateViewHolder receives, so
        // question_Type alone decides which holder a row gets.
        return this.list.get(position).question_Type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RAMS_Question item = this.list.get(position);
        // Dispatch follows the same type numbers as onCreateViewHolder: 1 check box, 2 risk, 3
        // yes/no/N/A, and any other value goes to the method bind.
        if (item.question_Type == 1)
            OnCheckBoxBind(item, holder);
        else if (item.question_Type == 2)
            OnRiskBind(item, holder, position);
        else if (item.question_Type == 3)
            OnYesNoNABind(item, holder);
        else
            OnMethodBind(item, holder);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 1 to 4 pick the four row layouts; any other value gets the check-box layout.
        switch (viewType) {
            case 1:
                return new CheckBoxHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_rams_checkbox, parent, false));
            case 2:
                return new RiskHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_rams_risk, parent, false));
            case 3:
                return new YesNoNAHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_rams_yes_no_na, parent, false));
            case 4:
                return new MethodHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_rams_method, parent, false));
            default:
                return new CheckBoxHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_rams_checkbox, parent, false));
        }
    }

    /**
     * Views of a single check-box question; commentsWatcher keeps the watcher last attached so the
     * next bind can remove it.
     */
    public class CheckBoxHolder extends RecyclerView.ViewHolder {

        protected TextView vQuestion;
        protected CheckBox vSelected;
        protected LinearLayout layoutComments;
        protected EditText txtComments;
        protected TextWatcher commentsWatcher;

        public CheckBoxHolder(View vi){
            super(vi);
            this.vQuestion = vi.findViewById(R.id.txtQuestion);
            this.vSelected = vi.findViewById(R.id.chkSelected);
            this.layoutComments = vi.findViewById(R.id.layoutComments);
            this.txtComments = vi.findViewById(R.id.txtComments);
        }
    }

    private void OnCheckBoxBind(RAMS_Question item, RecyclerView.ViewHolder holder){
        CheckBoxHolder row = (CheckBoxHolder) holder;
        row.vQuestion.setText(item.title + " - " + item.question);

        // A check-box question does not stay unanswered: a response of -1 becomes 0 (unchecked)
        // the first time it is bound.
        if (item.response == -1)
            item.response = 0;
        // Clearing the listener first stops setChecked from firing the previous item's listener
        // and copying this item's state into that item.
        row.vSelected.setOnCheckedChangeListener(null);
        row.vSelected.setChecked(item.selected);
        // Only question id 4 has a comments box, and it shows only while the box is ticked.
        if (item.id == 4 && item.selected)
            row.layoutComments.setVisibility(View.VISIBLE);
        else
            row.layoutComments.setVisibility(View.GONE);
        // a recycled row still has the watcher of the question it showed before
        row.txtComments.removeTextChangedListener(row.commentsWatcher);
        // The text is set after the old watcher is removed, so this change is not copied into the
        // question the row showed before.
        if (item.comments != null)
            row.txtComments.setText(item.comments);
        else
            row.txtComments.setText("");

        row.vSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // response follows the box, 1 when ticked and 0 when not; unticking question 4
                // hides its comment box and drops any text typed there.
                item.selected = isChecked;
                row.vSelected.setChecked(item.selected);
                if (item.selected) {
                    item.response = 1;
                    if (item.id == 4) {
                        row.layoutComments.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    item.response = 0;
                    if (item.id == 4) {
                        row.layoutComments.setVisibility(View.GONE);
                        if (item.comments != null)
                            item.comments = null;
                    }
                }
            }
        });

        // Copies the whole field into item.comments on every keystroke; it is kept on the holder
        // so the next bind can detach it.
        row.txtComments.addTextChangedListener(row.commentsWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                item.comments = row.txtComments.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Views of a risk question. The three image views, description fields and image layouts are
     * also put into parallel lists, so index i in each list refers to photo slot i.
     */
    public class RiskHolder extends RecyclerView.ViewHolder {

        protected TextView vQuestion;
        protected CheckBox vSelected;
        protected LinearLayout vLayoutRisk;
        protected EditText vControls;
        protected EditText vAction;

        protected Button btnCamera;
        protected ImageView img1, img2, img3;
        protected EditText txtImg1, txtImg2, txtImg3;

        protected LinearLayout layoutImg1, layoutImg2, layoutImg3;
        /**
         * The last attached watchers, kept so OnRiskBind can detach them before binding another
         * item.
         */
        protected TextWatcher controlsWatcher, actionWatcher, img1Watcher, img2Watcher, img3Watcher;

        protected ArrayList<ImageView> vImageViews = new ArrayList<>();
        protected ArrayList<EditText> txtImgDescriptions = new ArrayList<>();
        protected ArrayList<LinearLayout> layoutImages = new ArrayList<>();

        public RiskHolder(View v){
            super(v);
            this.vQuestion = v.findViewById(R.id.txtQuestion);
            this.vSelected = v.findViewById(R.id.chkSelected);
            this.vLayoutRisk = v.findViewById(R.id.layoutRisk);
            this.vControls = v.findViewById(R.id.txtControls);
            this.vAction = v.findViewById(R.id.txtAction);

            this.btnCamera = v.findViewById(R.id.btnCamera);
            this.img1 = v.findViewById(R.id.img1);
            this.img2 = v.findViewById(R.id.img2);
            this.img3 = v.findViewById(R.id.img3);

            this.txtImg1 = v.findViewById(R.id.txtImg1);
            this.txtImg2 = v.findViewById(R.id.txtImg2);
            this.txtImg3 = v.findViewById(R.id.txtImg3);

            this.layoutImg1 = v.findViewById(R.id.layoutImg1);
            this.layoutImg2 = v.findViewById(R.id.layoutImg2);
            this.layoutImg3 = v.findViewById(R.id.layoutImg3);

            this.vImageViews.add(img1);
            this.vImageViews.add(img2);
            this.vImageViews.add(img3);

            this.txtImgDescriptions.add(txtImg1);
            this.txtImgDescriptions.add(txtImg2);
            this.txtImgDescriptions.add(txtImg3);

            this.layoutImages.add(layoutImg1);
            this.layoutImages.add(layoutImg2);
            this.layoutImages.add(layoutImg3);

        }
    }

    private void OnRiskBind(RAMS_Question item, RecyclerView.ViewHolder holder, int position){
        RiskHolder row = (RiskHolder) holder;
        row.vQuestion.setText(item.title + " - " + item.question);
        // The listener is cleared before setChecked for the same reason as in the check-box row.
        row.vSelected.setOnCheckedChangeListener(null);
        row.vSelected.setChecked(item.selected);
        // a recycled row still has the watchers of the risk it showed before
        row.vControls.removeTextChangedListener(row.controlsWatcher);
        row.vAction.removeTextChangedListener(row.actionWatcher);
        row.txtImg1.removeTextChangedListener(row.img1Watcher);
        row.txtImg2.removeTextChangedListener(row.img2Watcher);
        row.txtImg3.removeTextChangedListener(row.img3Watcher);

        // A recycled row may still show another risk's photos, so every slot is blanked and hidden
        // before the current images are drawn.
        for(int i=0; i<row.vImageViews.size(); i++){
            row.vImageViews.get(i).setImageBitmap(null);
        }

        for (int i=0; i<row.layoutImages.size(); i++){
            row.layoutImages.get(i).setVisibility(View.GONE);
        }

        for(int i=0; i<item.Risk_Images.size(); i++){
            // Each stored image is Base64 text; it is decoded to bytes and then to a Bitmap for
            // slot i. This runs on every bind, so a row with three photos decodes three bitmaps
            // each time it is bound.
            byte[] jpg = Base64.decode(item.Risk_Images.get(i).image, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
            row.vImageViews.get(i).setImageBitmap(bitmap);
        }

        // Descriptions are written after the watchers are removed, and only the used slots are
        // made visible; for example, two images show slots 0 and 1 and leave slot 2 hidden.
        for(int i=0; i<item.Risk_Images.size(); i++){
            row.txtImgDescriptions.get(i).setText(item.Risk_Images.get(i).description);
            row.layoutImages.get(i).setVisibility(View.VISIBLE);
        }

        // Binding also updates the item: a ticked risk gets response 1 and shows its saved text,
        // while an unticked one gets response 0 and has comments and further_Action cleared.
        if(item.selected){
            row.vLayoutRisk.setVisibility(View.VISIBLE);
            item.response = 1;
            if(item.comments != null)
                row.vControls.setText(item.comments);
            if (item.further_Action != null)
                row.vAction.setText(item.further_Action);
        }
        else{
            row.vLayoutRisk.setVisibility(View.GONE);
            item.response = 0;
            item.comments = null;
            item.further_Action = null;
        }

        row.vSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Unticking drops the typed controls and further action, which matches what
                // binding does for an unticked risk.
                item.selected = isChecked;
                row.vSelected.setChecked(item.selected);
                if(item.selected) {
                    row.vLayoutRisk.setVisibility(View.VISIBLE);
                    item.response = 1;
                }
                else {
                    row.vLayoutRisk.setVisibility(View.GONE);
                    item.response = 0;
                    item.comments = null;
                    item.further_Action = null;
                    item.selected = false;
                }
            }
        });

        // The controls text is stored in item.comments and the further-action text in
        // item.further_Action.
        row.vControls.addTextChangedListener(row.controlsWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                item.comments = row.vControls.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        row.vAction.addTextChangedListener(row.actionWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                item.further_Action = row.vAction.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        row.btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value this bind was given; the listener uses it to find the
                // question, and setImage takes the same index.
                listener.cameraClicked(position);
            }
        });

        // Tapping a photo asks the listener to remove the image in that slot; the adapter changes
        // nothing itself.
        row.img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.removeImage1(position);
            }
        });

        row.img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.removeImage2(position);
            }
        });

        row.img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.removeImage3(position);
            }
        });

        // Each description watcher writes into the image at its own slot index, so edits to the
        // second field go to Risk_Images.get(1).
        row.txtImg1.addTextChangedListener(row.img1Watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                item.Risk_Images.get(0).description = row.txtImg1.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        row.txtImg2.addTextChangedListener(row.img2Watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                item.Risk_Images.get(1).description = row.txtImg2.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        row.txtImg3.addTextChangedListener(row.img3Watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                item.Risk_Images.get(2).description = row.txtImg3.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Views of a yes/no/N/A question, including the comments label that is hidden for question 31.
     */
    public class YesNoNAHolder extends RecyclerView.ViewHolder {

        protected TextView vQuestion;
        protected RadioGroup vRBGroup;
        protected RadioButton vRBYes, vRBNo, vRBNA;
        protected TextView lblComments;
        protected EditText vComments;
        protected TextWatcher commentsWatcher;

        public YesNoNAHolder(View v){
            super(v);
            this.vQuestion = v.findViewById(R.id.txtQuestion);
            this.vRBGroup = v.findViewById(R.id.rbGroup);
            this.vRBYes = v.findViewById(R.id.rbYes);
            this.vRBNo = v.findViewById(R.id.rbNo);
            this.vRBNA = v.findViewById(R.id.rbNA);
            this.lblComments = v.findViewById(R.id.lblComments);
            this.vComments = v.findViewById(R.id.txtComments);
        }
    }

    private void OnYesNoNABind(RAMS_Question item, RecyclerView.ViewHolder holder){
        YesNoNAHolder row = (YesNoNAHolder) holder;
        row.vQuestion.setText(item.title + " - " + item.question);
        // a recycled row still has the listeners of the question it showed before
        row.vRBGroup.setOnCheckedChangeListener(null);
        row.vComments.removeTextChangedListener(row.commentsWatcher);
            row.vComments.setText(item.comments);

        // disabled greys out all three answers and the comment field; the question-31 cascade
        // below sets and clears it.
        if (item.disabled) {
            row.vRBYes.setEnabled(false);
            row.vRBNo.setEnabled(false);
            row.vRBNA.setEnabled(false);
            row.vComments.setEnabled(false);
        } else {
            row.vRBYes.setEnabled(true);
            row.vRBNo.setEnabled(true);
            row.vRBNA.setEnabled(true);
            row.vComments.setEnabled(true);
        }
        // The radio state comes from response: 0 is No, 1 is Yes, 2 is N/A, and any other value,
        // such as -1, leaves no button selected.
        if (item.response == 0)
            row.vRBNo.setChecked(true);
        else if(item.response == 1)
            row.vRBYes.setChecked(true);
        else if (item.response == 2)
            row.vRBNA.setChecked(true);
        else
            row.vRBGroup.clearCheck();

        // Question 31 offers only yes and no, with no N/A and no comments.
        if (item.id == 31) {
            row.vRBNA.setVisibility(View.GONE);
            row.lblComments.setVisibility(View.GONE);
            row.vComments.setVisibility(View.GONE);
        } else {
            row.vRBNA.setVisibility(View.VISIBLE);
            row.lblComments.setVisibility(View.VISIBLE);
            row.vComments.setVisibility(View.VISIBLE);
        }

        row.vRBGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The branches read which button is checked rather than using checkedId.
                if(row.vRBYes.isChecked()) {
                    item.response = 1;
                    // Answering yes to question 31 re-enables the other "Controls" questions
                    if (item.id == 31) {
                        // Example: if No on question 31 earlier set an unanswered "Controls"
                        // question to 2 and disabled it, answering Yes now finds response 2,
                        // resets it to -1, enables it and rebinds that row, which then shows no
                        // selection. A Controls question the user set to N/A also has response 2
                        // and is reset the same way.
                        for (int x = 0; x < list.size(); x++) {
                            RAMS_Question dataQuestion = list.get(x);
                            if (dataQuestion.title.equalsIgnoreCase("Controls") && dataQuestion.id != 31) {
                                if (dataQuestion.response == 2) {
                                    dataQuestion.response = -1;
                                    list.get(x).disabled = false;
                                    notifyItemChanged(x);
                                }
                            }
                        }
                    }
                }
                else if(row.vRBNo.isChecked()) {
                    item.response = 0;
                    // Answering no to question 31 marks the unanswered "Controls" questions N/A and disables them
                    if (item.id == 31) {
                        // Only "Controls" questions still at -1 are changed, so answers already
                        // given are kept; each one changed is rebound and shows N/A with its
                        // controls disabled.
                        for (int x = 0; x < list.size(); x++) {
                            RAMS_Question dataQuestion = list.get(x);
                            if (dataQuestion.title.equalsIgnoreCase("Controls") && dataQuestion.id != 31) {
                                if (dataQuestion.response == -1) {
                                    dataQuestion.response = 2;
                                    list.get(x).disabled = true;
                                    notifyItemChanged(x);
                                }
                            }
                        }
                    }
                }
                else if(row.vRBNA.isChecked())
                    item.response = 2;
            }
        });

        // The comments watcher stores the full text in item.comments on each change and is kept on
        // the holder for removal at the next bind.
        row.vComments.addTextChangedListener(row.commentsWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                item.comments = row.vComments.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Views of a method question: two independent check boxes, each with its own selected and
     * response fields, and an "other" text block.
     */
    public class MethodHolder extends RecyclerView.ViewHolder {

        protected TextView vQuestion;
        protected CheckBox vSelected, vSelected2;
        protected LinearLayout layoutOther;
        protected EditText vComments;
        protected TextWatcher commentsWatcher;

        public MethodHolder(View v){
            super(v);
            this.vQuestion = v.findViewById(R.id.txtQuestion);
            this.vSelected = v.findViewById(R.id.chkSelected);
            this.vSelected2 = v.findViewById(R.id.chkSelected2);
            this.layoutOther = v.findViewById(R.id.layoutOther);
            this.vComments = v.findViewById(R.id.txtComments);
        }
    }

    private void OnMethodBind(RAMS_Question item, RecyclerView.ViewHolder holder) {
        MethodHolder row = (MethodHolder) holder;
        row.vQuestion.setText(item.question);

        // Both answers become 0 (unchecked) the first time the row is bound, so neither stays at
        // -1.
        if (item.response == -1)
            item.response = 0;
        if (item.response2 == -1)
            item.response2 = 0;


        // a recycled row still has the watcher of the question it showed before
        row.vComments.removeTextChangedListener(row.commentsWatcher);
        // Only question id 71 shows the comment block with its saved text.
        if (item.id == 71) {
            row.layoutOther.setVisibility(View.VISIBLE);
            row.vComments.setText(item.comments);
        }
        else
            row.layoutOther.setVisibility(View.GONE);

        // Both listeners are cleared before setChecked, so restoring the state does not write into
        // the previous item.
        row.vSelected.setOnCheckedChangeListener(null);
        row.vSelected2.setOnCheckedChangeListener(null);
        row.vSelected.setChecked(item.selected);
        row.vSelected2.setChecked(item.selected2);

        row.vSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // response follows the first box and response2 the second, each 1 when ticked and
                // 0 when not.
                item.selected = isChecked;
                row.vSelected.setChecked(item.selected);
                if (item.selected) {
                    item.response = 1;
                }
                else
                    item.response = 0;
            }
        });

        row.vSelected2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                item.selected2 = isChecked;
                row.vSelected2.setChecked(item.selected2);
                if (item.selected2)
                    item.response2 = 1;
                else
                    item.response2 = 0;
            }
        });

        // This watcher is attached on every method row, though its field is visible only for
        // question 71.
        row.vComments.addTextChangedListener(row.commentsWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                item.comments = row.vComments.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }
}
