/*
 * Membership request form where the user enters name and phone, picks a club and optionally a
 * suitable call date and time, then sends. onCreate shows a loading state and asks
 * BecomeMemberPresenter for clubs, and onClubsLoaded reveals the form and preselects the user's
 * default club. Date, time and club dialogs report back through the listener callbacks, which
 * update mDate or mCurrentClub and relabel the buttons. The send menu item builds a
 * BecomeMemberFormJson and passes it with the club id to the presenter, and onFormSent closes the
 * screen.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.network.json.BecomeMemberFormJson;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.dialogs.DatePickerDialogFragment;
import com.elsanor.mobifitnessdemo.dialogs.SingleChoiceDialogFragment;
import com.elsanor.mobifitnessdemo.dialogs.TimePickerDialogFragment;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.views.SpinnerStyleButton;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class BecomeMemberActivity extends BaseMvpActivity<BecomeMemberPresenter>
        implements DatePickerDialogFragment.OnDatePickerResultListener,
        SingleChoiceDialogFragment.OnSingleChoiceDialogResultListener,
        TimePickerDialogFragment.OnTimePickerResultListener {

    MaterialEditText mName, mPhone;
    Button mClubView;
    SpinnerStyleButton mDateButton, mTimeButton;

    private List<Club> mClubs;
    /**
     * Index into mClubs of the selected club; it is meaningful only after onClubsLoaded.
     */
    private int mCurrentClub;
    /**
     * One DateTime holds both call date and time; the flags below record which parts the user
     * actually chose.
     */
    private DateTime mDate;
    private boolean mSuitableDateSet, mSuitableTimeSet;

    private ViewStateSwitcher mViewStateSwitcher;

    @Override
    protected BecomeMemberPresenter createPresenter() {
        return new BecomeMemberPresenter();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_become_member, NavigationFragment.NavigationItem.NONE, false);
        getToolbar().setNavigationIcon(R.drawable.ic_close_white_24dp);

        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, R.id.contentContainer, true);

        mDate = TimeUtils.getDateWithoutSeconds(new DateTime());
        // Both flags are still false, so this shows the placeholder labels.
        updateDateTime();

        mClubView.setOnClickListener((View view) -> {
            // Dialog id 0; the current index preselects the selected club in the list.
            SingleChoiceDialogFragment.newInstance(0, getClubNames(), mCurrentClub).show(getSupportFragmentManager(), null);
        });

        mViewStateSwitcher.switchToLoading(false);
        attachToPresenter();
        getPresenter().loadClubs();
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
                sendForm();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Name and phone are both required. The call time is added only when both date and time were
     * picked, formatted in the locale's short date-time style; otherwise suitableCallTime stays
     * unset.
     */
    private void sendForm() {
        String name = mName.getText().toString().trim();
        String phone = mPhone.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.become_member_form_all_fields_required_message, Toast.LENGTH_LONG).show();
        } else {
            BecomeMemberFormJson body = new BecomeMemberFormJson();
            Club club = mClubs.get(mCurrentClub);
            body.club = club.getTitle();
            body.name = name;
            body.phone = phone;
            if (mSuitableTimeSet && mSuitableDateSet) {
                body.suitableCallTime = mDate.toString(DateTimeFormat.shortDateTime());
            }
            getPresenter().sendForm(club.getId(), body);
        }
    }

    void onClubsLoaded(List<Club> clubs) {
        mViewStateSwitcher.switchToMain(true);
        mClubs = clubs;
        mCurrentClub = getDefaultClubPosition(clubs);
        updateClubView();
    }

    /**
     * The first club flagged as the user's default wins, and with none flagged index 0 is used;
     * for example, flags false, true, true give 1.
     */
    private int getDefaultClubPosition(List<Club> clubsList) {
        int result = 0;
        for (int i = 0; i < clubsList.size(); i++) {
            Club club = clubsList.get(i);
            if (club.isDefaultUserClub()) {
                result = i;
                break;
            }
        }
        return result;
    }

    private void updateClubView() {
        mClubView.setText(mClubs.get(mCurrentClub).getTitle());
    }

    private List<String> getClubNames() {
        List<String> result = new ArrayList<>();
        for (Club club : mClubs) {
            result.add(club.getTitle());
        }
        return result;
    }

    /**
     * Finishes without setting a result.
     */
    void onFormSent() {
        finish();
    }

    /**
     * Uses the full month name, unlike the short month in the card form.
     */
    private void updateDateTime() {
        if (mSuitableDateSet) {
            mDateButton.setText(mDate.toString("EEE, d MMMM"));
        } else {
            mDateButton.setText(R.string.date);
        }

        if (mSuitableTimeSet) {
            mTimeButton.setText(mDate.toString(DateTimeFormat.shortTime()));
        } else {
            mTimeButton.setText(R.string.time);
        }
    }

    /**
     * The view id is passed on as the dialog id, but every result changes mDate.
     */
    public void onDateClicked(View view) {
        DatePickerDialogFragment f = DatePickerDialogFragment.newInstance(
                view.getId(),
                mDate.getYear(),
                mDate.getMonthOfYear(),
                mDate.getDayOfMonth()
        );
        f.show(getSupportFragmentManager(), null);
    }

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
        mSuitableTimeSet = true;
        mDate = mDate.withHourOfDay(hourOfDay).withMinuteOfHour(minute);
        updateDateTime();
    }

    @Override
    public void onDatePickerResult(int dialogId, int year, int month, int dayOfMonth) {
        mSuitableDateSet = true;
        // Joda clamps an invalid day while year and month change, and the day is set last, so the
        // picked day is the one kept.
        mDate = mDate.withYear(year).withMonthOfYear(month).withDayOfMonth(dayOfMonth);
        updateDateTime();
    }

    @Override
    public void onSingleChoiceDialogResult(int dialogId, int which) {
        // Ignores answers that arrive before clubs are loaded or that fall out of range.
        if (mClubs != null && which < mClubs.size()) {
            mCurrentClub = which;
            updateClubView();
        }
    }
}
