/*
 * Shows the franchise's loyalty intro text on a screen without a toolbar or shadow view. onCreate
 * asks the presenter for settings, and the text is filled in when the presenter calls back
 * onSettingsLoaded. The next button moves on to StartActivity and closes this screen.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;

public class LoyaltyIntroActivity extends BaseMvpActivity<LoyaltyIntroPresenter> {
    /**
     * Set by the view injector during onCreate and cleared on reset.
     */
    TextView textView;

    @Override
    protected LoyaltyIntroPresenter createPresenter() {
        return new LoyaltyIntroPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_loyalty_intro, NavigationFragment.NavigationItem.NONE, false);
        // The toolbar is hidden, and both overrides below return false, which leaves no elevation
        // or shadow view on this screen.
        getToolbar().setVisibility(View.GONE);
        getPresenter().loadSettings();
    }

    @Override
    protected boolean toolbarHasElevation() {
        return false;
    }

    @Override
    protected boolean hasShadowView() {
        return false;
    }

    void onSettingsLoaded(Settings settings) {
        // Runs on the view through the presenter's runViewAction.
        textView.setText(settings.getFranchise().getLoyaltyIntroText());
    }

    public void onNextClick() {
        startActivity(new Intent(this, StartActivity.class));
        // finish removes this screen from the back stack, so Back from StartActivity does not
        // return here.
        finish();
    }
}
