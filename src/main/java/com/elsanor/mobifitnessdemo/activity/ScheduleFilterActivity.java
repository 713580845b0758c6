/*
 * Edits the schedule filter in two tabs, by workout and by trainer. Their fragments come from the
 * layout and share one ScheduleFilter loaded from Prefs. Tabs only switch the fragments'
 * visibility. The tab index recorded on selection decides on save whether the filter type becomes
 * WORKOUT or TRAINER. Saving writes the filter back to Prefs, posts ScheduleFilterChangedEvent on
 * the default EventBus and finishes the activity.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.ScheduleFilter;
import com.elsanor.mobifitnessdemo.event.ScheduleFilterChangedEvent;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.fragment.ScheduleFilterByTrainerFragment;
import com.elsanor.mobifitnessdemo.fragment.ScheduleFilterByWorkoutFragment;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import butterknife.InjectView;
import de.greenrobot.event.EventBus;

public class ScheduleFilterActivity extends BaseMvpActivity<ScheduleFilterPresenter> {

    @InjectView(R.id.tabLayout) TabLayout mTabLayout;

    private ScheduleFilterByWorkoutFragment mWorkoutsFragment;
    private ScheduleFilterByTrainerFragment mTrainersFragment;

    /**
     * The same instance is handed to both fragments, so edits made in either tab end up in the one
     * object that is saved.
     */
    private ScheduleFilter mFilter;
    /**
     * 0 is the workout tab and 1 the trainer tab. The default 0 matches the first tab, which
     * addTab selects before the listener exists, so the listener never records that first
     * selection.
     */
    private int mCurrentTabIndex;

    @Override
    protected ScheduleFilterPresenter createPresenter() {
        return new ScheduleFilterPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_schedule_filter, NavigationFragment.NavigationItem.NONE, false);
        getToolbar().setNavigationIcon(R.drawable.ic_close_white_24dp);

        mFilter = Prefs.getScheduleFilter();
        // When no filter type is set yet, morning, afternoon and evening all start selected.
        if (mFilter.getCurrentType() == ScheduleFilter.Type.NONE) {
            mFilter.setPeriodSelected(ScheduleFilter.DayPeriod.MORNING, true);
            mFilter.setPeriodSelected(ScheduleFilter.DayPeriod.AFTERNOON, true);
            mFilter.setPeriodSelected(ScheduleFilter.DayPeriod.EVENING, true);
        }

        mTrainersFragment = (ScheduleFilterByTrainerFragment) getSupportFragmentManager().findFragmentById(R.id.trainersFragment);
        mWorkoutsFragment = (ScheduleFilterByWorkoutFragment) getSupportFragmentManager().findFragmentById(R.id.workoutsFragment);

        mTrainersFragment.setFilter(mFilter);
        mWorkoutsFragment.setFilter(mFilter);

        // The workout tab is selected first, so only the trainer view starts hidden.
        mTrainersFragment.getView().setVisibility(View.GONE);

        initTabs();
        attachToPresenter();
    }

    private void initTabs() {
        TabLayout.Tab workoutTab = mTabLayout.newTab()
                .setText(R.string.schedule_filter_by_workout)
                .setTag(mWorkoutsFragment);

        TabLayout.Tab trainerTab = mTabLayout.newTab()
                .setText(R.string.schedule_filter_by_trainer)
                .setTag(mTrainersFragment);

        mTabLayout.addTab(workoutTab);
        mTabLayout.addTab(trainerTab);

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mCurrentTabIndex = tab.getPosition();
                Fragment fragment = (Fragment) tab.getTag();
                fragment.getView().setVisibility(View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Fragment fragment = (Fragment) tab.getTag();
                fragment.getView().setVisibility(View.GONE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });

        // select fires the listener, which hides the workout view, shows the trainer view and sets
        // mCurrentTabIndex to 1.
        if (mFilter.getCurrentType() == ScheduleFilter.Type.TRAINER) {
            trainerTab.select();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.schedule_filter_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.menu_save:
                // Index 0 maps to WORKOUT and any other index to TRAINER. For example, reopening
                // with a TRAINER filter and saving without switching tabs keeps index 1, so the
                // type stays TRAINER.
                mFilter.setCurrentType(mCurrentTabIndex == 0 ? ScheduleFilter.Type.WORKOUT : ScheduleFilter.Type.TRAINER);
                Prefs.setScheduleFilter(mFilter);
                EventBus.getDefault().post(new ScheduleFilterChangedEvent());
                finish();
                handled = true;
                break;
            default:
                // Other items are left to the base activity.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected boolean toolbarHasElevation() {
        return false;
    }

    @Override
    protected int getViewAboveToolbarShadow() {
        return R.id.tabLayout;
    }
}
