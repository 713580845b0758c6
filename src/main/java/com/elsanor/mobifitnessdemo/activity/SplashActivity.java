/*
 * Keeps the splash screen up for at least two seconds while settings and club data load, then
 * opens the next screen and finishes itself. Three signals each call launchNextActivityIfNeeded:
 * the timer ending, settings arriving and the club answer arriving. The next screen opens only
 * once all three have happened, in any order. The first two flags survive recreation through
 * Icepick, but the club answer does not and is fetched again in onCreate. A failed load shows an
 * error panel whose retry button repeats both loads.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.services.RegularAppUsageService;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.utils.ErrorUtils;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import icepick.Icepick;

public class SplashActivity extends BaseMvpActivity<SplashPresenter> {
    private static final long SPLASH_SCREEN_DURATION = 2000;
    boolean showTimeEnded;
    boolean loadedSettings;
    /**
     * Boxed so that null can mean the club answer has not arrived yet.
     */
    Boolean needToSelectClub;
    /**
     * Created with the activity on the main thread, so the delayed timer callback runs there too.
     */
    private final Handler mHandler = new Handler();

    View logo;
    View errorContainer;
    TextView errorText;

    @Override
    protected SplashPresenter createPresenter() {
        return new SplashPresenter();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_splash, NavigationFragment.NavigationItem.NONE, false);
        // Restored flags come back before the loads start. If the timer had already ended, the
        // screen can move on as soon as the data arrives.
        Icepick.restoreInstanceState(this, savedInstanceState);

        getToolbar().setVisibility(View.GONE);
        RegularAppUsageService.getInstance().onAppStarted();

        getPresenter().loadSettings();
        getPresenter().loadClubInfo();
        setLogoSize();

        setErrorVisible(false);
        // The timer is posted on every creation, even when a restored showTimeEnded is already
        // true; the callback only sets the flag and checks again.
        mHandler.postDelayed(() -> {
            showTimeEnded = true;
            launchNextActivityIfNeeded();
        }, SPLASH_SCREEN_DURATION);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recreated splash waits on its own timer; this one must not open the next screen too.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected boolean restartOnThemeChange() {
        return false;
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
        loadedSettings = true;
        launchNextActivityIfNeeded();
    }

    void onClubInfoLoaded(boolean needToSelectClub) {
        this.needToSelectClub = needToSelectClub;
        launchNextActivityIfNeeded();
    }

    void launchNextActivityIfNeeded() {
        // Example: settings arrive at 500 ms and clubs at 800 ms; nothing happens until the timer
        // fires at 2000 ms, which launches the next screen.
        if (loadedSettings && showTimeEnded && needToSelectClub != null) {
            launchNextActivity();
        }
    }

    private void launchNextActivity() {
        // Unboxing is safe here because the caller checked for null first.
        if (needToSelectClub) {
            startActivity(ClubsActivity.createIntent(this, true));

        } else if (Config.hasHomeScreenLoyaltyIntro() && !Prefs.getBoolean(R.string.pref_loyalty_intro_activity_shown)) {
            // The flag is stored before the intro starts, so the intro opens at most once across
            // launches.
            Prefs.putBoolean(R.string.pref_loyalty_intro_activity_shown, true);
            startActivity(new Intent(this, LoyaltyIntroActivity.class));

        } else {
            startActivity(new Intent(this, StartActivity.class));
        }

        // Finishing removes the splash screen, so Back from the next screen does not return to it.
        finish();
    }

    private void setLogoSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the image's size into options; no bitmap is allocated.
        BitmapFactory.decodeResource(getResources(), R.drawable.splash_logo, options);
        double widthPercent = getResources().getInteger(R.integer.splash_logo_width_percent) / 100.0;
        int width = (int) (ViewUtils.getScreenWidth(this) * widthPercent);
        logo.getLayoutParams().width = width;
        // Height keeps the image's aspect ratio. Example: a screen width of 1080 at 60 percent
        // gives a width of 648, and a 400x200 image then gives 648*200/400 = 324. The
        // multiplication happens before the integer division.
        logo.getLayoutParams().height = width * options.outHeight / options.outWidth;
        logo.requestLayout();
    }

    @Override
    public void onError(Throwable t) {
        // The error text replaces any previous message and the panel becomes visible; the loading
        // flags keep their values.
        errorText.setText(ErrorUtils.getErrorMessage(t));
        setErrorVisible(true);
    }

    /**
     * Both loads are repeated, since either may have failed.
     */
    public void onRetryClicked() {
        getPresenter().loadSettings();
        getPresenter().loadClubInfo();
        // Flags set by an earlier successful load stay true, so a repeated success simply sets
        // them again.
        setErrorVisible(false);
    }

    private void setErrorVisible(boolean visible) {
        errorContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
