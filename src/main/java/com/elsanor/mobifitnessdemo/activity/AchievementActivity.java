/*
 * Builds the screen in onCreate. BaseActivity's four-argument onCreate gets the layout, the drawer
 * item and a true flag. The pager then gets a fixed two-page adapter, and the tab strip mirrors
 * it. applyStyle, toolbarHasElevation and getViewAboveToolbarShadow together hand the toolbar's
 * colour and shadow over to the tab strip.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.elsanor.mobifitnessdemo.fragment.AchievementCalculatorFragment;
import com.elsanor.mobifitnessdemo.fragment.AchievementPulseFragment;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;

/**
 * Achievements screen: the BMI calculator and the pulse calculator in two tabs.
 */
public class AchievementActivity extends BaseActivity {

    @InjectView(R.id.pager)
    ViewPager mPager;
    @InjectView(R.id.tabLayout)
    TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_achievement, NavigationFragment.NavigationItem.ACHIEVEMENTS, true);
        setTitle(R.string.drawer_achievements);
        // mPager is used straight after super.onCreate, so the injected views must already be
        // bound by then.
        mPager.setAdapter(new AchievementPagerAdapter(getSupportFragmentManager()));
        // The adapter has to be set first, because setupWithViewPager builds one tab per page and
        // labels each with getPageTitle.
        mTabLayout.setupWithViewPager(mPager);
    }

    @Override
    protected void applyStyle(ColorSettings colorSettings) {
        super.applyStyle(colorSettings);
        // The tabs continue the toolbar.
        mTabLayout.setBackgroundColor(colorSettings.getPrimaryColor());
    }

    @Override
    protected boolean toolbarHasElevation() {
        // The shadow goes under the tabs instead.
        return false;
    }

    @Override
    protected int getViewAboveToolbarShadow() {
        return R.id.tabLayout;
    }

    /**
     * This is an inner, non-static class so that getPageTitle can call the activity's getString.
     */
    class AchievementPagerAdapter extends FragmentPagerAdapter {

        public AchievementPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the BMI calculator. Every other position, which with a getCount of 2
            // means only 1, is the pulse calculator.
            return position == 0 ? new AchievementCalculatorFragment() : new AchievementPulseFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the same 0-or-other split as getItem; getCount, getItem and getPageTitle must
            // change together when a tab is added.
            return getString(position == 0 ? R.string.achievement_calculator_tab_title : R.string.achievement_pulse_tab_title);
        }
    }
}
