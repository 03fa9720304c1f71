/*
 * Runs a four-page wizard, two risk-assessment steps followed by two method-statement steps,
 * inside a CustomViewPager whose tabs only display titles. Navigation goes through the buttons.
 * Next asks the current page to validate, save and accept the move, then initialises the following
 * page and switches to it. Previous asks the page to allow the move, and on the first page offers
 * to leave the activity. The activity and its pager adapter share myFragments, which the adapter
 * keeps pointing at the fragment instances actually shown.
 */
package com.welsazo.advancedengineering.rams;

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
import com.welsazo.advancedengineering.db.service.UpdateActivity;
import com.welsazo.advancedengineering.helpers.CustomViewPager;
import com.welsazo.advancedengineering.helpers.ValidatedFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class RAMSActivity extends UpdateActivity {
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    Button btnNext, btnPrevious, btnSaveProgress;
    /**
     * Page fragments in page order, so the index from getCurrentItem selects the fragment of the
     * current page.
     */
    ArrayList<ValidatedFragment> myFragments;
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    Context thisContext;
    /**
     * Copied from the starting intent, and 0 when the extra is absent. A value of 1 selects the
     * setupViewPager branch that writes the flag back onto the intent for the pages.
     */
    Integer LoadExisting = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_inspection);
        thisContext = this;
        LoadExisting = getIntent().getIntExtra("LoadExisting", 0);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        // setupViewPager fills myFragments, so it must run before SetFragments hands that list to
        // the pager.
        setupViewPager(viewPager);
        viewPager.setPagingValidation(false);
        viewPager.SetFragments(myFragments);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Swallow touches on the tabs so pages can only be changed via the buttons
        LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(0));
        for(int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true for every event, including the first touch down, means a tab
                    // never reacts to a touch.
                    return true;
                }
            });
        }

        btnPrevious = findViewById(R.id.btnPrevious);
        btnSaveProgress = findViewById(R.id.btnSaveProgress);
        btnNext = findViewById(R.id.btnNext);
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = viewPager.getCurrentItem();
                // HandlePrevious lets the page veto going back. If allowed on the first page, the
                // user is asked whether to exit instead of the pager moving.
                if(myFragments.get(index).HandlePrevious()) {
                    if (index == 0) PromptBack();
                    else viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
            }
        });

        // The save button is hidden. Its handler below saves the current page without calling
        // IsValid and ignores the result.
        btnSaveProgress.setVisibility(View.GONE);

        btnSaveProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "Saved progress", Toast.LENGTH_SHORT).show();
                int index = viewPager.getCurrentItem();
                myFragments.get(index).SaveData();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = viewPager.getCurrentItem();
                // The && chain short-circuits in order: SaveData runs only on a valid page, and
                // HandleNext only after saving. A page that fails validation is neither saved nor
                // left.
                if(myFragments.get(index).IsValid()
                        && myFragments.get(index).SaveData()
                        && myFragments.get(index).HandleNext()) {
                    // On the last page (index 3 of four), a successful Next does nothing further
                    // here.
                    if (index == myFragments.size() - 1)
                    {
                        return;
                    }
                    else
                    {
                        // Init is called on the next page before switching to it, so that page is
                        // prepared before it is shown.
                        myFragments.get(viewPager.getCurrentItem() + 1).Init();
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                }
            }
        });
    }

    private void PromptBack()
    {
        // YES closes the activity. NO has an empty handler, and the dialog closes itself on either
        // button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to exit out of this Risk Assessment and Method Statement?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder.create();
        builder.show();
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        myFragments = new ArrayList<>();

        // Both branches build the same four pages in the same order. The existing-data branch also
        // writes LoadExisting=1 onto the activity intent, which FragmentRiskAssessmentStep2 reads
        // through getActivity().getIntent().
        if(LoadExisting == 1){
            getIntent().putExtra("LoadExisting", 1);
            FragmentRiskAssessmentStep1 frag1 = new FragmentRiskAssessmentStep1();
            myFragments.add(frag1);

            getIntent().putExtra("LoadExisting", 1);
            FragmentRiskAssessmentStep2 frag2 = new FragmentRiskAssessmentStep2();
            myFragments.add(frag2);

            getIntent().putExtra("LoadExisting", 1);
            FragmentMethodStatementStep1 frag3 = new FragmentMethodStatementStep1();
            myFragments.add(frag3);

            getIntent().putExtra("LoadExisting", 1);
            FragmentMethodStatementStep2 frag4 = new FragmentMethodStatementStep2();
            myFragments.add(frag4);
            adapter.addFragment(frag1, "RISK ASSESSMENT - STEP 1");
            adapter.addFragment(frag2, "RISK ASSESSMENT - STEP 2");
            adapter.addFragment(frag3, "METHOD STATEMENT - STEP 1");
            adapter.addFragment(frag4, "METHOD STATEMENT - STEP 2");
            viewPager.setAdapter(adapter);
            // A limit of 10 exceeds the three neighbours any page of a four-page pager can have,
            // so every page stays created and keeps its views while the user moves between pages.
            viewPager.setOffscreenPageLimit(10);
        } else{
            FragmentRiskAssessmentStep1 frag1 = new FragmentRiskAssessmentStep1();
            myFragments.add(frag1);

            FragmentRiskAssessmentStep2 frag2 = new FragmentRiskAssessmentStep2();
            myFragments.add(frag2);

            FragmentMethodStatementStep1 frag3 = new FragmentMethodStatementStep1();
            myFragments.add(frag3);

            FragmentMethodStatementStep2 frag4 = new FragmentMethodStatementStep2();
            myFragments.add(frag4);
            adapter.addFragment(frag1, "RISK ASSESSMENT - STEP 1");
            adapter.addFragment(frag2, "RISK ASSESSMENT - STEP 2");
            adapter.addFragment(frag3, "METHOD STATEMENT - STEP 1");
            adapter.addFragment(frag4, "METHOD STATEMENT - STEP 2");
            viewPager.setAdapter(adapter);
            viewPager.setOffscreenPageLimit(10);
        }
    }

    /**
     * Holds fragments and titles in two parallel lists. addFragment is the only method that grows
     * them, which keeps each title at the same index as its fragment.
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
            // Replacing the entry at the same index keeps myFragments in page order while pointing
            // it at the instance that is on screen.
            myFragments.set(position, (ValidatedFragment) fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Counts only what addFragment added, which is four pages in both setupViewPager
            // branches.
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
