/*
 * Shows the group-2 training questions as a one-column list, so the user can give each one a
 * response. The list comes from Shared.Data.Training when that already holds it, and otherwise
 * from the database. That same list object is edited in place by the adapter and by the two fill
 * buttons. SaveData hands the list back to shared data. IsValid refuses to pass while any question
 * still has a response of -1.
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

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.adapters.lists.TrainingQuestionAdapter;
import com.welsazo.advancedengineering.helpers.ValidatedFragment;
import com.welsazo.advancedengineering.models.Training_Question;

import java.util.ArrayList;

public class FragmentTrainingInspectionStep5 extends ValidatedFragment
{

	// controls
	View rootView;

	Button btnPassRemaining;

	Button btnNARemaining;

	RecyclerView lv_Questions;

	// adapter for setting up recycler view
	TrainingQuestionAdapter adapter;

	//question objects
	ArrayList<Training_Question> questions;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		rootView = inflater.inflate(R.layout.fragment_training_inspection_step5, container, false);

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
		// A vertical GridLayoutManager with a span count of 1 lays the rows out as a plain
		// single-column list.
		RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);

		lv_Questions.setLayoutManager(mLayoutManager);
		// Up to 1000 rows that scroll off screen keep their bound views instead of being recycled,
		// so shorter lists are not rebound while scrolling.
		lv_Questions.setItemViewCacheSize(1000);
	}

	private void setupEvents()
	{

		btnPassRemaining.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				// Only questions still at -1 (no response) are filled in, and answers already
				// chosen are left alone. Each changed row is refreshed through notifyItemChanged,
				// so only those rows rebind.
				for (int i = 0; i < questions.size(); i++)
				{
					Training_Question question = questions.get(i);
					if (question.response == -1)
					{
						question.response = 1;
						adapter.notifyItemChanged(i);
					}
				}
			}
		});

		btnNARemaining.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				for (int i = 0; i < questions.size(); i++)
				{
					Training_Question question = questions.get(i);
					if (question.response == -1)
					{
						question.response = 2;
						adapter.notifyItemChanged(i);
					}
				}
			}
		});
	}

	private void loadQuestions()
	{

		// A list already in shared data (restored from saved progress or kept from an earlier
		// visit) wins over a fresh database load. `questions` then refers to that same list, so
		// answers change shared data directly.
		if (Shared.Data.Training.Group2Questions != null)
		{
			questions = Shared.Data.Training.Group2Questions;
		}

		else
		{
			questions = Shared.db.DB_Training_Questions.getGroup2Questions();
		}

		adapter = new TrainingQuestionAdapter(questions);

		lv_Questions.setAdapter(adapter);
	}

	/**
	 * Publishes the question list to shared data and always reports success.
	 */
	@Override
	public boolean SaveData()
	{

		//save to shared data

		Shared.Data.Training.Group2Questions = questions;

		return true;
	}

	@Override
	public boolean IsValid()
	{

		//clear focus
		rootView.clearFocus();

		// Questions are checked in list order, and the first one still at -1 stops the check. For
		// example, with responses [1, -1, -1], the list scrolls to position 1, the toast names
		// that question's number, and false is returned. An empty list passes.
		for (int i = 0; i < questions.size(); i++)
		{
			Training_Question question = questions.get(i);

			// check whether this question has a response
			if (question.response == -1)
			{

				// scroll to the question that is not validated
				lv_Questions.smoothScrollToPosition(i);

				Toast.makeText(getActivity().getApplicationContext(), "Please select a response for question " + question.number, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}
}
