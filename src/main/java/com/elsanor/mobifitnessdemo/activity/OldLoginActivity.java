/*
 * Handles a login form with a card number, a password and a club. onCreate attaches the presenter
 * and then requests clubs and settings. Their callbacks fill the club spinner, selecting the
 * default club, and prefill the card field. The menu's login action checks the form and hands the
 * values to the presenter. onLoginSuccess opens the points screen and closes this one.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.AppSpinner;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

public class OldLoginActivity extends BaseMvpActivity<OldLoginPresenter> {

    MaterialEditText mCardView;
    MaterialEditText mPasswordView;
    AppSpinner mClubView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_old_login, NavigationFragment.NavigationItem.POINTS, true);

        attachToPresenter();
        getPresenter().loadClubs();
        getPresenter().loadSettings();
    }

    @Override
    protected OldLoginPresenter createPresenter() {
        return new OldLoginPresenter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.menu_login:
                login();
                handled = true;
                break;

            default:
                // Any other item, such as navigation, is left to the base activity.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Both text inputs are trimmed, so entries made only of spaces count as empty. All three
     * fields must be filled, or a toast is shown and no request is sent.
     */
    private void login() {
        String card = mCardView.getText().toString().trim();
        String password =  mPasswordView.getText().toString().trim();

        boolean isFormFilled = !TextUtils.isEmpty(card) && !TextUtils.isEmpty(password) && mClubView.isValidItemSelected();

        if (!isFormFilled) {
            Toast.makeText(this, R.string.login_form_not_filled_error, Toast.LENGTH_LONG).show();
            return;
        }

        // The cast relies on the spinner adapter having been built from the Club list in
        // onClubsLoaded.
        Club club = (Club) mClubView.getSelectedItem();

        getPresenter().login(card, password, club.getId());
    }

    void onSettingsLoaded(Settings settings) {
        mCardView.setText(settings.getCard());
    }

    public void onClubsLoaded(List<Club> clubs) {
        mClubView.setAdapter(ViewUtils.getSpinnerAdapter(this, clubs));
        mClubView.setCurrentPosition(getDefaultClubPosition(clubs));
    }

    // Returns -1 when no club is marked as the user's default
    private int getDefaultClubPosition(List<Club> clubs) {
        // The first club marked as default wins; for example, with [A, B(default), C(default)] the
        // result is 1.
        int currentPosition = -1;

        for (int i = 0; i < clubs.size(); i++) {
            if (clubs.get(i).isDefaultUserClub()) {
                currentPosition = i;
                break;
            }
        }

        return currentPosition;
    }

    public void onLoginSuccess() {
        startActivity(new Intent(this, PointsActivity.class));
        // Finishing removes the login screen, so Back from the points screen does not return to
        // it.
        finish();
    }
}
