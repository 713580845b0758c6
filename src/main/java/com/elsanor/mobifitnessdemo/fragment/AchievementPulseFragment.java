/*
 * Shows target heart rates computed from the age field, recalculated on each edit. Stored Settings
 * loaded through the presenter fill the age and set mDataLoaded. Only after that is the age saved
 * on pause, so an empty field is not written as 0 before loading.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.util.Locale;

public class AchievementPulseFragment extends BaseMvpFragment<AchievementPulsePresenter> {

    TextView mCardioPulse;
    TextView mFatBurningPulse;
    EditText mAgeView;

    private boolean mDataLoaded;

    @Override
    protected AchievementPulsePresenter createPresenter() {
        return new AchievementPulsePresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_achievement_pulse, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Installed before loading, so the age set in onSettingsLoaded also updates the pulse
        // views.
        initBehaviour();

        attachToPresenter();
        getPresenter().loadSettings();

    }

    private void initBehaviour() {
        mAgeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updatePulseViews();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mDataLoaded) {
            SettingsService.getInstance().setAge(getAge());
        }
    }

    /**
     * Empty or non-numeric age yields 0.
     */
    private int getAge() {
        int result = 0;
        try {
            result = Integer.parseInt(mAgeView.getText().toString().trim());
        } catch (NumberFormatException ignored) {
        }

        return result;
    }

    private void updatePulseViews() {
        // Maximum pulse is 206.9 − 0.67 × age; cardio is 80% of it and fat burning 70%. Age 30
        // gives 186.8, so 149.44 and 130.76, shown as 149 and 131.
        double maxPulse = 206.9 - 0.67 * getAge();
        double cardioPulse = maxPulse * 0.8;
        double fatBurningPulse = maxPulse * 0.7;
        // An age of 0 (empty or unreadable) shows 0 for both instead of values derived from 206.9.
        if (getAge() == 0) {
            cardioPulse = 0;
            fatBurningPulse = 0;
        }

        LogHelper.i("-tag-", "pulse = " + cardioPulse + "  " + fatBurningPulse);

        // Locale.US keeps the digits ASCII whatever the device locale.
        mCardioPulse.setText(String.format(Locale.US, "%d", round(cardioPulse)));
        mFatBurningPulse.setText(String.format(Locale.US, "%d", round(fatBurningPulse)));
    }

    private int round(double value) {
        // Math.round rounds half up to a long; the added 0.1 is dropped by the int cast, so 149.44
        // becomes 149.
        return (int) (Math.round(value) + 0.1);
    }

    void onSettingsLoaded(Settings settings) {
        mDataLoaded = true;
        mAgeView.setText(settings.getAge() + "");
    }
}
