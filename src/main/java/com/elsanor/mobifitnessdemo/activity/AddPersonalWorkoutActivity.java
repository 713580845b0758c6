/*
 * Form for adding personal workouts at one club: it collects a repeat count, date, time and
 * trainer name, then asks the presenter to save. The club id comes in the launching intent from
 * createIntent. It is read when trainer names are loaded on create and again when saving. The date
 * and time pickers report back through the two listener callbacks, which edit the single mDate
 * field and refresh the buttons. A completed save returns RESULT_OK and closes the screen.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import butterknife.InjectView;
import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.adapters.AutoCompleteWordPrefixAdapter;
import com.elsanor.mobifitnessdemo.dialogs.DatePickerDialogFragment;
import com.elsanor.mobifitnessdemo.dialogs.TimePickerDialogFragment;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.AppSpinner;
import com.elsanor.mobifitnessdemo.views.SpinnerStyleButton;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class AddPersonalWorkoutActivity extends BaseMvpActivity<AddPersonalWorkoutPresenter>
        implements DatePickerDialogFragment.OnDatePickerResultListener,
        TimePickerDialogFragment.OnTimePickerResultListener {

    private static final String PARAM_CLUB_ID = "club_id";

    @InjectView(R.id.workout_count)
    AppSpinner mWorkoutCountSpinner;

    @InjectView(R.id.date)
    SpinnerStyleButton mDateButton;
    @InjectView(R.id.time)
    SpinnerStyleButton mTimeButton;

    @InjectView(R.id.trainer)
    MaterialAutoCompleteTextView mTrainerView;

    /**
     * Chosen day and time in one value; each picker replaces only its own fields.
     */
    private DateTime mDate;

    /**
     * onCreate and save both read the club id back from these extras.
     */
    public static Intent createIntent(Context context, long clubId) {
        return new Intent(context, AddPersonalWorkoutActivity.class)
                .putExtra(PARAM_CLUB_ID, clubId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_add_personal_workout,
                NavigationFragment.NavigationItem.NONE, true);
        getToolbar().setNavigationIcon(R.drawable.ic_close_white_24dp);
        mDate = TimeUtils.getDateWithoutSeconds(new DateTime());

        initViews();
        attachToPresenter();

        // Trainer names reach the autocomplete list later, when the presenter calls
        // onTrainersLoaded.
        getPresenter().loadTrainers(getIntent().getExtras().getLong(PARAM_CLUB_ID));
    }

    private void initViews() {
        mWorkoutCountSpinner.setAdapter(ViewUtils.getSpinnerAdapter(this, getResources().getStringArray(R.array.personal_workout_count)));

        updateDateTime();

        // With the DONE action, the editor listener below only hides the keyboard and returns
        // true, so the action is consumed and nothing is saved.
        mTrainerView.setImeActionLabel(null, EditorInfo.IME_ACTION_DONE);
        mTrainerView.setOnEditorActionListener((v, actionId, event) -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mTrainerView.getWindowToken(), 0);
            return true;
        });
    }

    private void updateDateTime() {
        // The date shows the weekday, day number and full month name in the default locale; the
        // time uses the locale's short time style.
        mDateButton.setText(mDate.toString("EEE, d MMMM"));
        mTimeButton.setText(mDate.toString(DateTimeFormat.shortTime()));
    }

    @Override
    protected AddPersonalWorkoutPresenter createPresenter() {
        return new AddPersonalWorkoutPresenter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_personal_workout_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the add item is handled here; all other items go to the base class.
        boolean res = true;
        switch (item.getItemId()) {
            case R.id.menu_add:
                save();
                break;

            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    private void save() {
        // The club id is read again from the intent rather than kept in a field.
        long clubId = getIntent().getExtras().getLong(PARAM_CLUB_ID);
        String trainer = mTrainerView.getText().toString().trim();

        getPresenter().saveItem(clubId, trainer, mDate, getRepeatCount());
    }

    private int getRepeatCount() {
        int repeatCount;
        // Spinner positions map to counts 1, 2, 3, 5, 10 and 20, so position 3 saves five
        // workouts; this order must match the personal_workout_count array.
        switch (mWorkoutCountSpinner.getSelectedItemPosition()) {
            case 0:
                repeatCount = 1;
                break;
            case 1:
                repeatCount = 2;
                break;
            case 2:
                repeatCount = 3;
                break;
            case 3:
                repeatCount = 5;
                break;
            case 4:
                repeatCount = 10;
                break;
            case 5:
                repeatCount = 20;
                break;
            default:
                // Any other position, such as none selected, throws before anything is saved.
                throw new RuntimeException();
        }
        return repeatCount;
    }

    /**
     * RESULT_OK tells the launching screen the save went through.
     */
    void onItemSaved() {
        setResult(RESULT_OK);
        finish();
    }

    void onTrainersLoaded(List<String> trainers) {
        // Each call replaces any earlier adapter with one built from the loaded names.
        mTrainerView.setAdapter(new AutoCompleteWordPrefixAdapter(this, android.R.layout.simple_dropdown_item_1line,
                trainers));
    }

    @OnClick(R.id.date)
    public void onDateClicked() {
        // Both pickers use dialog id 0. Results are told apart by which callback runs,
        // not by id.
        DatePickerDialogFragment.newInstance(0,
                mDate.getYear(),
                mDate.getMonthOfYear(),
                mDate.getDayOfMonth())
                .show(getSupportFragmentManager(), null);
    }

    @OnClick(R.id.time)
    public void onTimeClicked() {
        // The picker opens at the current hour and minute of mDate.
        TimePickerDialogFragment.newInstance(0, mDate.getHourOfDay(), mDate.getMinuteOfHour())
                .show(getSupportFragmentManager(), null);
    }

    @Override
    public void onTimePickerResult(int dialogId, int hourOfDay, int minute) {
        // Only hour and minute change; the date part stays.
        mDate = mDate.withHourOfDay(hourOfDay).withMinuteOfHour(minute);
        updateDateTime();
    }

    @Override
    public void onDatePickerResult(int dialogId, int year, int month, int dayOfMonth) {
        // The day is set last, so a day clamped while the month changes is replaced by the picked
        // one, e.g. Jan 31 becomes Feb 28 and then the chosen Feb 15.
        mDate = mDate
                .withYear(year)
                .withMonthOfYear(month)
                .withDayOfMonth(dayOfMonth);
        updateDateTime();
    }
}
