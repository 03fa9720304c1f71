/*
 * Runs the four-step maintenance inspection in a paged view whose tabs show the step titles but
 * ignore touches, so only the Previous and Next buttons change the step. Next asks the current
 * step fragment, in order, to validate, save and handle the move, then either initialises and
 * shows the following step or calls Finish on the last one. Previous moves back unless the step
 * declines, and on the first step it asks whether to exit. In-progress data lives in
 * Shared.Data.MEP_Maintenance and is stored as JSON in private preferences under the selected
 * equipment's id, then reloaded when the activity starts fresh.
 */
package com.welsazo.advancedengineering.mepmaintenance;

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
import com.welsazo.advancedengineering.models.serialised.SerialisedMEPMaintenance;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MEPMaintenanceInspectionActivity extends UpdateActivity {
    Context thisContext;
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    Button btnNext;
    Button btnPrevious;
    Button btnSaveProgress;
    ArrayList<ValidatedFragment> myFragments;
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_inspection);

        // One private preferences file holds every saved maintenance, with each entry keyed by
        // equipment id.
        sharedPref = MEPMaintenanceInspectionActivity.this.getSharedPreferences("MEPMaintenance", Context.MODE_PRIVATE);
        editor = sharedPref.edit();

        // Only a fresh start loads saved JSON or clears the shared data; after recreation the data
        // already in memory is kept.
        if (savedInstanceState == null) loadSerialisedData();
        thisContext = this;

        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        viewPager.setPagingValidation(false);
        viewPager.SetFragments(myFragments);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Swallow touches on the tabs so steps can only be changed with the buttons
        LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(0));
        for(int i = 0; i < tabStrip.getChildCount(); i++){
            tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        btnPrevious = (Button)findViewById(R.id.btnPrevious);
        btnSaveProgress = (Button)findViewById(R.id.btnSaveProgress);
        btnNext = (Button)findViewById(R.id.btnNext);

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPage = viewPager.getCurrentItem();
                // If HandlePrevious returns false, the step consumes the button itself. On the
                // first page, going back means leaving the activity after confirmation.
                if(myFragments.get(currentPage).HandlePrevious()){
                    if(currentPage == 0)
                        PromptBack();
                    else
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
            }
        });

        btnSaveProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"Saved progress",Toast.LENGTH_SHORT).show();
                // The current step copies its fields into the shared data first so that the saved
                // JSON includes them.
                myFragments.get(viewPager.getCurrentItem()).SaveData();
                serialiseData();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPage = viewPager.getCurrentItem();
                // The && chain stops at the first false, so SaveData runs only on a valid step and
                // HandleNext only after saving.
                if(myFragments.get(currentPage).IsValid() && myFragments.get(currentPage).SaveData() && myFragments.get(currentPage).HandleNext()) {
                    if (currentPage == myFragments.size() - 1) {
                        myFragments.get(currentPage).Finish();
                    } else {
                        // Init runs on the next step before it is shown, after the current step
                        // has saved its data into the shared object.
                        myFragments.get(viewPager.getCurrentItem() + 1).Init();
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                }
            }
        });
    }

    private void PromptBack(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to exit out of this maintenance?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only YES finishes the activity; NO closes the dialog and stays on the
                        // page.
                        MEPMaintenanceInspectionActivity.this.finish();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder.create();
        builder.show();
    }

    private void loadSerialisedData(){
        // An empty default means nothing is saved for this equipment, which clears the shared
        // data. Shared.Data.selectedEquip must be set, because its id is read here.
        String savedEquip = sharedPref.getString(Shared.Data.selectedEquip.equipment_Id, "");

        if(!savedEquip.isEmpty()) {
            Gson gson = new Gson();
            // The TypeToken gives Gson the target type, and fromObject copies the parsed result
            // into the shared object.
            Type type = new TypeToken<SerialisedMEPMaintenance>() {}.getType();

            Shared.Data.MEP_Maintenance.fromObject((SerialisedMEPMaintenance)gson.fromJson(savedEquip,type));
        }else
            Shared.Data.MEP_Maintenance.Clear();
    }

    private void serialiseData(){
        myFragments.get(viewPager.getCurrentItem()).SaveData();

        Gson gson = new Gson();
        // toObject turns the shared data into its serialisable form, which is stored under the
        // equipment id. apply updates the in-memory preferences at once and writes to disk in the
        // background.
        String serialisedFile = gson.toJson(Shared.Data.MEP_Maintenance.toObject());
        editor.putString(Shared.Data.selectedEquip.equipment_Id, serialisedFile);
        editor.apply();
        Toast.makeText(getApplicationContext(),"Saved progress",Toast.LENGTH_SHORT).show();
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        myFragments = new ArrayList<>();

        // The order added here sets the page indexes the buttons use: index 0 is step 1, and
        // size() - 1 is the step whose Finish is called.
        FragmentMEPInspectionStep1 fragmentMEPInspectionStep1 = new FragmentMEPInspectionStep1();
        myFragments.add(fragmentMEPInspectionStep1);

        FragmentMEPInspectionStep2 fragmentMEPInspectionStep2 = new FragmentMEPInspectionStep2();
        myFragments.add(fragmentMEPInspectionStep2);

        FragmentMEPInspectionStep3 fragmentMEPInspectionStep3 = new FragmentMEPInspectionStep3();
        myFragments.add(fragmentMEPInspectionStep3);

        FragmentMEPInspectionStep4 fragmentMEPInspectionStep4 = new FragmentMEPInspectionStep4();
        myFragments.add(fragmentMEPInspectionStep4);

        adapter.addFragment(fragmentMEPInspectionStep1, "STEP 1");
        adapter.addFragment(fragmentMEPInspectionStep2, "STEP 2");
        adapter.addFragment(fragmentMEPInspectionStep3, "STEP 3");
        adapter.addFragment(fragmentMEPInspectionStep4, "STEP 4");

        viewPager.setAdapter(adapter);
        // A limit of 10 exceeds the four pages, so every step stays created and keeps its views
        // and entered data while another step is shown.
        viewPager.setOffscreenPageLimit(10);
    }

    /**
     * Keeps fragments and titles in parallel lists indexed by page position.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the fragment manager has no fragment yet for this position.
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
