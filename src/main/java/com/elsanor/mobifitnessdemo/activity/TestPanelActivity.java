/*
 * Shows a debug panel. The screen starts in a loading state and asks its presenter for the default
 * club. When the club arrives, it switches to the main content and fills three text fields with
 * the stored access token, the last sent push token and the club id.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;

public class TestPanelActivity extends BaseMvpActivity<TestPanelPresenter> {

    private ViewStateSwitcher mViewStateSwitcher;

    // Views are bound by TestPanelActivity$$ViewInjector
    TextView mAccessToken;

    TextView mPushToken;

    TextView mClubId;

    @Override
    protected TestPanelPresenter createPresenter() {
        return new TestPanelPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_test_panel, NavigationFragment.NavigationItem.NONE, false);
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(getActivity(), R.id.scrollView, true);
        mViewStateSwitcher.switchToLoading(false);
        getPresenter().loadDefaultClub();
    }

    void onClubLoaded(Club club) {
        mViewStateSwitcher.switchToMain(true);
        mAccessToken.setText(Prefs.getString(R.string.pref_access_token));
        mPushToken.setText(Prefs.getString(R.string.pref_last_sent_gcm_token));
        // A null club shows the literal text "null"; otherwise the id is turned into a string by
        // concatenation, so id 7 shows as "7".
        String clubIdText = club != null ? club.getId() + "" : "null";
        mClubId.setText(clubIdText);
    }
}
