/*
 * onCreate hides fields and buttons according to Config, shows a loading state and asks the
 * presenter for data. onDataLoaded fills the form, records the loaded card and wires the club
 * spinner. Save and logout both go through saveData, which decides whether a save must also end
 * the session. mClubPosition holds the spinner position last accepted as default, and
 * mPreviousClubPosition holds the one to restore when the presenter reports a failed club change.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.AppSpinner;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

/**
 * The member's own data (which fields show is set by Config), the default club, logout, rating
 * and the card renewal and freeze forms.
 */
public class ProfileActivity extends BaseMvpActivity<ProfilePresenter> {

    /**
     * The renewal and freeze forms share this one request code, so onActivityResult treats both
     * results the same way.
     */
    private static final int REQUEST_CARD_ACTION = 1;

    @InjectView(R.id.card)
    MaterialEditText mCard;
    @InjectView(R.id.card2)
    MaterialEditText mCard2;
    @InjectView(R.id.userName)
    MaterialEditText mUserName;
    @InjectView(R.id.phone)
    MaterialEditText mPhone;
    @InjectView(R.id.consultantName)
    MaterialEditText mConsultantName;
    @InjectView(R.id.clubSpinner)
    AppSpinner mClubSpinner;
    @InjectView(R.id.logoutButton)
    View mLogoutButton;

    private ViewStateSwitcher mViewStateSwitcher;
    // The card as last loaded or saved, to tell whether the user changed it.
    private String mSavedCard;
    /**
     * Spinner position last accepted as the default club. Each selection is compared with it.
     */
    private int mClubPosition;
    /**
     * Value of mClubPosition just before the last change was sent, restored by
     * onDefaultClubChangeFailed.
     */
    private int mPreviousClubPosition;

    @Override
    protected ProfilePresenter createPresenter() {
        return new ProfilePresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_profile, NavigationFragment.NavigationItem.PROFILE, true);
        setTitle(R.string.drawer_profile);

        // Hidden fields are still read by saveData and sent with whatever text they hold.
        mCard2.setVisibility(Config.twoCardNumbers() ? View.VISIBLE : View.GONE);
        mConsultantName.setVisibility(Config.isConsultantFieldEnabled() ? View.VISIBLE : View.GONE);

        View renewCardButton = findViewById(R.id.renewCardButton);
        renewCardButton.setVisibility(Config.isCardRenewalEnabled() ? View.VISIBLE : View.GONE);
        // Both forms are started for a result, and the result handler reloads the form whichever
        // one ran.
        renewCardButton.setOnClickListener(v -> startCardAction(RenewCardActivity.class));
        View suspendCardButton = findViewById(R.id.suspendCardButton);
        suspendCardButton.setVisibility(Config.isCardSuspensionEnabled() ? View.VISIBLE : View.GONE);
        suspendCardButton.setOnClickListener(v -> startCardAction(SuspendCardActivity.class));

        findViewById(R.id.saveButton).setOnClickListener(v -> saveData(false));
        // Logout also saves the form, with logout forced to true.
        mLogoutButton.setOnClickListener(v -> saveData(true));
        findViewById(R.id.rateButton).setOnClickListener(v -> getPresenter().showRateDialog());

        // The content stays in the loading state until onDataLoaded switches to the main view.
        // attachToPresenter runs before loadData.
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, R.id.contentContainer, true);
        mViewStateSwitcher.switchToLoading(false);
        attachToPresenter();
        getPresenter().loadData();
    }

    private void startCardAction(Class<?> activityClass) {
        startActivityForResult(new Intent(this, activityClass), REQUEST_CARD_ACTION);
    }

    /**
     * A password-protected card belongs to the logged-in session, so saving a different card also
     * logs out.
     */
    private void saveData(boolean logout) {
        String card = mCard.getText().toString();
        // Before any load mSavedCard is null, and TextUtils.equals treats null as unequal to any
        // string, even an empty one, so cardChanged is true then.
        boolean cardChanged = !TextUtils.equals(card, mSavedCard);
        // Example: logout false, password protection on, logged in, mSavedCard "123" and field
        // "124". cardChanged is true, so shouldLogout is true. With protection off, only the
        // logout button sets it.
        boolean shouldLogout = logout || (Config.isCardNumberPasswordProtected() && Prefs.isLoggedIn() && cardChanged);
        getPresenter().saveData(shouldLogout, card, mCard2.getText().toString(), mUserName.getText().toString(),
                mPhone.getText().toString(), mConsultantName.getText().toString());
    }

    void onDataLoaded(Settings settings, List<Club> clubs) {
        mViewStateSwitcher.switchToMain(true);
        // The baseline is taken from the server value, so an untouched card field compares equal
        // on the next save.
        mSavedCard = settings.getCard();
        mCard.setText(settings.getCard());
        mCard2.setText(settings.getCard2());
        mUserName.setText(settings.getUserName());
        mPhone.setText(settings.getPhone());
        mConsultantName.setText(settings.getConsultantName());
        // The logout button is hidden whenever Prefs holds no logged-in session.
        mLogoutButton.setVisibility(Prefs.isLoggedIn() ? View.VISIBLE : View.GONE);

        // -1 marks that no club is flagged default. The loop keeps the first flagged club, so for
        // [A, B*, C*] the result is 1.
        int defaultClubPosition = -1;
        for (int i = 0; i < clubs.size(); i++) {
            if (clubs.get(i).isDefaultUserClub()) {
                defaultClubPosition = i;
                break;
            }
        }
        mClubSpinner.setAdapter(ViewUtils.getSpinnerAdapter(this, clubs));
        mClubSpinner.setCurrentPosition(defaultClubPosition);
        // With no default club the spinner shows its first club, which is then not sent either.
        mClubPosition = mClubSpinner.getSelectedItemPosition();
        // The listener is registered only after the adapter and position are set. Each
        // onDataLoaded call replaces it.
        mClubSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only a real change goes to the server; setting the loaded position sends nothing.
                if (position != mClubPosition) {
                    // The old position is kept first, so a failed change can roll back to it.
                    mPreviousClubPosition = mClubPosition;
                    mClubPosition = position;
                    getPresenter().changeDefaultClub(((Club) mClubSpinner.getSelectedItem()).getId());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    void onSettingsUpdated(Settings settings) {
        // After a save, the stored card becomes the new baseline for the logout check in saveData.
        mSavedCard = settings.getCard();
        Snackbar.with(this).message(R.string.saved).show();
    }

    /**
     * The club list goes back to the club that is still the default.
     */
    void onDefaultClubChangeFailed() {
        // mClubPosition is reset before the spinner moves, so the resulting selection equals it
        // and the rollback is not sent as a new change.
        mClubPosition = mPreviousClubPosition;
        mClubSpinner.setCurrentPosition(mClubPosition);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code reloads the form, and only RESULT_OK also shows the sent message.
        if (requestCode == REQUEST_CARD_ACTION) {
            if (resultCode == RESULT_OK) {
                Snackbar.with(this).message(R.string.card_request_sent_message).show();
            }
            // The form may have saved the phone, name and consultant, so the fields are refilled.
            mViewStateSwitcher.switchToLoading(false);
            getPresenter().loadData();
        } else {
            // Other request codes go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
