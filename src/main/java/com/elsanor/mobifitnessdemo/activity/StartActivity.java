/*
 * Home screen that hosts StartFragment and a share menu for five networks. It awards points after
 * successful shares and for regular app use. Settings are fetched again on each resume and kept in
 * mSettings, which supplies hashtags and the site link for sharing. Facebook and Instagram report
 * success through listener callbacks. Twitter and VK run as separate activities whose results come
 * back in onActivityResult.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.services.RegularAppUsageService;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.fragment.FoursquareFragment;
import com.elsanor.mobifitnessdemo.fragment.InstagramShareFragment;
import com.elsanor.mobifitnessdemo.fragment.LoyaltyTutorialController;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.fragment.StartFragment;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.SettingsWrapper;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

public class StartActivity extends BaseMvpActivity<StartActivityPresenter>
        implements FacebookShareController.FacebookShareListener, InstagramShareFragment.InstagramShareListener {

    private static final String TAG = LogHelper.getTag(StartActivity.class);
    /**
     * These request codes tell the two share activities apart in onActivityResult, and also choose
     * which points key is sent.
     */
    private static final int REQUEST_SHARE_VK = 0;
    private static final int REQUEST_SHARE_TWITTER = 1;

    private FacebookShareController mFacebookShareController;
    private InstagramShareFragment mInstagramShareFragment;
    private FoursquareFragment mFoursquareFragment;
    /**
     * Stays null until the first settings load finishes, so share actions taken before then go
     * without a site link.
     */
    private Settings mSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_start, NavigationFragment.NavigationItem.HOME, true);

        setTitle("");
        restoreActionBar();
        // The fragment is replaced into the container on every creation, including after
        // recreation.
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_container, new StartFragment()).commit();

        mInstagramShareFragment = ViewUtils.findOrAddFragment(this, InstagramShareFragment.class);
        mInstagramShareFragment.setListener(this);

        mFoursquareFragment = ViewUtils.findOrAddFragment(this, FoursquareFragment.class);

        LoyaltyTutorialController.init((ViewGroup) findViewById(android.R.id.content));

        // Points for regular use (the weight goal's are sent by the achievements screen).
        if (RegularAppUsageService.getInstance().isPointsDue()) {
            getPresenter().addPointsForRegularUsage();
        }
    }

    @Override
    protected boolean toolbarHasElevation() {
        return false;
    }

    @Override
    protected boolean hasShadowView() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.start_activity_menu, menu);

        MenuItem shareMenuItem = menu.findItem(R.id.menu_share);
        // When social networks are disabled, the whole share entry is hidden; its items are still
        // inflated and tinted below.
        shareMenuItem.setVisible(Config.isSocialNetworksEnabled());

        // Each share icon is tinted with the configured icon colour every time the menu is built.
        menu.findItem(R.id.menu_share_facebook).setIcon(ViewUtils.getTintedDrawable(this, R.drawable.ic_facebook_box_grey600_24dp, Prefs.getColorSettings().getIconColor()));
        menu.findItem(R.id.menu_share_twitter)
                .setIcon(ViewUtils.getTintedDrawable(this, R.drawable.ic_twitter_box_grey600_24dp, Prefs.getColorSettings().getIconColor()));
        menu.findItem(R.id.menu_share_vk).setIcon(ViewUtils.getTintedDrawable(this, R.drawable.ic_vk_24dp, Prefs.getColorSettings().getIconColor()));
        menu.findItem(R.id.menu_share_instagram)
                .setIcon(ViewUtils.getTintedDrawable(this, R.drawable.ic_instagram_grey600_24dp, Prefs.getColorSettings().getIconColor()));
        menu.findItem(R.id.menu_share_foursquare)
                .setIcon(ViewUtils.getTintedDrawable(this, R.drawable.ic_foursquare_grey600_24dp, Prefs.getColorSettings().getIconColor()));

        return true;
    }

    private void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The action bar background is fully transparent.
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.menu_share_facebook: {
                // Created on first use and then reused. Until it exists, onActivityResult has
                // nothing to forward to it.
                if (mFacebookShareController == null) {
                    mFacebookShareController = new FacebookShareController(this, this);
                }

                // The site link is null if settings have not loaded yet.
                String postUrl = mSettings != null ? mSettings.getFranchise().getSiteUrl() : null;
                mFacebookShareController.showShareDialog(postUrl, null, null, null);
                handled = true;
                break;
            }
            case R.id.menu_share_twitter: {
                Intent intent = new Intent(this, TwitterShareActivity.class)
                        .putExtras(TwitterShareActivity.getIntentExtras(new SettingsWrapper(mSettings).getTwitterHashTag(), null));
                // Uses a request code rather than a listener, so the outcome and the points flag
                // come back through onActivityResult.
                startActivityForResult(intent, REQUEST_SHARE_TWITTER);
                handled = true;
                break;
            }
            case R.id.menu_share_vk: {
                Intent intent = new Intent(this, VkShareActivity.class)
                        .putExtras(VkShareActivity.getIntentExtras(new SettingsWrapper(mSettings).getVkHashTag(), null));
                startActivityForResult(intent, REQUEST_SHARE_VK);
                handled = true;
                break;
            }
            case R.id.menu_share_instagram: {
                String postUrl = mSettings != null ? mSettings.getFranchise().getSiteUrl() : null;
                mInstagramShareFragment.startSharing(new SettingsWrapper(mSettings).getInstagramHashTag(), null,
                        new SettingsWrapper(mSettings).getInstagramHashTag(), postUrl);
                handled = true;
                break;
            }
            case R.id.menu_share_foursquare:
                // The check-in runs in the fragment; no points are awarded here.
                mFoursquareFragment.startCheckIn();
                handled = true;
                break;
            default:
                // Items not handled above, such as navigation, go to the base activity.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume, so returning to this screen picks up changed settings.
        getPresenter().loadSettings();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook controller sees every result, whatever the request code, before the Twitter
        // and VK handling. It is skipped while not yet created.
        if (mFacebookShareController != null) {
            mFacebookShareController.onActivityResult(requestCode, resultCode, data);
        }
        // Only successful results are acted on; a cancelled share shows nothing and gives no
        // points.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SHARE_TWITTER:
                case REQUEST_SHARE_VK:
                    // The confirmation appears on every successful share, even when no points
                    // follow.
                    Snackbar.with(this).message(R.string.shared_successfully_message).show();
                    // Points are given only when the share screen reports that they are due
                    if (data.getExtras().getBoolean(BaseShareActivity.RESULT_SHOULD_GIVE_POINTS)) {
                        // The request code picks the points key: VK sends "vk_post" and Twitter
                        // sends "twitter_post".
                        getPresenter().addPoints(requestCode == REQUEST_SHARE_VK ? "vk_post" : "twitter_post");
                    }
                    break;
                default:
                    // nothing
            }
        }
    }

    @Override
    protected StartActivityPresenter createPresenter() {
        return new StartActivityPresenter();
    }

    public void onSettingsLoaded(Settings result) {
        // Each new load replaces the previous settings.
        this.mSettings = result;
    }

    @Override
    public void onFacebookShareSuccess() {
        // Facebook and Instagram award points from their own success callbacks, with keys
        // "facebook_post" and "instagram".
        getPresenter().addPoints("facebook_post");
    }

    @Override
    public void onInstagramShareSuccess() {
        getPresenter().addPoints("instagram");
    }
}
