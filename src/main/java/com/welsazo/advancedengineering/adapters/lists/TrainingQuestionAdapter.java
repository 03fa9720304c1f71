/*
 * Shows Training_Question items as pass/fail rows with yes, no and N/A radio buttons and a
 * comments field, and writes each answer and comment back into the item objects held in questions.
 * Each item's group is used as the view type to choose between two row layouts that share one
 * holder class. Each bind detaches the listeners a recycled row still carries, restores the radio
 * state and text from the item, then attaches new listeners for the current item.
 */
package com.welsazo.advancedengineering.adapters.lists;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.models.Training_Question;

import java.util.List;

public class TrainingQuestionAdapter extends RecyclerView.Adapter<TrainingQuestionAdapter.PassFailHolder> {

    /**
     * Held by reference, so callers read the answers from these same objects.
     */
    public List<Training_Question> questions;

    public TrainingQuestionAdapter(List<Training_Question> questions){
        this.questions = questions;
    }

    @Override
    public int getItemCount() {
        return this.questions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // group is the view type: 2 picks the group-2 layout in onCreateViewHolder, and any other
        // value picks the group-1 layout.
        return this.questions.get(position).group;
    }

    @Override
    public void onBindViewHolder(@NonNull PassFailHolder holder, int position) {
        Training_Question item = this.questions.get(position);

        holder.vQuestion.setText(item.position + ". " + item.question);
        // a recycled row still has the listeners of the question it showed before
        holder.vRBGroup.setOnCheckedChangeListener(null);
        holder.vComments.removeTextChangedListener(holder.commentsWatcher);
        // response 0 is No, 1 is Yes, 2 is N/A, and any other value clears the group; this runs
        // with the listeners detached, so nothing is written back.
        if(item.response == 0)
            holder.vRBNo.setChecked(true);
        else if(item.response == 1)
            holder.vRBYes.setChecked(true);
        else if(item.response == 2)
            holder.vRBNA.setChecked(true);
        else
            holder.vRBGroup.clearCheck();

        holder.vComments.setText(item.comments);

        holder.vRBGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The buttons are read directly: yes sets response to 1, no to 0 and N/A to 2.
                if(holder.vRBYes.isChecked())
                    item.response = 1;
                else if(holder.vRBNo.isChecked())
                    item.response = 0;
                else if(holder.vRBNA.isChecked())
                    item.response = 2;
            }
        });

        // Kept on the holder so the next bind can remove it before showing another question.
        holder.vComments.addTextChangedListener(holder.commentsWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                item.comments = holder.vComments.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @NonNull
    @Override
    public PassFailHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v =  LayoutInflater.from(parent.getContext()).inflate(R.layout.row_training_group1_pass_fail, parent, false);
        // The group-1 layout is inflated first and replaced for group 2; both layouts need the ids
        // that PassFailHolder looks up.
        if(viewType == 2)
            v =  LayoutInflater.from(parent.getContext()).inflate(R.layout.row_training_group2_pass_fail, parent, false);
        return new PassFailHolder(v);
    }

    public class PassFailHolder extends RecyclerView.ViewHolder {

        protected TextView vQuestion;
        protected RadioGroup vRBGroup;
        protected RadioButton vRBYes, vRBNo, vRBNA;
        protected EditText vComments;
        protected TextWatcher commentsWatcher;

        public PassFailHolder(View v){
            super(v);
            this.vQuestion = v.findViewById(R.id.txtQuestion);
            this.vRBGroup = v.findViewById(R.id.rbGroup);
            this.vRBYes = v.findViewById(R.id.rbYes);
            this.vRBNo = v.findViewById(R.id.rbNo);
            this.vRBNA = v.findViewById(R.id.rbNA);
            this.vComments = v.findViewById(R.id.txtComments);
        }
    }
}
