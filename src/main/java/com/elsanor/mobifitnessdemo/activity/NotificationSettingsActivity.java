/*
 * Edits workout reminder preferences. Local choices are written to Prefs, and each change asks
 * NotificationService to schedule notifications again. The notification type instead comes from
 * server settings that the presenter loads, and changes to it go back through the presenter.
 * onCreate reads the saved time into mDate, sets up the local controls, attaches the presenter and
 * then requests settings. The type spinner is built only when onSettingsLoaded is called back.
 * mDate is shared by the time button label, the picker's initial values and the picker result.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.NotificationType;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.services.NotificationService;
import com.elsanor.mobifitnessdemo.dialogs.TimePickerDialogFragment;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.AppSpinner;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class NotificationSettingsActivity extends BaseMvpActivity<NotificationSettingsPresenter> implements TimePickerDialogFragment.OnTimePickerResultListener {

    /**
     * These fields are package-private so the generated view injector can assign them before
     * onCreate uses them.
     */
    AppSpinner mReminderBeforeWorkoutSpinner;
    CheckBox mRemindOnSameDayCheckBox;
    AppSpinner mSameDayOrYesterdaySpinner;
    Button mTimeButton;
    AppSpinner notificationTypeSpinner;

    /**
     * Only the hour and minute of this value are ever changed; the other fields are kept from what
     * Prefs returned.
     */
    private DateTime mDate;

    @Override
    protected NotificationSettingsPresenter createPresenter() {
        return new NotificationSettingsPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_notification_settings,
                NavigationFragment.NavigationItem.NONE, true);

        // This must be read before initViews, because updateTime formats mDate.
        mDate = Prefs.getDayNotificationTime();

        initViews();
        // Attaching before loadSettings lets the presenter see the view as attached when the
        // settings callback arrives.
        attachToPresenter();
        getPresenter().loadSettings();
    }

    private void initViews() {
        initSpinner(mReminderBeforeWorkoutSpinner, R.array.reminder_before_workout, R.string.pref_notification_before_workout);
        initSpinner(mSameDayOrYesterdaySpinner, R.array.reminder_same_day_or_yesterday, R.string.pref_notification_same_day_or_yesterday);
        initCheckBox();
        updateTime();
    }

    private void updateTime() {
        String time = mDate.toString(DateTimeFormat.shortTime());
        mTimeButton.setText(getString(R.string.remind_on_time, time));
    }

    /**
     * strings is an array resource for the entries and key is the preference string resource. The
     * preference stores the selected index, not its text, so reordering the array changes what
     * saved values mean.
     */
    private void initSpinner(final AppSpinner spinner, int strings, final int key) {
        spinner.setAdapter(ViewUtils.getSpinnerAdapter(this, getResources().getStringArray(strings)));
        spinner.setCurrentPosition(Prefs.getInt(key));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Prefs.putInt(key, position);
                onSettingsChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * This runs only after settings load, so until then the type spinner has no adapter.
     */
    private void initNotificationTypeSpinner(Settings settings) {
        notificationTypeSpinner.setAdapter(ViewUtils.getSpinnerAdapter(this, getResources().getStringArray(R.array.notification_types)));

        // Position 0 is the user's schedule, position 1 disables notifications
        int position = settings.getNotificationType() == NotificationType.USER_SCHEDULE ? 0 : 1;
        notificationTypeSpinner.setCurrentPosition(position);
        // The listener is seeded with the initial position, so a selection callback for that same
        // position sends nothing.
        notificationTypeSpinner.setOnItemSelectedListener(new NotificationSpinnerListener(position));
    }

    /**
     * Remembers the last position so that only real changes reach the presenter.
     */
    private class NotificationSpinnerListener implements AdapterView.OnItemSelectedListener {
        private int currentPosition;

        public NotificationSpinnerListener(int currentPosition) {
            this.currentPosition = currentPosition;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Only send an update when the selection actually changes
            if (currentPosition != position) {
                currentPosition = position;
                getPresenter().setNotificationType(position == 0 ? NotificationType.USER_SCHEDULE : NotificationType.NONE);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * The enabled state is read back from Prefs rather than from the checkbox, so the preference
     * must be written before this is called.
     */
    private void updateSameDayViewsState() {
        boolean enabled = Prefs.getBoolean(R.string.pref_notification_on_same_day);
        mSameDayOrYesterdaySpinner.setEnabled(enabled);
        mTimeButton.setEnabled(enabled);
    }

    private void initCheckBox() {
        mRemindOnSameDayCheckBox.setChecked(Prefs.getBoolean(R.string.pref_notification_on_same_day));
        mRemindOnSameDayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is written first because updateSameDayViewsState reads it from
                // Prefs.
                Prefs.putBoolean(R.string.pref_notification_on_same_day, isChecked);
                updateSameDayViewsState();
                onSettingsChanged();
            }
        });
        // The listener was attached after setChecked, so it did not fire; this applies the initial
        // enabled state once.
        updateSameDayViewsState();
    }

    /**
     * The request's result goes to a SimpleRxSubscriber and is not otherwise used by this screen.
     */
    private void onSettingsChanged() {
        NotificationService.getInstance().scheduleNotification()
                .subscribe(new SimpleRxSubscriber<>());
    }

    /**
     * Dialog id 0 is passed but ignored in onTimePickerResult. The picker opens at mDate's hour
     * and minute, and its result returns through this activity's listener method.
     */
    public void onTimeClicked() {
        TimePickerDialogFragment.newInstance(0, mDate.getHourOfDay(), mDate.getMinuteOfHour())
                .show(getSupportFragmentManager(), null);
    }

    @Override
    public void onTimePickerResult(int dialogId, int hourOfDay, int minute) {
        // setCopy returns a new DateTime, so mDate must be reassigned. For example, 08:30 with a
        // pick of 19 and 5 becomes 19:05, and the date and seconds are unchanged.
        mDate = mDate.hourOfDay().setCopy(hourOfDay).minuteOfHour().setCopy(minute);
        Prefs.setDayNotificationTime(mDate);
        updateTime();

        onSettingsChanged();
    }

    /**
     * The presenter calls this only while the view is attached.
     */
    void onSettingsLoaded(Settings settings) {
        initNotificationTypeSpinner(settings);
    }
}
