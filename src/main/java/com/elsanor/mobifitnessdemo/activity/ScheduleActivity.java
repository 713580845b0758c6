/*
 * Shows a club's schedule as two tabs, all workouts and the user's own, each backed by a fragment
 * added to the same container and shown or hidden rather than replaced. Fragments are first looked
 * up by tag, so ones the framework restores after recreation are reused instead of added a second
 * time. Tabs are built once, on the first onResume, when the committed fragments have views for
 * setFragmentVisible to use. Each fragment's tutorial starts the first time that fragment becomes
 * visible. The club id from the intent extras goes to both fragments and the presenter; loadClub
 * is requested and onClubLoaded sets the title from the club.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.fragment.ScheduleFragment;
import com.elsanor.mobifitnessdemo.fragment.ScheduleTutorialController;
import com.elsanor.mobifitnessdemo.fragment.UserScheduleFragment;
import com.elsanor.mobifitnessdemo.fragment.UserScheduleTutorialController;

import butterknife.InjectView;

public class ScheduleActivity extends BaseMvpActivity<ScheduleActivityPresenter> {

    private static final String EXTRA_CLUB_ID = "club_id";
    private static final String EXTRA_IS_USER_SCHEDULE_TAB_DEFAULT = "is_user_schedule_tab_default";

    private static final String SCHEDULE_FRAGMENT_TAG = "schedule";
    private static final String USER_SCHEDULE_FRAGMENT_TAG = "user_schedule";

    @InjectView(R.id.tabLayout) TabLayout mTabLayout;

    /**
     * Keeps initTabs from adding tabs again on later resumes; being a plain field, it is false
     * again in a recreated activity, whose new TabLayout then gets its own tabs.
     */
    private boolean mTabsSetup;
    private ScheduleFragment mScheduleFragment;
    private UserScheduleFragment mUserScheduleFragment;
    /**
     * These flags start each tutorial at most once per activity instance, however often the user
     * switches tabs.
     */
    private boolean mScheduleTutorialShown;
    private boolean mUserScheduleTutorialShown;

    /**
     * Opens on the all-workouts tab.
     */
    public static Bundle getIntentExtras(long clubId) {
        return getIntentExtras(clubId, false);
    }

    public static Bundle getIntentExtras(long clubId, boolean isUserScheduleTabDefault) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_CLUB_ID, clubId);
        bundle.putBoolean(EXTRA_IS_USER_SCHEDULE_TAB_DEFAULT, isUserScheduleTabDefault);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_schedule, NavigationFragment.NavigationItem.SCHEDULE, true);

        // A fragment restored under this tag after recreation is reused; only when none exists is
        // a new one created and added.
        mScheduleFragment = (ScheduleFragment) getSupportFragmentManager().findFragmentByTag(SCHEDULE_FRAGMENT_TAG);
        if(mScheduleFragment == null) {
            mScheduleFragment = ScheduleFragment.getInstance(getClubId());
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentsContainer, mScheduleFragment, SCHEDULE_FRAGMENT_TAG).commit();
        }

        mUserScheduleFragment = (UserScheduleFragment) getSupportFragmentManager().findFragmentByTag(USER_SCHEDULE_FRAGMENT_TAG);
        if(mUserScheduleFragment == null) {
            mUserScheduleFragment = UserScheduleFragment.getInstance(getClubId());
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentsContainer, mUserScheduleFragment, USER_SCHEDULE_FRAGMENT_TAG).commit();
        }

        attachToPresenter();
        getPresenter().loadClub();
    }

    @Override
    protected boolean toolbarHasElevation() {
        return false;
    }

    @Override
    protected int getViewAboveToolbarShadow() {
        return R.id.tabLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!mTabsSetup) {
            mTabsSetup = true;
            initTabs();
        }
    }

    private void initTabs() {
        TabLayout.Tab scheduleTab = mTabLayout.newTab()
                .setText(R.string.all_workouts)
                .setTag(mScheduleFragment);

        TabLayout.Tab userScheduleTab = mTabLayout.newTab()
                .setText(R.string.my_workouts)
                .setTag(mUserScheduleFragment);

        mTabLayout.addTab(scheduleTab);
        mTabLayout.addTab(userScheduleTab);

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setFragmentVisible((Fragment) tab.getTag(), true);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setFragmentVisible((Fragment) tab.getTag(), false);
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        // addTab already selected the first tab, but before the listener was set, so the initial
        // show/hide state is applied by hand here.
        setFragmentVisible(mScheduleFragment, true);
        setFragmentVisible(mUserScheduleFragment, false);

        // Selecting this tab fires the listener: the schedule tab is unselected and hidden, then
        // the user schedule is shown and its tutorial starts.
        if (getIntent().getExtras().getBoolean(EXTRA_IS_USER_SCHEDULE_TAB_DEFAULT)) {
            userScheduleTab.select();
        }
    }

    /**
     * GONE keeps the hidden fragment from taking layout space, and setMenuVisibility keeps its
     * options menu items out while it is hidden.
     */
    private void setFragmentVisible(Fragment fragment, boolean visible) {
        fragment.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        fragment.setMenuVisibility(visible);

        if (visible && fragment == mScheduleFragment && !mScheduleTutorialShown) {
            mScheduleTutorialShown = true;
            // The tutorial gets the activity's content root as its parent together with the
            // fragment's own view.
            ScheduleTutorialController.init((ViewGroup) findViewById(android.R.id.content), fragment.getView());
        }

        if (visible && fragment == mUserScheduleFragment && !mUserScheduleTutorialShown) {
            mUserScheduleTutorialShown = true;
            UserScheduleTutorialController.init((ViewGroup) findViewById(android.R.id.content), fragment.getView());
        }
    }

    @Override
    protected ScheduleActivityPresenter createPresenter() {
        return new ScheduleActivityPresenter(getClubId());
    }

    private long getClubId() {
        // Reads the id stored by getIntentExtras; getLong gives 0 when the key is missing.
        return getIntent().getExtras().getLong(EXTRA_CLUB_ID);
    }

    void onClubLoaded(Club club) {
        setTitle(club.getTitle());
    }
}
