/*
 * Hosts a three-step worksheet in a pager whose pages change only through the Previous and Next
 * buttons, since tab touches are swallowed. Next asks the current step, in order, to validate,
 * save and handle the move, and stops at the first refusal; Previous lets the step veto going
 * back. Each step writes into the shared Shared.Data.Worksheet, which is stored as JSON in the
 * private "Worksheet" preferences under the selected job's location_Inspection_Id. The stored copy
 * is read back only when the activity starts fresh.
 */
package com.welsazo.advancedengineering.worksheet;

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
import com.welsazo.advancedengineering.models.serialised.SerialisedWorksheet;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class WorksheetActivity extends UpdateActivity {
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    /**
     * Pages in step order; instantiateItem swaps in the instances the pager really shows, so the
     * buttons reach the live fragments.
     */
    ArrayList<ValidatedFragment> myFragments;
    Button btnPrevious;
    Button btnSaveProgress;
    Button btnNext;

    SharedPreferences sharedPref;
    /**
     * One editor is taken here and reused for every save.
     */
    SharedPreferences.Editor editor;

    Context thisContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_inspection);

        sharedPref = getSharedPreferences("Worksheet", Context.MODE_PRIVATE);
        editor = sharedPref.edit();

        // Skipped on recreation, so the worksheet already held in memory is not overwritten by the
        // last stored copy.
        if (savedInstanceState == null) loadSerialisedData();

        thisContext = this;

        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        viewPager.setPagingValidation(false);
        viewPager.SetFragments(myFragments);

        setTitle("Sample Company - Worksheet - " + Shared.Data.selectedJob.job_No);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Swallow touches on the tabs so steps can only be changed with the buttons
        LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(0));
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        btnPrevious = (Button) findViewById(R.id.btnPrevious);
        btnSaveProgress = (Button) findViewById(R.id.btnSaveProgress);
        btnNext = (Button) findViewById(R.id.btnNext);

        btnPrevious.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                int index = viewPager.getCurrentItem();
                ValidatedFragment currentFragment = myFragments.get(index);

                // A step that returns false keeps the user on the current page.
                if (!currentFragment.HandlePrevious())
                    return;

                // On the first step, Previous offers to leave the worksheet instead of moving.
                if (index == 0)
                    PromptBack();
                else
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });

        btnSaveProgress.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Saved progress", Toast.LENGTH_SHORT).show();

                // serialiseData calls SaveData on the same page again before writing.
                myFragments.get(viewPager.getCurrentItem()).SaveData();
                serialiseData();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                int index = viewPager.getCurrentItem();
                ValidatedFragment currentFragment = myFragments.get(index);

                // The || chain stops early: SaveData is not called on an invalid step, and
                // HandleNext not when saving fails.
                if (!currentFragment.IsValid() || !currentFragment.SaveData() || !currentFragment.HandleNext())
                    return;

                // With three steps the last index is 2, where Finish runs instead of moving on.
                if (index == myFragments.size() - 1){
                    myFragments.get(index).Finish();
                }
                else {
                    // Init runs on the next step before it is shown, after the current step's data
                    // is saved.
                    myFragments.get(viewPager.getCurrentItem() + 1).Init();
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        });
    }

    private void PromptBack(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to exit out of this worksheet?");
        builder.setPositiveButton(
                "YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Closes the activity; no serialiseData runs on this path.
                        finish();
                    }
                });

        builder.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void loadSerialisedData(){
        // A missing key gives an empty string, which is taken as no saved worksheet and clears the
        // shared data.
        String json = sharedPref.getString(Shared.Data.selectedJob.location_Inspection_Id, "");
        if (!json.isEmpty()){
            SerialisedWorksheet serialised = new Gson().fromJson(json, new TypeToken<SerialisedWorksheet>() {}.getType());
            Shared.Data.Worksheet.fromObject(serialised);
        }
        else{
            Shared.Data.Worksheet.Clear();
        }
    }

    private void serialiseData(){
        // Saving the current page first puts its latest edits into the shared worksheet before it
        // is turned into JSON.
        myFragments.get(viewPager.getCurrentItem()).SaveData();

        String json = new Gson().toJson(Shared.Data.Worksheet.toObject());

        editor.putString(Shared.Data.selectedJob.location_Inspection_Id, json);
        // apply writes in the background and returns without waiting.
        editor.apply();

        Toast.makeText(getApplicationContext(), "Saved progress", Toast.LENGTH_SHORT).show();
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        myFragments = new ArrayList<>();

        FragmentWorksheetStep1 fWS1 = new FragmentWorksheetStep1();
        myFragments.add(fWS1);

        FragmentWorksheetStep2 fWS2 = new FragmentWorksheetStep2();
        myFragments.add(fWS2);

        FragmentWorksheetStep3 fWS3 = new FragmentWorksheetStep3();
        myFragments.add(fWS3);

        adapter.addFragment(fWS1, "STEP 1");
        adapter.addFragment(fWS2, "STEP 2");
        adapter.addFragment(fWS3, "STEP 3");

        viewPager.setAdapter(adapter);
        // A limit far above three keeps every step's page alive, so steps keep their views while
        // another is shown.
        viewPager.setOffscreenPageLimit(10);
    }

    /**
     * Fragments and titles are kept in two lists indexed by page position.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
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

        /**
         * Both lists grow together, so a title stays at the same index as its fragment.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
