/*
 * Books a place in one scheduled workout. The screen opens with a schedule item id, shows a
 * loading state and asks the presenter for the item and the saved settings. onDataLoaded then
 * fills the header and prefills the name and phone. Pressing send checks both inputs and asks
 * whether to save them. Either answer sends the form, and the presenter's call to onFormSent
 * closes the screen with RESULT_OK.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.network.json.PreEntryFormJson;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.dialogs.AlertDialogFragment;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.rengwuxian.materialedittext.MaterialEditText;

public class PreEntryActivity extends BaseMvpActivity<PreEntryPresenter> implements AlertDialogFragment.AlertDialogListener {

    /**
     * Extra key for the schedule item id, written as a long by createIntent and read back in
     * onCreate.
     */
    private static final String PARAM_ITEM_ID = "PARAM_ITEM_ID";

    @InjectView(R.id.header)
    TextView mHeader;

    @InjectView(R.id.phone)
    MaterialEditText mPhone;

    @InjectView(R.id.userName)
    MaterialEditText mUserName;

    private ViewStateSwitcher mViewStateSwitcher;

    /**
     * Set only in onDataLoaded, and dereferenced by getTime and sendForm, so both rely on the data
     * having loaded.
     */
    private ScheduleItem mScheduleItem;

    public static Intent createIntent(Context context, long itemId) {
        return new Intent(context, PreEntryActivity.class).putExtra(PARAM_ITEM_ID, itemId);
    }

    @Override
    protected PreEntryPresenter createPresenter() {
        return new PreEntryPresenter();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_pre_entry, NavigationFragment.NavigationItem.NONE, false);
        getToolbar().setNavigationIcon(R.drawable.ic_close_white_24dp);
        findViewById(R.id.preEntryButton).setOnClickListener(v -> onSendClick());
        // The content container stays in the loading state until onDataLoaded switches it to main.
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, R.id.contentContainer, true);
        mViewStateSwitcher.switchToLoading(false);
        // The presenter loads the item and the settings together and calls onDataLoaded once with
        // both.
        getPresenter().loadData(getIntent().getExtras().getLong(PARAM_ITEM_ID));
    }

    void onDataLoaded(ScheduleItem item, Settings settings) {
        mViewStateSwitcher.switchToMain(true);
        mScheduleItem = item;
        // The inputs are prefilled from settings, which onPositiveButtonClicked can update through
        // the presenter.
        mUserName.setText(settings.getUserName());
        mPhone.setText(settings.getPhone());
        mHeader.setText(getString(R.string.pre_entry_header, mScheduleItem.getWorkout().getTitle(), getTime()));
    }

    /**
     * Formats the item's date in the current time zone as day, full month name and year, plus
     * 24-hour time, through pre_entry_time_format; the header and the form body both use this
     * text.
     */
    private String getTime() {
        return getString(R.string.pre_entry_time_format,
                mScheduleItem.getDateInCurrentTimeZone().toString("d MMMM yyyy"),
                mScheduleItem.getDateInCurrentTimeZone().toString("HH:mm"));
    }

    void onFormSent() {
        // RESULT_OK tells the caller the booking form went through.
        setResult(RESULT_OK);
        finish();
    }

    private void onSendClick() {
        // Both inputs are trimmed only for this check. Phone is checked before name, so if both
        // are empty only the phone message appears.
        String userName = mUserName.getText().toString().trim();
        String phone = mPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.phone_is_required, Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(userName)) {
            Toast.makeText(this, R.string.your_name_is_required, Toast.LENGTH_LONG).show();
        } else {
            // No request code or params are set; this activity receives the answer as the dialog
            // listener.
            new AlertDialogFragment.AlertDialogBuilder(this).setTitle(R.string.renew_card_save_data_confirmation_title)
                    .setMessage(R.string.pre_entry_save_data_confirmation).setPositiveButtonText(R.string.save).setNegativeButtonText(R.string.no)
                    .build().show(getSupportFragmentManager(), null);
        }
    }


    @Override
    public void onPositiveButtonClicked(int requestCode, Bundle params) {
        // Stores the entered phone and name in settings, the same source that prefills the inputs,
        // then sends the form.
        getPresenter().savePhone(mPhone.getText().toString());
        getPresenter().saveUserName(mUserName.getText().toString());
        sendForm();
    }

    // The form is sent either way; declining only skips saving the contact data.
    @Override
    public void onNegativeButtonClicked(int requestCode, Bundle params) {
        sendForm();
    }

    private void sendForm() {
        // The body takes the current input text and the workout title, with the same date text
        // that the header shows.
        PreEntryFormJson body = new PreEntryFormJson();
        body.phone = mPhone.getText().toString();
        body.name = mUserName.getText().toString();
        body.workoutTitle = mScheduleItem.getWorkout().getTitle();
        body.workoutTime = getTime();
        getPresenter().sendForm(body);
    }
}
