/*
 * Runs a six-step training inspection as pages of a ViewPager whose tabs ignore touches, so the
 * Previous and Next buttons are the only way between steps. Next asks the current
 * ValidatedFragment, in order, to validate, save and handle the move. It then calls Init on the
 * following step, or Finish on the last one. Progress is kept as Gson JSON in the "Training"
 * SharedPreferences, keyed by the selected equipment's id. That JSON is loaded into
 * Shared.Data.Training when the activity starts fresh and written back by the Save progress
 * button. myFragments is shared with the pager adapter, which swaps in whichever fragment instance
 * is actually shown.
 */
package com.welsazo.advancedengineering.training;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welsazo.advancedengineering.R;
import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.db.service.UpdateActivity;
import com.welsazo.advancedengineering.helpers.CustomViewPager;
import com.welsazo.advancedengineering.helpers.ValidatedFragment;
import com.welsazo.advancedengineering.models.serialised.SerialisedTraining;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TrainingInspectionActivity extends UpdateActivity
{

	/**
	 * The index in this list matches the pager position, and every button handler looks up the
	 * current step with viewPager.getCurrentItem().
	 */
	ArrayList<ValidatedFragment> myFragments;

	Context thisContext;

	//controls
	private TabLayout tabLayout;

	private CustomViewPager viewPager;

	Button btnNext;

	Button btnPrevious;

	Button btnSaveProgress;

	//shared prefs
	SharedPreferences sharedPref;

	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_repair_inspection);

		sharedPref = getSharedPreferences("Training", Context.MODE_PRIVATE);
		editor = sharedPref.edit();

		// Stored progress is loaded only on a fresh start, so a recreation after rotation neither
		// reloads nor clears the training data from preferences.
		if (savedInstanceState == null) loadSerialisedData();

		thisContext = this;

		viewPager = (CustomViewPager) findViewById(R.id.viewpager);
		setupViewPager(viewPager);
		viewPager.setPagingValidation(false);
		viewPager.SetFragments(myFragments);

		tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);

		// disable touch
		LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));

		// Each tab view consumes every touch by returning true. The tabs therefore only show which
		// step is current and cannot be used to skip validation.
		for (int i = 0; i < tabStrip.getChildCount(); i++)
		{
			tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener()
			{

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					return true;
				}
			});
		}

		btnPrevious = (Button) findViewById(R.id.btnPrevious);
		btnSaveProgress = (Button) findViewById(R.id.btnSaveProgress);
		btnNext = (Button) findViewById(R.id.btnNext);

		btnPrevious.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {

				int index = viewPager.getCurrentItem();

				ValidatedFragment currentFragment = myFragments.get(index);

				// The step can handle or block going back by returning false. When it allows the
				// move, the first page asks whether to leave the training, and any other page
				// moves back by one.
				if (currentFragment.HandlePrevious())
				{

					// if they are on the first screen
					if (index == 0)
					{

						//prompt back
						PromptBack();
					}

					else
					{

						//set viewpager page
						viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);

					}
				}
			}
		});

		btnSaveProgress.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "Saved progress", Toast.LENGTH_SHORT).show();
				// The current page is saved into shared data before serialising, so unsaved edits
				// on the visible step are included in the JSON.
				myFragments.get(viewPager.getCurrentItem()).SaveData();
				serialiseData();
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {

				// Because the three calls are joined with &&, a step that fails IsValid is not
				// saved, and HandleNext runs only after a successful save. With six steps, index 5
				// is the last, so 5 + 1 == 6 triggers Finish instead of a page change. Otherwise
				// the next step gets Init before it becomes visible.
				int index = viewPager.getCurrentItem();

				// is current fragment valid and saveable?
				if (myFragments.get(index).IsValid() && myFragments.get(index).SaveData() && myFragments.get(index).HandleNext())
				{
					//check we have reached the end of the viewpager
					if (index + 1 == myFragments.size())
					{
						//call finish on the current fragment
						myFragments.get(index).Finish();
						return;
					}

					//call init on next fragment
					myFragments.get(viewPager.getCurrentItem() + 1).Init();

					//set the viewpager page
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				}
			}
		});

	}

	/**
	 * PROMPT BACK
	 */
	private void PromptBack()
	{

		// YES closes the activity without saving. NO has an empty handler, so the dialog simply
		// closes and the user stays on the first step.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("Are you sure you want to exit out of this training?").setPositiveButton("YES", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				finish();
			}
		}).setNegativeButton("NO", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		});

		builder.create();
		builder.show();
	}

	/**
	 * LOAD SERIALISED DATA
	 */
	private void loadSerialisedData()
	{

		//get json
		String json = sharedPref.getString(Shared.Data.selectedEquip.equipment_Id, "");

		// The empty-string default means nothing is stored for this equipment id, so the training
		// data is cleared. This stops answers from another piece of equipment from carrying over.
		if (!json.isEmpty())
		{

			Gson gsonHelper = new Gson();

			Type serialisedTraining = new TypeToken<SerialisedTraining>()
			{
			}.getType();

			SerialisedTraining training = gsonHelper.fromJson(json, serialisedTraining);

			Shared.Data.Training.fromObject(training);
		}

		else
		{
			Shared.Data.Training.Clear();
		}
	}

	/**
	 * SERIALISE DATA
	 */
	private void serialiseData()
	{

		//save to shared data
		myFragments.get(viewPager.getCurrentItem()).SaveData();

		//serialise
		Gson gsonHelper = new Gson();

		// toObject produces the serialisable snapshot that loadSerialisedData later reads back
		// with fromObject. apply() writes the preferences in the background without blocking the
		// click.
		String json = gsonHelper.toJson(Shared.Data.Training.toObject());

		//save to shared prefs
		editor.putString(Shared.Data.selectedEquip.equipment_Id, json);

		editor.apply();

		Toast.makeText(getApplicationContext(), "Saved progress", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Add Fragments to Tabs
	 */
	private void setupViewPager(ViewPager viewPager)
	{
		// Steps must be added to myFragments and to the adapter in the same order, because pager
		// positions index both lists.
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

		myFragments = new ArrayList<ValidatedFragment>();

		FragmentTrainingInspectionStep1 step1 = new FragmentTrainingInspectionStep1();
		myFragments.add(step1);

		FragmentTrainingInspectionStep2 step2 = new FragmentTrainingInspectionStep2();
		myFragments.add(step2);

		FragmentTrainingInspectionStep3 step3 = new FragmentTrainingInspectionStep3();
		myFragments.add(step3);

		FragmentTrainingInspectionStep4 step4 = new FragmentTrainingInspectionStep4();
		myFragments.add(step4);

		FragmentTrainingInspectionStep5 step5 = new FragmentTrainingInspectionStep5();
		myFragments.add(step5);

		FragmentTrainingInspectionStep6 step6 = new FragmentTrainingInspectionStep6();
		myFragments.add(step6);

		adapter.addFragment(step1, "STEP 1");
		adapter.addFragment(step2, "STEP 2");
		adapter.addFragment(step3, "STEP 3");
		adapter.addFragment(step4, "STEP 4");
		adapter.addFragment(step5, "STEP 5");
		adapter.addFragment(step6, "STEP 6");

		viewPager.setAdapter(adapter);
		// A limit of 10 is more than the six pages, so every step stays attached and keeps its
		// views while off screen.
		viewPager.setOffscreenPageLimit(10);
	}

	class ViewPagerAdapter extends FragmentPagerAdapter
	{
		/**
		 * The fragment and title lists are parallel, with entry i of each belonging to page i,
		 * which is why addFragment adds to both together.
		 */
		private final List<Fragment> mFragmentList = new ArrayList<>();

		private final List<String> mFragmentTitleList = new ArrayList<>();

		public ViewPagerAdapter(FragmentManager manager)
		{
			super(manager);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After a rotation the fragment manager hands back the page that it restored, so the buttons act on that one.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			myFragments.set(position, (ValidatedFragment) fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		public void addFragment(Fragment fragment, String title)
		{
			mFragmentList.add(fragment);
			mFragmentTitleList.add(title);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitleList.get(position);
		}
	}
}
