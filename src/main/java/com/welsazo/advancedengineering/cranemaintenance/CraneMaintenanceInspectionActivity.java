/*
 * Runs a four-step crane maintenance inspection as a pager of ValidatedFragment pages whose tabs
 * and swiping are locked, so pages change only through the Previous and Next buttons. In-progress
 * answers live in Shared.Data.Crane_Maintenance; on a fresh start they are read back as JSON from
 * the "CraneMaintenance" preferences, keyed by the selected equipment's id, or cleared when
 * nothing is stored. Next asks the current page to validate, save and accept the move, in that
 * order, and then initialises and shows the following page; on the last page it calls Finish
 * instead. Save Progress writes the shared data back under the same key.
 */
package com.welsazo.advancedengineering.cranemaintenance;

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
import com.welsazo.advancedengineering.models.serialised.SerialisedCraneMaintenance;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CraneMaintenanceInspectionActivity extends UpdateActivity {

    Context thisContext;
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;

    /**
     * Pages in pager order: index i matches adapter position i, so the button handlers pick the
     * page to act on with viewPager.getCurrentItem(). instantiateItem replaces an entry when the
     * fragment manager supplies a restored instance.
     */
    ArrayList<ValidatedFragment> myFragments;

    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    Button btnPrevious, btnSaveProgress, btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_inspection);

        sharedPref = getSharedPreferences("CraneMaintenance", Context.MODE_PRIVATE);
        editor = sharedPref.edit();

        // Stored data is loaded only on first creation; when the activity is recreated from saved
        // state it is not reloaded, so Shared.Data keeps whatever it already holds.
        if (savedInstanceState == null) loadSerialisedData();

        // The same false value is given to the pager and read by the tab touch listeners below.
        final boolean canSwipe = false;
        thisContext = this;

        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        viewPager.setPagingValidation(canSwipe);
        viewPager.SetFragments(myFragments);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));
        for(int i = 0; i < tabStrip.getChildCount(); i++) {
            // Returning true consumes every touch on a tab, so tapping a tab never jumps between
            // steps.
            tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    return !canSwipe;
                }
            });
        }

        btnPrevious = findViewById(R.id.btnPrevious);
        btnSaveProgress = findViewById(R.id.btnSaveProgress);
        btnNext = findViewById(R.id.btnNext);

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewPager.getCurrentItem();
                // A page returns false from HandlePrevious to keep the user on it. On the first
                // page, going back means leaving, so the user is asked to confirm.
                if (myFragments.get(position).HandlePrevious()) {
                    if(position == 0){
                        PromptBack();
                    }
                    else {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    }
                }
            }
        });

        btnSaveProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Saved progress", Toast.LENGTH_SHORT).show();
                myFragments.get(viewPager.getCurrentItem()).SaveData();
                serialiseData();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewPager.getCurrentItem();
                // All three checks must pass, in this order: IsValid first so invalid input is
                // never saved, then SaveData, then HandleNext. For example, on page 4 (position 3
                // == size 4 - 1) Finish is called; on page 2 (position 1), page 3 gets Init before
                // it is shown.
                if (myFragments.get(position).IsValid()) {
                    if (myFragments.get(position).SaveData()) {
                        if(myFragments.get(position).HandleNext()) {
                            if (position == myFragments.size() - 1) {
                                myFragments.get(position).Finish();
                            } else {
                                myFragments.get(viewPager.getCurrentItem() + 1).Init();
                                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * YES finishes the activity; NO only closes the dialog and leaves the user on the first page.
     */
    private void PromptBack(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to exit out of this crane maintenance?")
            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    finish();
                }
            }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                }
            });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * An empty string from getString means nothing was saved for this equipment, so the shared
     * object is reset with Clear(). Otherwise the JSON is parsed into SerialisedCraneMaintenance
     * and copied in through fromObject.
     */
    private void loadSerialisedData(){
        String serialisedJSON = sharedPref.getString(Shared.Data.selectedEquip.equipment_Id, "");
        if(!serialisedJSON.isEmpty()){
            Gson gson = new Gson();
            Shared.Data.Crane_Maintenance.fromObject((SerialisedCraneMaintenance) gson.fromJson(serialisedJSON, new TypeToken<SerialisedCraneMaintenance>() {}.getType()));
        }
        else{
            Shared.Data.Crane_Maintenance.Clear();
        }
    }

    /**
     * Pulls the current page's edits into Shared.Data first, then converts the data with toObject
     * and stores the JSON under the equipment id, the same key loadSerialisedData reads. apply()
     * writes to disk in the background.
     */
    private void serialiseData(){
        myFragments.get(viewPager.getCurrentItem()).SaveData();
        Gson gson = new Gson();
        String serialised = gson.toJson(Shared.Data.Crane_Maintenance.toObject());

        editor.putString(Shared.Data.selectedEquip.equipment_Id, serialised);
        editor.apply();
        Toast.makeText(getApplicationContext(), "Saved progress", Toast.LENGTH_SHORT).show();
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Fragments go into myFragments and into the adapter in the same order, which keeps list
        // indexes aligned with pager positions.
        myFragments = new ArrayList<>();

        FragmentCraneMaintenanceInspectionStep1 tab1 = new FragmentCraneMaintenanceInspectionStep1();
        myFragments.add(tab1);

        FragmentCraneMaintenanceInspectionStep2 tab2 = new FragmentCraneMaintenanceInspectionStep2();
        myFragments.add(tab2);

        FragmentCraneMaintenanceInspectionStep3 tab3 = new FragmentCraneMaintenanceInspectionStep3();
        myFragments.add(tab3);

        FragmentCraneMaintenanceInspectionStep4 tab4 = new FragmentCraneMaintenanceInspectionStep4();
        myFragments.add(tab4);

        adapter.addFragment(tab1, "STEP 1");
        adapter.addFragment(tab2, "STEP 2");
        adapter.addFragment(tab3, "STEP 3");
        adapter.addFragment(tab4, "STEP 4");

        viewPager.setAdapter(adapter);
        // A limit of 10 exceeds the four pages, so once a step is built it stays created and its
        // views remain available to the buttons' validate and save calls.
        viewPager.setOffscreenPageLimit(10);
    }

    /**
     * Serves pages and tab titles from two parallel lists filled by addFragment; entries at the
     * same index belong together.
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
            // The cast requires every page to be a ValidatedFragment. Writing it back at the same
            // index keeps myFragments pointing at the instance actually shown.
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
