/*
 * Hosts a two-page repair form in a CustomViewPager whose pages can only be changed with the
 * Previous/Next buttons. A draft repair is stored as JSON in the "Repair" SharedPreferences, one
 * entry per equipment, keyed by Shared.Data.selectedEquip.equipment_Id. onCreate loads that draft
 * into Shared.Data.Repair before the pages are built, so each page fills itself from it when its
 * view is created. Next runs IsValid, then SaveData, then HandleNext on the current page, and
 * moves on only if all three return true. Previous asks the page first and, on the first page,
 * offers to leave.
 */
package com.welsazo.advancedengineering.repair;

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
import com.welsazo.advancedengineering.models.serialised.SerialisedRepair;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class RepairInspectionActivity extends UpdateActivity {

    private TabLayout tabLayout;
    private CustomViewPager viewPager;

    /**
     * Kept in the same order as the adapter's pages, so viewPager.getCurrentItem() is also an
     * index into this list.
     */
    ArrayList<ValidatedFragment> myFragments;

    //control vars
    Button btnPrevious;
    Button btnSaveProgress;
    Button btnNext;
    Context thisContext;
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_repair_inspection);

        //open shared prefs
        sharedPref = getSharedPreferences("Repair", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        if (savedInstanceState == null) loadSerialisedData();

        //set context
        thisContext = this;

        viewPager = (CustomViewPager) findViewById(R.id.viewpager);

        setupViewPager(viewPager);
        viewPager.setPagingValidation(false);
        viewPager.SetFragments(myFragments);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        //consume touches on the tabs so pages can only be changed with the buttons
        LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));
        for(int i =0; i< tabStrip.getChildCount(); i++){
            tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener(){

                @Override
                public boolean onTouch(View v,MotionEvent event)
                {
                    return true;
                }

            });
        }


        //setup button monitors

        btnPrevious = findViewById(R.id.btnPrevious);
        btnSaveProgress = findViewById(R.id.btnSaveProgress);
        btnNext = findViewById(R.id.btnNext);


        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int currentPos = viewPager.getCurrentItem();

                // If HandlePrevious returns false the page stays put. On page 0 the user is asked
                // to confirm before the activity finishes.
                if(myFragments.get(currentPos).HandlePrevious()) {

                    if(currentPos == 0){

                        //prompt before leaving the repair
                        PromptBack();

                    } else {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    }

                }

            }
        });

        btnSaveProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Saved progress", Toast.LENGTH_SHORT).show();
                // Only the current page is written into the shared repair; other pages contribute
                // what they last saved through Next. serialiseData calls SaveData again and then
                // persists the whole record.
                myFragments.get(viewPager.getCurrentItem()).SaveData();
                serialiseData();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int currentPos = viewPager.getCurrentItem();

                // Validating before saving keeps invalid input out of Shared.Data.Repair. On the
                // last page nothing more happens here after HandleNext. On other pages the next
                // fragment's Init runs before the pager moves to it.
                if(myFragments.get(currentPos).IsValid()) {

                    if(myFragments.get(currentPos).SaveData()) {

                        if(myFragments.get(currentPos).HandleNext()) {

                            if(currentPos == myFragments.size()-1){
                                //this is the last page so return
                            } else {
                                //if we get to here then we good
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
     * Choosing NO only closes the dialog and leaves the user on the current page.
     */
    private void PromptBack(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to exit out of this repair?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        // Create and show the dialog
        builder.create();
        builder.show();
    }

    /**
     * An empty string from getString means this equipment has no stored draft, so
     * Shared.Data.Repair is cleared instead. Any stored JSON is parsed as a SerialisedRepair and
     * copied into the shared record with fromObject.
     */
    private void loadSerialisedData(){
        //load repair from shared prefs
        String savedData = sharedPref.getString(Shared.Data.selectedEquip.equipment_Id, "");

        //determine if we have a saved repair or not
        if(!savedData.isEmpty()){


            //have saved data to load up
            Gson gson = new Gson();
            SerialisedRepair serialisedRepair = gson.fromJson(savedData, new TypeToken<SerialisedRepair>(){}.getType());

            Shared.Data.Repair.fromObject(serialisedRepair);

        } else {
            Shared.Data.Repair.Clear();
        }

    }


    /**
     * Writes the whole repair, from toObject, as JSON under the selected equipment's id, replacing
     * any earlier draft for that equipment. apply() writes to disk in the background, so the
     * method returns before the write completes.
     */
    private void serialiseData(){

        //save the current screen data
        myFragments.get(viewPager.getCurrentItem()).SaveData();

        //serialise to save to local storage
        Gson gson = new Gson();

        //convert repair object.
        String serializedObject = gson.toJson(Shared.Data.Repair.toObject());

        //save in shared prefs
        editor.putString(Shared.Data.selectedEquip.equipment_Id, serializedObject);
        editor.apply();
        Toast.makeText(getApplicationContext(), "Saved progress", Toast.LENGTH_SHORT).show();
    }

    /**
     * The two pages are added to myFragments and to the adapter in the same order, so their
     * positions match. An offscreen limit of 10 keeps both pages' views alive, so their bound
     * controls stay usable by SaveData and IsValid while the other page is showing.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        //configure view pager with my fragments
        myFragments = new ArrayList<>();

        FragmentRepairInspectionStep1 frag1 = new FragmentRepairInspectionStep1();
        myFragments.add(frag1);
        FragmentRepairInspectionStep2 frag2 = new FragmentRepairInspectionStep2();
        myFragments.add(frag2);

        //add the two to the adapter
        adapter.addFragment(frag1, "STEP 1");
        adapter.addFragment(frag2, "STEP 2");

        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(10);
    }




    /**
     * Holds pages and titles in two parallel lists filled by addFragment, so a position indexes
     * both. Positions start at 0: 0 is "STEP 1" and 1 is "STEP 2".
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
