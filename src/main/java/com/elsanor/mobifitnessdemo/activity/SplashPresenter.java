/*
 * Starts the two splash loads and passes each result to SplashActivity through runViewAction.
 * Settings are forwarded as they are. The club list is reduced to a single flag saying whether the
 * user must pick a club first.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import java.util.List;

public class SplashPresenter extends BaseAppPresenter<SplashActivity> {

    public void loadSettings() {
        SettingsService.getInstance().getSettingsDbFirst().subscribe(new PresenterRxObserver<Settings>() {
            @Override
            public void onNext(Settings settings) {
                runViewAction(() -> getView().onSettingsLoaded(settings));
            }
        });
    }

    public void loadClubInfo() {
        ClubService.getInstance().getClubsDbFirst().subscribe(new PresenterRxObserver<List<Club>>() {
            @Override
            public void onNext(List<Club> clubs) {
                // Example: zero or one club gives false; three clubs with one marked as the user's
                // default gives false; three clubs with none marked gives true.
                boolean needToSelectClub = clubs.size() > 1 && !hasSelectedClub(clubs);
                runViewAction(() -> getView().onClubInfoLoaded(needToSelectClub));
            }
        });
    }

    final boolean hasSelectedClub(List<Club> clubs) {
        // One matching club is enough, so duplicate defaults still count as selected.
        return Stream.of(clubs).filter(Club::isDefaultUserClub).count() > 0;
    }

}
