/*
 * Shows the news list, or, when settings enable video, a pager with a news tab and a videos tab.
 * onCreate shows a loading state, attaches to the presenter and asks it for settings.
 * onSettingsLoaded then builds either the tabs or a single NewsListFragment and sets mTabsShown.
 * The toolbar shadow overrides read that flag when invalidateToolbarShadow is called.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.fragment.NewsListFragment;
import com.elsanor.mobifitnessdemo.fragment.VideosFragment;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import butterknife.InjectView;

public class NewsListActivity extends BaseMvpActivity<NewsActivityPresenter> {

    @InjectView(R.id.pager)
    ViewPager mPager;
    @InjectView(R.id.sliding_tabs)
    TabLayout mTabLayout;
    @InjectView(R.id.tabsContainer)
    View mTabsContainer;

    private ViewStateSwitcher mStateSwitcher;
    /**
     * False until settings load, so until then the toolbar keeps its elevation and the shadow sits
     * under the toolbar.
     */
    private boolean mTabsShown;

    @Override
    protected NewsActivityPresenter createPresenter() {
        return new NewsActivityPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_news_list, NavigationFragment.NavigationItem.NEWS, true);
        // Swaps between loading and the tabs container, which stays in loading until
        // onSettingsLoaded.
        mStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, mTabsContainer, true);
        mStateSwitcher.switchToLoading(false);
        attachToPresenter();
        getPresenter().loadSettings();
    }

    void onSettingsLoaded(Settings settings) {
        mStateSwitcher.switchToMain(false);
        mTabsShown = settings.getFeatures().isVideoEnabled();
        if (settings.getFeatures().isVideoEnabled()) {
            initTabs();
        } else {
            mTabsContainer.setVisibility(View.GONE);
            // Reuses a NewsListFragment already in contentContainer if one exists, else adds one.
            ViewUtils.findOrAddFragment(this, NewsListFragment.class, R.id.contentContainer);
        }
        // Called after mTabsShown is set so both shadow overrides see the new value.
        invalidateToolbarShadow();
    }

    @Override
    protected boolean toolbarHasElevation() {
        // With tabs shown the toolbar drops its own elevation and the shadow goes under the tab
        // layout instead.
        return !mTabsShown;
    }

    @Override
    protected int getViewAboveToolbarShadow() {
        return mTabsShown ? R.id.tabLayout : R.id.toolbar;
    }

    private void initTabs() {
        mPager.setAdapter(new NewsPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setupWithViewPager(mPager);
    }

    /**
     * Fixed at two pages: position 0 is the news list and any other position the videos.
     * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, so a new
     * instance each call is expected.
     */
    class NewsPagerAdapter extends FragmentPagerAdapter {

        public NewsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? new NewsListFragment() : new VideosFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.news_tab_title) : getString(R.string.video_tab_title);
        }
    }
}
