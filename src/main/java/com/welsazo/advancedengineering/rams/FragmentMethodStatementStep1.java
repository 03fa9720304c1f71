/*
 * Shows a vertical list of RAMS_Question rows for one method statement step, then checks and saves
 * it. onCreateView inflates the layout, sets up the RecyclerView, and then fills it from the
 * in-memory RAMS record or from the database, chosen by the LoadExisting intent extra. The adapter
 * is built on the same list that IsValid checks and SaveData passes on to
 * Shared.Data.RAMS.MethodQuestions.
 */
package com.welsazo.advancedengineering.rams;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.advancedengineering.MySQLHelper;
import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.adapters.lists.RAMSAdapter;
import com.welsazo.advancedengineering.helpers.OnRAMSRiskClickListener;
import com.welsazo.advancedengineering.helpers.ValidatedFragment;
import com.welsazo.advancedengineering.models.RAMS_Question;

import java.util.ArrayList;

public class FragmentMethodStatementStep1 extends ValidatedFragment {

    View rootView;

    RAMSAdapter adapter;

    ArrayList<RAMS_Question> questions;

    RecyclerView lv_Questions;

    public FragmentMethodStatementStep1() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_method_statement_step1, container, false);
        // setupControls must run first, because loadQuestions attaches the adapter to
        // lv_Questions, which is still null before then.
        setupControls();
        loadQuestions();
        return rootView;
    }

    private void setupControls(){
        lv_Questions = (RecyclerView) rootView.findViewById(R.id.lv_Questions);
        GridLayoutManager gridLayoutManager = new GridLayoutManager
                (getActivity().getApplicationContext(), 1, LinearLayoutManager.VERTICAL, false);
        lv_Questions.setLayoutManager(gridLayoutManager);
        // Keeps up to 1000 scrolled-off rows cached by position, so scrolling back reuses them
        // without binding them again.
        lv_Questions.setItemViewCacheSize(1000);
    }

    private void loadQuestions(){
        Intent intent = getActivity().getIntent();
        // A missing extra defaults to 0, so only an explicit 1 loads the existing record, and any
        // other value reads from the database. Both sources are called with the argument 2.
        int loadExisting = intent.getIntExtra("LoadExisting", 0);
        if(loadExisting == 1){
            questions = Shared.Data.RAMS.RAMS.asQuestions(2);
        }else{
            questions = MySQLHelper.DB_RAMS_Questions.get(2);
        }
        // Every callback here is empty, so row, camera and image-removal events do nothing on this
        // step.
        adapter = new RAMSAdapter(questions, new OnRAMSRiskClickListener() {
            @Override
            public void rowClicked(int index) {

            }

            @Override
            public void cameraClicked(int index) {

            }

            @Override
            public void removeImage1(int index) {

            }

            @Override
            public void removeImage2(int index) {

            }

            @Override
            public void removeImage3(int index) {

            }
        });
        lv_Questions.setAdapter(adapter);
    }

    @Override
    public boolean SaveData() {
        // Stores a reference to the list, not a copy, and always reports success.
        Shared.Data.RAMS.MethodQuestions = questions;
        return true;
    }

    @Override
    public boolean IsValid() {
        // Takes focus away from whichever row field holds it before the comments are read.
        rootView.clearFocus();
        for (int i = 0; i < questions.size(); i++){
            RAMS_Question question = questions.get(i);
            // Only the question with id 71 is checked; the first failure scrolls to its row, shows
            // a toast and returns false. For example, id 71 at index 4 with comments "" scrolls to
            // row 4. A single space passes, because isEmpty tests length only.
            if(question.id == 71){ // Other
                if(question.comments == null){
                    lv_Questions.smoothScrollToPosition(i);
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter the required method statement for Other", Toast.LENGTH_SHORT).show();
                    return false;
                }else{
                    if(question.comments.isEmpty()){
                        lv_Questions.smoothScrollToPosition(i);
                        Toast.makeText(getActivity().getApplicationContext(), "Please enter the required method statement for Other", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
