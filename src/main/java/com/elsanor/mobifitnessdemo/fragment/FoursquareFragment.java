/*
 * Runs a Foursquare check-in at the club nearest the user. startCheckIn either goes straight to
 * finding the location or starts OAuth, whose two activity results obtain an auth code and then a
 * token before reaching the same location step. That step checks or requests fine location
 * permission and asks the presenter to start updates; findLocationImpl opens a LocationUpdater and
 * a modal dialog. When a location arrives, the closest of the clubs loaded in onCreate decides
 * whether the presenter is asked to check in or a too-far toast is shown. stopLocationUpdate tears
 * down the updater and dialog and is also called on pause, failure, cancel and success.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import com.foursquare.android.nativeoauth.FoursquareOAuth;
import com.foursquare.android.nativeoauth.model.AccessTokenResponse;
import com.foursquare.android.nativeoauth.model.AuthCodeResponse;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.api.services.FoursquareService;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.dialogs.AlertDialogFragment;
import com.elsanor.mobifitnessdemo.utils.LocationUpdater;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class FoursquareFragment extends BaseMvpFragment<FoursquarePresenter>
        implements AlertDialogFragment.AlertDialogListener, LocationUpdater.AppLocationListener {

    private static final String TAG = LogHelper.getTag(FoursquareFragment.class);
    /**
     * Distances are metres from SphericalUtil: up to 300 uses the in-club text, up to 1000 the
     * near-club text, and anything farther gets the too-far toast.
     */
    private static final int DISTANCE_IN = 300;
    private static final int DISTANCE_NEAR = 1000;
    private static final int MAX_MESSAGE_LENGTH = 140;

    /**
     * Separate codes tell the two OAuth steps apart in onActivityResult.
     */
    private static final int REQUEST_LOGIN_TO_FOURSQAURE = 100;
    private static final int REQUEST_GET_FOURSQUARE_TOKEN = 101;
    private static final int REQUEST_PERMISSION_LOCATION = 1;

    /**
     * Filled only by onClubsLoaded, which appends, so a second load would add duplicates; ties
     * then keep the earlier copy.
     */
    private List<Club> mClubs = new ArrayList<>();
    private LocationUpdater mLocationUpdater;
    private AlertDialogFragment mLocationDialog;

    @Override
    protected FoursquarePresenter createPresenter() {
        return new FoursquarePresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clubs are requested at creation; if a location arrives while mClubs is still empty,
        // onLocationObtained only logs.
        attachToPresenter();
        getPresenter().loadClubs();
    }

    public void startCheckIn() {
        if (FoursquareService.getInstance().isLoggedIn()) {
            findLocation();
        } else {
            Intent intent = FoursquareOAuth.getConnectIntent(getActivity(), getString(R.string.foursquare_client_id));
            startActivityForResult(intent, REQUEST_LOGIN_TO_FOURSQAURE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing ends updates and dismisses the dialog, so a location search started before the
        // pause yields no check-in.
        stopLocationUpdate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, such as a cancelled login, are ignored and the flow stops.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOGIN_TO_FOURSQAURE:
                    AuthCodeResponse codeResponse = FoursquareOAuth.getAuthCodeFromResult(resultCode, data);
                    // The auth code is exchanged for a token in a second activity, which reports
                    // back under the token request code.
                    if (codeResponse.getException() == null) {
                        Intent intent = FoursquareOAuth.getTokenExchangeIntent(getActivity(),
                                getString(R.string.foursquare_client_id), getString(R.string.foursquare_client_secret),
                                codeResponse.getCode());
                        startActivityForResult(intent, REQUEST_GET_FOURSQUARE_TOKEN);
                    } else {
                        LogHelper.printStackTrace(codeResponse.getException());
                    }
                    break;
                case REQUEST_GET_FOURSQUARE_TOKEN:
                    AccessTokenResponse tokenResponse  = FoursquareOAuth.getTokenFromResult(resultCode, data);
                    if (tokenResponse.getException() == null) {
                        // Storing the token makes later startCheckIn calls skip login.
                        FoursquareService.getInstance().setToken(tokenResponse.getAccessToken());
                        findLocation();
                    } else {
                        LogHelper.printStackTrace(tokenResponse.getException());
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_LOCATION:
                // Only a single granted result continues; a denial ends the flow without a
                // message.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPresenter().startLocationUpdate();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void findLocation() {
        if (Config.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            getPresenter().startLocationUpdate();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_LOCATION);
        }
    }

    void findLocationImpl() {
        // Any earlier updater and dialog are torn down first, so only one of each is live.
        stopLocationUpdate();

        mLocationUpdater = new LocationUpdater(getActivity(), this);

        // Built not cancelable and targeted at this fragment, so its negative button reports to
        // onNegativeButtonClicked.
        mLocationDialog = new AlertDialogFragment.AlertDialogBuilder(getActivity())
                .setTargetFragment(this)
                .setMessage(R.string.obtaining_location)
                .setNegativeButtonText(R.string.cancel)
                .setCancelable(false)
                .build();
        mLocationDialog.show(getFragmentManager(), null);
    }

    private void stopLocationUpdate() {
        if (mLocationUpdater != null) {
            mLocationUpdater.stopUpdates();
            mLocationUpdater = null;
        }
        if (mLocationDialog != null) {
            mLocationDialog.dismiss();
            mLocationDialog = null;
        }
    }

    @Override
    public void onLocationObtained(Location location) {
        LogHelper.d(TAG, "location obtained " + location);

        // Stopping first uses just this one fix and closes the waiting dialog before any toast or
        // check-in.
        stopLocationUpdate();
        if (mClubs.isEmpty()) {
            LogHelper.d(TAG, "no clubs");
        } else {
            // mClubs is non-empty here, so getClosestClub returns a club: the first finite
            // distance is below Double.MAX_VALUE.
            Club closestClub = getClosestClub(new LatLng(location.getLatitude(), location.getLongitude()));
            double distance = SphericalUtil.computeDistanceBetween(new LatLng(location.getLatitude(),
                            location.getLongitude()), new LatLng(closestClub.getLatitude(), closestClub.getLongitude()));
            LogHelper.d(TAG, "closest club " + closestClub.getTitle() + "  distance = " + distance);
            // E.g. 850 m leads to a check-in with the near-club text; 1200 m only shows the toast.
            if (distance > DISTANCE_NEAR) {
                Toast.makeText(getActivity(), R.string.foursquare_you_are_too_far, Toast.LENGTH_LONG).show();
            } else {
                getPresenter().startCheckIn(location, getCheckInText(closestClub, distance));
            }
        }
    }

    private String getCheckInText(Club closestClub, double distance) {
        String text;
        // Exactly 300 m still counts as in the club.
        if (distance <= DISTANCE_IN) {
            text = getString(R.string.foursquare_check_in_text_in_club, closestClub.getTitle());
        } else {
            text = getString(R.string.foursquare_check_in_text_near_club, closestClub.getTitle());
        }

        // Texts longer than 140 chars are cut to the first 140.
        if (text.length() > MAX_MESSAGE_LENGTH) {
            text = text.substring(0, MAX_MESSAGE_LENGTH);
        }

        return text;
    }

    private Club getClosestClub(LatLng latLng) {
        Club closestClub = null;
        double minDistance = Double.MAX_VALUE;

        for (Club club : mClubs) {
            double distance = SphericalUtil.computeDistanceBetween(latLng, new LatLng(club.getLatitude(), club.getLongitude()));
            // Strict comparison keeps the first club when two are equally close.
            if (distance < minDistance) {
                closestClub = club;
                minDistance = distance;
            }
        }

        return closestClub;
    }

    @Override
    public void onLocationUpdateFailed() {
        stopLocationUpdate();
        Toast.makeText(getActivity(), R.string.could_not_obtain_location, Toast.LENGTH_LONG).show();
    }

    /**
     * No-op: the location dialog sets no positive button.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode, Bundle params) {

    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Bundle params) {
        // Cancelling the wait stops updates, so no check-in follows.
        stopLocationUpdate();
    }

    void onClubsLoaded(List<Club> clubs) {
        mClubs.addAll(clubs);
    }

    void showNoClubsCloseError() {
        Toast.makeText(getActivity(), R.string.no_clubs_near_to_you, Toast.LENGTH_LONG).show();
    }
}
