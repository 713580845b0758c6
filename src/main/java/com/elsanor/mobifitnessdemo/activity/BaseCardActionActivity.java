/*
 * Base screen for a card request form. It collects phone, user name and consultant name, shows the
 * card number read-only, and lets the user pick a suitable date and time plus a from/to period. On
 * every resume it asks CardActionPresenter for settings, and onSettingsLoaded reveals and prefills
 * the form. The send menu item checks that phone and name are filled, then the subclass shows a
 * confirmation dialog. Both dialog buttons lead to sendForm, and only the positive one stores the
 * typed values first. Picker dialogs report back through the listener callbacks, which update the
 * DateTime fields and relabel the buttons, and onFormSent returns RESULT_OK.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.dialogs.AlertDialogFragment;
import com.elsanor.mobifitnessdemo.dialogs.DatePickerDialogFragment;
import com.elsanor.mobifitnessdemo.dialogs.TimePickerDialogFragment;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.views.SpinnerStyleButton;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public abstract class BaseCardActionActivity extends BaseMvpActivity<CardActionPresenter>
        implements AlertDialogFragment.AlertDialogListener, DatePickerDialogFragment.OnDatePickerResultListener, TimePickerDialogFragment.OnTimePickerResultListener {

    /**
     * Form fields; mCard is made read-only in onCreate and is refilled from settings on each load.
     */
    MaterialEditText mPhone, mCard, mUserName, mConsultantName;
    SpinnerStyleButton mDateButton, mTimeButton;
    Button mFromDateButton, mToDateButton;
    /**
     * mDate holds both the suitable date and the suitable time; the two flags below record whether
     * the user has picked each part, and until then the buttons show placeholder labels.
     */
    protected DateTime mDate;
    /**
     * Period bounds are always shown and start at the moment the screen was created.
     */
    protected DateTime mFromDate, mToDate;
    protected boolean mSuitableDateSet, mSuitableTimeSet;
    /**
     * True once the editable fields hold either restored text or the settings prefill, so later
     * settings loads on resume don't overwrite what the user typed.
     */
    private boolean mFieldsSet;

    private ViewStateSwitcher mViewStateSwitcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_card_action, NavigationFragment.NavigationItem.NONE, false);
        getToolbar().setNavigationIcon(R.drawable.ic_close_white_24dp);
        // On restore the fields keep the text they had, so the prefill from settings is skipped.
        mFieldsSet = savedInstanceState != null;

        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, R.id.contentContainer, true);

        mDate = TimeUtils.getDateWithoutSeconds(new DateTime());

        mFromDate = TimeUtils.getDateWithoutSeconds(new DateTime());
        mToDate = TimeUtils.getDateWithoutSeconds(new DateTime());

        // The card field cannot take focus, and the touch listener consumes every touch by
        // returning true, so its text only comes from settings.
        mCard.setFocusable(false);
        mCard.setFocusableInTouchMode(false);
        mCard.setOnTouchListener((view, event) -> true);

        attachToPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the form is hidden while settings reload. onSettingsLoaded
        // fills the typed fields from the stored settings only the first time.
        mViewStateSwitcher.switchToLoading(false);
        getPresenter().loadSettings();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.send_button_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_send:
                onSendClick();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Phone is checked before name, so with both empty only the phone message appears;
     * whitespace-only input counts as empty because of trim.
     */
    private void onSendClick() {
        String userName = mUserName.getText().toString().trim();
        String phone = mPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.phone_is_required, Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(userName)) {
            Toast.makeText(this, R.string.your_name_is_required, Toast.LENGTH_LONG).show();
        } else {
            showConfirmationDialog();
        }
    }

    /**
     * Stores phone, consultant name and user name through the presenter before sending; the
     * negative button below sends the same form without storing anything.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode, Bundle params) {
        getPresenter().saveData(mPhone.getText().toString(), mConsultantName.getText().toString());
        getPresenter().saveUserName(mUserName.getText().toString());
        sendForm();
    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Bundle params) {
        sendForm();
    }

    /**
     * The card text is refreshed on every load, but the other fields are filled only on the first
     * load (see mFieldsSet).
     */
    void onSettingsLoaded(Settings settings) {
        mViewStateSwitcher.switchToMain(true);
        mCard.setText(settings.getCard());
        if (!mFieldsSet) {
            mUserName.setText(settings.getUserName());
            mConsultantName.setText(settings.getConsultantName());
            mPhone.setText(settings.getPhone());
            mFieldsSet = true;
        }

        updateDateTime();
    }

    /**
     * Reports success to the calling activity with RESULT_OK and closes the screen.
     */
    void onFormSent() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Date and time labels stay placeholders until picked; both read the one mDate, so picking
     * only a time shows the time while the date button keeps its placeholder.
     */
    private void updateDateTime() {
        if (mSuitableDateSet) {
            mDateButton.setText(formatDate(mDate));
        } else {
            mDateButton.setText(R.string.date);
        }

        if (mSuitableTimeSet) {
            mTimeButton.setText(mDate.toString(DateTimeFormat.shortTime()));
        } else {
            mTimeButton.setText(R.string.time);
        }

        mFromDateButton.setText(getString(R.string.from_date, formatDate(mFromDate)));
        mToDateButton.setText(getString(R.string.to_date, formatDate(mToDate)));
    }

    /**
     * Short weekday, day and short month name in the default locale, giving text like "Mon, 3
     * Mar".
     */
    private String formatDate(DateTime date) {
        return date.toString("EEE, d MMM");
    }

    /**
     * The view id picks which DateTime seeds the picker and is passed as the dialog id, so
     * onDatePickerResult can route the answer back to the same field; any other id throws.
     */
    public void onDateClicked(View view) {
        DateTime dateTime;
        switch (view.getId()) {
            case R.id.date:
                dateTime = mDate;
                break;
            case R.id.fromDate:
                dateTime = mFromDate;
                break;
            case R.id.toDate:
                dateTime = mToDate;
                break;
            default:
                throw new RuntimeException();
        }
        DatePickerDialogFragment f = DatePickerDialogFragment.newInstance(
                view.getId(),
                dateTime.getYear(),
                dateTime.getMonthOfYear(),
                dateTime.getDayOfMonth()
        );
        f.show(getSupportFragmentManager(), null);
    }

    /**
     * Only the suitable time is editable, so the dialog id is a fixed 0 and the result always goes
     * to mDate.
     */
    public void onTimeClicked() {
        TimePickerDialogFragment f = TimePickerDialogFragment.newInstance(
                0,
                mDate.getHourOfDay(),
                mDate.getMinuteOfHour()
        );
        f.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onTimePickerResult(int dialogId, int hourOfDay, int minute) {
        // Only hour and minute change; the date part of mDate stays whether or not a date has been
        // picked.
        mDate = mDate.withHourOfDay(hourOfDay).withMinuteOfHour(minute);
        mSuitableTimeSet = true;
        updateDateTime();
    }

    /**
     * The period dates start from the current moment without seconds; the suitable date keeps the
     * time of day already in mDate. Month must be 1–12, as Joda counts months.
     */
    @Override
    public void onDatePickerResult(int dialogId, int year, int month, int dayOfMonth) {
        // Joda clamps the day when the month changes, and the day is set last, so starting from 31
        // Jan and picking 15 Feb goes 31 Jan, then 28 Feb, then 15 Feb.
        DateTime dateTime = TimeUtils.getDateWithoutSeconds(new DateTime()).withYear(year).withMonthOfYear(month).withDayOfMonth(dayOfMonth);
        switch (dialogId) {
            case R.id.date:
                // Built from mDate, not from the fresh dateTime, so a time picked earlier survives
                // a date change.
                mDate = mDate.withYear(year).withMonthOfYear(month).withDayOfMonth(dayOfMonth);
                mSuitableDateSet = true;
                break;
            case R.id.fromDate:
                mFromDate = dateTime;
                break;
            case R.id.toDate:
                mToDate = dateTime;
                break;
            default:
                throw new RuntimeException();
        }
        updateDateTime();
    }

    /**
     * Called by both confirmation buttons.
     */
    protected abstract void sendForm();

    /**
     * Called only after phone and name pass the checks in onSendClick.
     */
    protected abstract void showConfirmationDialog();
}
