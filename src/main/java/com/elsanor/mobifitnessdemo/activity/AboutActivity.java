/*
 * Shows the app version and, once settings arrive from the presenter, an underlined site link that
 * opens in a browser. The presenter is attached in onCreate and asked for settings on each resume,
 * then calls back onSettingsLoaded. A long press on the platform logo records a time stamp. A
 * shake while the screen is resumed, within ten seconds of that stamp, clears it and opens the
 * test panel.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.elsanor.mobifitnessdemo.BuildConfig;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.squareup.seismic.ShakeDetector;

public class AboutActivity extends BaseMvpActivity<AboutPresenter> {

    /**
     * Milliseconds a shake may follow the long press; 10000 is ten seconds.
     */
    private static final long DEBUG_INFO_TIMEOUT = 10000;

    @InjectView(R.id.app_version)
    TextView mAppVersion;

    @InjectView(R.id.club_url)
    TextView mClubUrl;

    /**
     * Set by a long press and cleared once the panel opens, so one press allows at most one
     * opening.
     */
    private long longPressTime;
    private ShakeDetector mShakeDetector;

    @Override
    protected AboutPresenter createPresenter() {
        return new AboutPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_about, NavigationFragment.NavigationItem.ABOUT, true);
        mAppVersion.setText(getString(R.string.app_version, BuildConfig.VERSION_NAME));

        attachToPresenter();

        // A shake shortly after a long press on the platform logo opens the test panel
        mShakeDetector = new ShakeDetector(() -> {
            if (System.currentTimeMillis() - longPressTime <= DEBUG_INFO_TIMEOUT) {
                longPressTime = 0;
                startActivity(new Intent(AboutActivity.this, TestPanelActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        getPresenter().loadSettings();
        // The detector runs only between resume and pause, so shakes while the screen is in the
        // background are ignored.
        mShakeDetector.start((SensorManager) getSystemService(SENSOR_SERVICE));
    }

    @Override
    public void onPause() {
        super.onPause();
        mShakeDetector.stop();
    }

    void onSettingsLoaded(Settings settings) {
        // With an empty URL the link view is left as it was and gets no click listener.
        if (!TextUtils.isEmpty(settings.getFranchise().getSiteUrl())) {
            Spanned url = Html.fromHtml("<u>" + settings.getFranchise().getSiteUrl() + "</u>");
            mClubUrl.setText(url);
            mClubUrl.setOnClickListener(v ->
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getFranchise().getSiteUrl()))));
        }
    }

    @OnClick(R.id.platform_logo)
    public void onPlatformClick() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://mobifitness.ru")));
    }

    @OnLongClick(R.id.platform_logo)
    public boolean onPlatformLongClick() {
        longPressTime = System.currentTimeMillis();
        // Returning true consumes the long press, so the logo's click handler does not also fire.
        return true;
    }
}
