/*
 * Presents one club's screen. The full club record is read from the database and cached for the
 * presenter's lifetime, so loadClub can replay it to whichever view is attached. It also switches
 * whether this club is the default, loads settings, and hands location lookups to the view.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.FullClub;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import rx.Observable;

public class ClubPresenter extends BaseAppPresenter<ClubActivity> {
    private final long mClubId;
    /**
     * Built with cache() in the constructor, so the database read runs on the first loadClub
     * subscription and later calls, such as after the view reattaches, replay the stored club.
     */
    private Observable<FullClub> mClubObservable;

    public ClubPresenter(long clubId) {
        mClubId = clubId;
        mClubObservable = ClubService.getInstance().getFullClubFromDb(clubId).cache();
    }

    public void loadClub() {
        mClubObservable.subscribe(new SimpleRxSubscriber<FullClub>() {
            @Override
            public void onNext(FullClub club) {
                // Attachment is checked directly here rather than through runViewAction; with no
                // view attached the loaded club is simply dropped.
                if (isViewAttached()) {
                    getView().onClubLoaded(club);
                }
            }
        });
    }


    public void setAsDefaultClub(final boolean isDefaultClub) {
        // Clearing the default sends 0 instead of the id. On success the view gets the requested
        // state. On error it gets the opposite, so unchecking (false) that fails reports true and
        // the control can flip back.
        ClubService.getInstance().setDefaultClub(isDefaultClub ? mClubId : 0).subscribe(new SimpleRxSubscriber<Boolean>() {
            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                runViewAction(new Runnable() {
                    @Override
                    public void run() {
                        getView().onDefaultClubChangeFinished(!isDefaultClub);
                    }
                });
            }

            @Override
            public void onNext(Boolean aBoolean) {
                runViewAction(new Runnable() {
                    @Override
                    public void run() {
                        getView().onDefaultClubChangeFinished(isDefaultClub);
                    }
                });
            }
        });
    }

    public void loadSettings() {
        SettingsService.getInstance().getSettings().cache().subscribe(new SimpleRxSubscriber<Settings>() {
            @Override
            public void onNext(final Settings settings) {
                runViewAction(new Runnable() {
                    @Override
                    public void run() {
                        getView().onSettingsLoaded(settings);
                    }
                });
            }
        });
    }

    /**
     * Only delegates to the view's findLocationImpl; the presenter keeps no location state.
     */
    public void startLocationUpdate() {
        runViewAction(() -> getView().findLocationImpl());
    }
}
