/*
 * The third training step shows the group-one question list in a RecyclerView and requires every
 * question to be answered. loadQuestions takes the list from Shared.Data.Training when present,
 * otherwise from MySQLHelper, and passes it to TrainingQuestionAdapter. Two buttons fill every
 * unanswered question (response -1) with 1 or 2 and redraw only the rows they changed. IsValid
 * stops at the first unanswered question, scrolls to it and shows a toast, and SaveData stores the
 * list back.
 */
package com.welsazo.advancedengineering.training;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.advancedengineering.MySQLHelper;
import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.adapters.lists.TrainingQuestionAdapter;
import com.welsazo.advancedengineering.helpers.ValidatedFragment;
import com.welsazo.advancedengineering.models.Training_Question;

import java.util.ArrayList;

public class FragmentTrainingInspectionStep3 extends ValidatedFragment {
    View rootView;
    Button btnPassRemaining, btnNARemaining;
    RecyclerView lv_Questions;
    TrainingQuestionAdapter adapter;

    /**
     * The same list object the adapter renders, so changes made through either one are seen by
     * both. When it is taken from shared data, it is the shared list itself.
     */
    ArrayList<Training_Question> questions;

    @Override
    public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_training_inspection_step3, container, false);
        setupControls();
        setupEvents();
        // Runs after setupEvents, but the click handlers read questions and adapter only when
        // clicked, so both are set by then.
        loadQuestions();
        return rootView;
    }

    //Finds the controls within the view and sets up the layout of the question list
    private void setupControls()
    {
        btnPassRemaining = rootView.findViewById(R.id.btnPassRemaining);
        btnNARemaining = rootView.findViewById(R.id.btnNARemaining);
        lv_Questions = rootView.findViewById(R.id.lv_Questions);
        // A one-column vertical grid, which lays the rows out as a plain list.
        GridLayoutManager lLayout = new GridLayoutManager(getActivity().getApplicationContext(), 1,GridLayoutManager.VERTICAL, false);
        lv_Questions.setLayoutManager(lLayout);
        // Keeps up to 1000 off-screen row views cached instead of recycled.
        lv_Questions.setItemViewCacheSize(1000);
    }

    //Setup Events for controls
    private void setupEvents()
    {
        btnPassRemaining.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Loop through the list of questions and find out which ones have not been answered then set them to pass
                for(int i = 0; i < questions.size(); i++)
                {
                    Training_Question q = questions.get(i);
                    if(q.response == -1)
                    {
                        q.response = 1;
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        });

        btnNARemaining.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Loop through the list of questions and find out which ones have not been answered then set them to NA
                for(int i = 0; i < questions.size(); i++)
                {
                    Training_Question q = questions.get(i);
                    if(q.response == -1)
                    {
                        // Same sweep as the pass button but writes 2. Questions that already have
                        // an answer, including ones set to pass, are left as they are.
                        q.response = 2;
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        });
    }

    //Load the list of questions from shared data or the database and create an adapter with the list to add to the RecyclerView
    private void loadQuestions()
    {
        // Reusing the stored list keeps answers given earlier when the view is recreated. The
        // database is read only when no list has been saved.
        if(Shared.Data.Training.Group1Questions != null)
            questions = Shared.Data.Training.Group1Questions;
        else
        {
            //Add the array of questions from the database
            questions = MySQLHelper.DB_Training_Questions.getGroup1Questions();
        }
        adapter = new TrainingQuestionAdapter(questions);
        lv_Questions.setAdapter(adapter);
    }

    //Save the Data to the Shared Data object
    public boolean SaveData()
    {
        // Stores the reference, not a copy, so later edits to the list also change the saved data.
        Shared.Data.Training.Group1Questions = questions;

        return true;
    }

    //Validates the form to make sure every question has a response
    //Valid = true, Invalid = false;
    public boolean IsValid()
    {
        // Drops focus from whichever control in this view holds it before the responses are read.
        rootView.clearFocus();

        for(int i = 0; i < questions.size(); i++)
        {
            Training_Question q =questions.get(i);
            // Checks in list order, so the reported question is the first unanswered one. For
            // example, with responses [1, -1, -1] it scrolls to index 1 and names that question's
            // number.
            if(q.response == -1)
            {
                lv_Questions.smoothScrollToPosition(i);
                Toast.makeText(getActivity().getApplicationContext(), "Please select a response for question " + q.number, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }
}
