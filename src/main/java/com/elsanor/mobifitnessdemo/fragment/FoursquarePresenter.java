/*
 * Runs the presenter logic behind a Foursquare check-in screen: it loads clubs for the view,
 * searches venues near a given location and checks into the first venue found. startCheckIn raises
 * the executing-request flag before the venue search, and that flag is lowered on each outcome the
 * code handles: an empty result, a search error, or checkIn finishing or failing. Every result
 * reaches the view only through runViewAction, whether it is the club list, an error message, a
 * success snackbar or the earned points.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.location.Location;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.network.json.FoursquareVenue;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.FoursquareService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.util.List;

public class FoursquarePresenter extends BlockingPresenter<FoursquareFragment> {
    private static final String TAG = LogHelper.getTag(FoursquarePresenter.class);

    /**
     * Hands the club list from each onNext straight to the view; errors are left to the default
     * handling of SimpleRxSubscriber.
     */
    public void loadClubs() {
        ClubService.getInstance().getClubs()
                .subscribe(new SimpleRxSubscriber<List<Club>>() {
                    @Override
                    public void onNext(List<Club> clubs) {
                        runViewAction(() -> getView().onClubsLoaded(clubs));
                    }
                });
    }

    /**
     * The sourceTag is not used for the search; it becomes the text of the check-in.
     */
    public void startCheckIn(Location location, String sourceTag) {
        setExecutingRequest(true);
        // The Android Location is turned into a LatLng of its latitude and longitude, which is the
        // form the venue search takes.
        FoursquareService.getInstance().searchVenues(new LatLng(location.getLatitude(), location.getLongitude()))
                .subscribe(new SimpleRxSubscriber<List<FoursquareVenue>>() {
                    @Override
                    public void onNext(List<FoursquareVenue> venues) {
                        super.onNext(venues);
                        // An empty venue list is treated like a failed search, so the flag is
                        // lowered and the same "no clubs close" error is shown.
                        if (venues.isEmpty()) {
                            LogHelper.i(TAG, "found no venues");
                            setExecutingRequest(false);
                            showError();
                        } else {
                            // Only the first venue of the list is checked into; the executing flag
                            // stays raised until checkIn reaches a result.
                            FoursquareVenue venue = venues.get(0);
                            LogHelper.i(TAG, "found venue with id " + venue.id);
                            checkIn(venue.id, sourceTag);
                        }
                    }

                    private void showError() {
                        runViewAction(() -> getView().showNoClubsCloseError());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        setExecutingRequest(false);
                        showError();
                    }
                });
    }

    /**
     * Lowers the executing flag on both completion and error, which closes the request that
     * startCheckIn opened.
     */
    final void checkIn(String venueId, String text) {
        FoursquareService.getInstance().checkIn(venueId, text).subscribe(new SimpleRxSubscriber<Void>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                setExecutingRequest(false);
                runViewAction(() -> {
                    Snackbar.with(getView().getActivity()).message(R.string.foursquare_successful_check_in).show();
                    // Points are added inside the view action, so they are granted together with
                    // the success snackbar.
                    addPoints("checkin");
                });
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                setExecutingRequest(false);
                runViewAction(() ->
                        Toast.makeText(getView().getActivity(),
                                R.string.foursquare_check_in_error, Toast.LENGTH_LONG).show());
            }
        });
    }

    /**
     * Location lookup is left to the view; the presenter only triggers it.
     */
    public void startLocationUpdate() {
        runViewAction(() -> getView().findLocationImpl());
    }
}
