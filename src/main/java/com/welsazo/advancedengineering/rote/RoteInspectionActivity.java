/*
 * Hosts the three-step ROTE inspection in a pager whose pages change only through the Previous and
 * Next buttons, with tab taps swallowed. Answers live in the shared Shared.Data.ROTE record:
 * onCreate loads it from the "ROTE" preferences keyed by the selected equipment id, each page's
 * SaveData fills it, and Save Progress writes it back as JSON under the same key. Next moves
 * forward only after the current page's IsValid, SaveData and HandleNext all return true, and it
 * calls Init on the following page before showing it.
 */
package com.welsazo.advancedengineering.rote;

import android.app.Dialog;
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
import com.welsazo.advancedengineering.models.serialised.SerialisedInspection;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class RoteInspectionActivity extends UpdateActivity {

    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    /**
     * Pages in pager order; index n holds the fragment at pager position n, and the button
     * handlers index it with getCurrentItem.
     */
    ArrayList<ValidatedFragment> myFragments;
    Button btnPrevious, btnNext, btnSaveProgress;

    Dialog popupDialog;
    Context thisContext;

    /**
     * Preferences file holding one JSON inspection per equipment id.
     */
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_inspection);

        sharedPref = getSharedPreferences("ROTE", Context.MODE_PRIVATE);
        editor = sharedPref.edit();

        // Loading happens only on a fresh start; on recreation the record already in
        // Shared.Data.ROTE is left as it is rather than reloaded from preferences.
        if (savedInstanceState == null) loadSerialisedData();

        thisContext = this;

        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        viewPager.setPagingValidation(false);
        viewPager.SetFragments(myFragments);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Prevent the ability to go to other steps by tapping the tabs themselves
        LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));
        // Returning true from each tab's touch listener consumes the touch, so the tab never
        // handles the tap.
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        btnPrevious = (Button) findViewById(R.id.btnPrevious);
        btnSaveProgress = (Button) findViewById(R.id.btnSaveProgress);
        btnNext = (Button) findViewById(R.id.btnNext);

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = viewPager.getCurrentItem();
                ValidatedFragment vf = myFragments.get(index);

                // The page can veto going back through HandlePrevious; on the first page a
                // permitted Previous asks whether to leave instead of moving.
                if (vf.HandlePrevious()) {
                    if (index == 0) {
                        PromptBack();
                    } else {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    }
                }
            }
        });

        btnSaveProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current page is saved without IsValid, so partly filled answers are kept;
                // other pages contribute whatever they last wrote to the shared record.
                Toast.makeText(getApplicationContext(), "Saved progress", Toast.LENGTH_SHORT).show();
                int index = viewPager.getCurrentItem();
                ValidatedFragment vf = myFragments.get(index);
                vf.SaveData();
                serialiseData();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = viewPager.getCurrentItem();
                ValidatedFragment vf = myFragments.get(index);
                // Each gate must pass in turn, and a false from any of them leaves the pager where
                // it is. Example: at index 1 of 3, success calls Init on index 2 and shows it; at
                // index 2 nothing moves.
                if (vf.IsValid()) {
                    if (vf.SaveData()) {
                        if (vf.HandleNext()) {
                            if (index == myFragments.size() - 1) {
                                // End of the line, nothing further to move to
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

    private void PromptBack() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // YES closes the activity without serialising; NO runs an empty handler and the dialog
        // closes.
        builder.setMessage("Are you sure you want to exit out of this inspection?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        finish();

                    }
                }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.create();
        builder.show();
    }

    private void loadSerialisedData() {
        // An empty default means no inspection has been saved for this equipment, in which case
        // Clear is called on the shared record instead of parsing.
        String serialisedInspection = sharedPref.getString(Shared.Data.selectedEquip.equipment_Id, "");

        if (!serialisedInspection.isEmpty()) {
            Gson gson = new Gson();
            // The JSON is parsed into a SerialisedInspection and copied into the shared record by
            // fromObject, the counterpart of the toObject call in serialiseData.
            SerialisedInspection si = gson.fromJson(serialisedInspection, new TypeToken<SerialisedInspection>(){}.getType());
            Shared.Data.ROTE.fromObject(si);
        } else {
            Shared.Data.ROTE.Clear();
        }
    }

    private void serialiseData() {
        Gson gson = new Gson();
        String serialisedData = gson.toJson(Shared.Data.ROTE.toObject());
        editor.putString(Shared.Data.selectedEquip.equipment_Id, serialisedData);
        // apply writes in the background, so the click handler does not wait for the disk.
        editor.apply();
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        myFragments = new ArrayList<>();

        FragmentRoteInspectionStep1 frag1 = new FragmentRoteInspectionStep1();
        myFragments.add(frag1);
        FragmentRoteInspectionStep2 frag2 = new FragmentRoteInspectionStep2();
        myFragments.add(frag2);
        FragmentRoteInspectionStep3 frag3 = new FragmentRoteInspectionStep3();
        myFragments.add(frag3);

        adapter.addFragment(frag1, "STEP 1");
        adapter.addFragment(frag2, "STEP 2");
        adapter.addFragment(frag3, "STEP 3");

        viewPager.setAdapter(adapter);
        // A limit of 10 exceeds the three pages, so every page stays instantiated and its views
        // stay bound when the buttons call into any of them.
        viewPager.setOffscreenPageLimit(10);
    }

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
            // Keeps myFragments pointing at the instance the pager actually shows, so IsValid,
            // SaveData and Init reach the live views rather than the instances built in
            // setupViewPager.
            myFragments.set(position, (ValidatedFragment) fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Fragments and titles are appended together, keeping the two lists index-aligned for
         * getItem and getPageTitle.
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
