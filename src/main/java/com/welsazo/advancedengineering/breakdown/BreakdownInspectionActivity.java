/*
 * Runs a breakdown inspection as a two-page wizard of ValidatedFragment pages in a ViewPager whose
 * tab taps are swallowed, so the Previous and Next buttons drive navigation. Next asks the current
 * page to validate, save and agree to move on, and Previous asks it before going back or offering
 * to leave. Pages read and write the shared Shared.Data.Breakdown object; on a fresh start that
 * object is loaded from, or cleared for, a JSON entry in the "Breakdown" preferences keyed by the
 * selected equipment's id, and Save Progress writes it back there. myFragments is filled by
 * setupViewPager before any button handler can run.
 */
package com.welsazo.advancedengineering.breakdown;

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
import com.welsazo.advancedengineering.models.serialised.SerialisedBreakdown;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class BreakdownInspectionActivity extends UpdateActivity {
    
    /**
     * Preferences file holding one JSON draft per equipment id; the editor is kept so
     * serialiseData can write to it.
     */
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    
    Button btnPrevious, btnSaveProgress, btnNext;
    /**
     * Pages in pager order, so an index here equals a page number; instantiateItem swaps in the
     * instances the fragment manager actually shows.
     */
    ArrayList<ValidatedFragment> myFragments;
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    Context thisContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_inspection);
        
        sharedPref = getSharedPreferences("Breakdown", Context.MODE_PRIVATE);
        editor  = sharedPref.edit();
        
        // Loading happens before the pager is set up because each page copies
        // Shared.Data.Breakdown into its controls when its view is created. After a recreation the
        // in-memory breakdown is left as it is instead of being replaced from preferences.
        if (savedInstanceState == null) loadSerialisedData();
        
        thisContext = this;
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        viewPager.setPagingValidation(false);
        viewPager.SetFragments(myFragments);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(0));
        // Each tab view gets a touch listener that returns true, consuming the touch so tapping a
        // tab never switches page and the IsValid and SaveData checks on Next cannot be skipped
        // that way.
        for(int i = 0; i < tabStrip.getChildCount(); i++) {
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
                // HandlePrevious lets the page decide whether the pager may move back; on page 0
                // there is nothing before it, so the user is asked whether to leave instead.
                boolean gotoPrevious = myFragments.get(currentPage).HandlePrevious();
                if (gotoPrevious){
                    if (currentPage == 0){
                        PromptBack();
                    } else{
                        viewPager.setCurrentItem(viewPager.getCurrentItem() -1);
                    }
                }
            }
        });
        
        btnSaveProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                Toast.makeText(getApplicationContext(), "Saved progress", Toast.LENGTH_SHORT).show();
                // SaveData copies the current page's controls into the shared breakdown so the
                // JSON written next includes what is on screen.
                myFragments.get(viewPager.getCurrentItem()).SaveData();
                serialiseData();
            }
        });
        
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPage = viewPager.getCurrentItem();
                // Steps run in order and stop at the first false: IsValid shows its own message,
                // SaveData stores the page, HandleNext has the last say. On the last page (index 1
                // of 2) Finish is called instead of moving; otherwise the next page's Init runs
                // before the pager switches to it.
                if(myFragments.get(currentPage).IsValid()){
                    
                    if(myFragments.get(currentPage).SaveData()){
                        boolean gotoNext = myFragments.get(currentPage).HandleNext();
                        if(gotoNext) {
                            if(currentPage == myFragments.size() - 1){
                                myFragments.get(currentPage).Finish();
                            }else{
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
     * YES closes the activity without saving anything; NO only dismisses the dialog.
     */
    private void PromptBack(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to exit out of this crane repair?")
            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            })
            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
        
                }
            });
        builder.create();
        builder.show();
    }
    
    private void loadSerialisedData(){
        // The key is the selected equipment's id, so each piece of equipment keeps its own draft.
        // The empty-string default means nothing is stored, and the shared breakdown is then
        // cleared so no earlier values remain.
        String serialisedEquip = sharedPref.getString(Shared.Data.selectedEquip.equipment_Id, "");
        if(!serialisedEquip.isEmpty()){
            Gson gson = new Gson();
            SerialisedBreakdown serialised = gson.fromJson(serialisedEquip, new TypeToken<SerialisedBreakdown>(){}.getType());
            Shared.Data.Breakdown.fromObject(serialised);
        }else{
            Shared.Data.Breakdown.Clear();
        }
    }
    
    private void serialiseData(){
        // Saving the current page first makes the stored JSON match the screen; apply writes the
        // preferences in the background.
        myFragments.get(viewPager.getCurrentItem()).SaveData();
        
        Gson gson = new Gson();
        SerialisedBreakdown serialised = Shared.Data.Breakdown.toObject();
        String serialisedEquip = gson.toJson(serialised);
        editor.putString(Shared.Data.selectedEquip.equipment_Id, serialisedEquip);
        editor.apply();
        
        Toast.makeText(getApplicationContext(), "Saved progress", Toast.LENGTH_SHORT).show();
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        myFragments = new ArrayList<ValidatedFragment>();

        FragmentBreakdownInspectionStep1 step1 = new FragmentBreakdownInspectionStep1();
        myFragments.add(step1);
        FragmentBreakdownInspectionStep2 step2 = new FragmentBreakdownInspectionStep2();
        myFragments.add(step2);
        
        adapter.addFragment(step1,"STEP 1");
        adapter.addFragment(step2,"STEP 2");
        viewPager.setAdapter(adapter);
        // A limit of 10 exceeds the 2 pages, so both pages keep their views once created and calls
        // on the page not showing still find their controls.
        viewPager.setOffscreenPageLimit(10);
    }

    /**
     * Pairs each page with its tab title in insertion order; getItem supplies a page only when the
     * fragment manager has none for that position.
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
            // Writing into the same index keeps myFragments aligned with page numbers; the cast
            // relies on every page added in setupViewPager being a ValidatedFragment.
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
