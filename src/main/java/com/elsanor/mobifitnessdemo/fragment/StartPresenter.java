/*
 * Loads data for the start screen and hands it to the attached StartFragment. loadData starts
 * independent requests for news and for settings, and their results may arrive in either order.
 * Settings decide the club lookup: a single-club franchise loads the club list, any other type
 * checks for a default club. Each view callback is skipped if the view has detached by then.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.FranchiseType;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.NewsService;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.News;
import com.elsanor.mobifitnessdemo.mvp.Presenter;

import java.util.List;

public class StartPresenter extends Presenter<StartFragment> {
    public void loadData() {
        NewsService.getInstance().getNewsList().subscribe(new SimpleRxSubscriber<List<News>>() {
            @Override
            public void onNext(List<News> news) {
                if (isViewAttached()) {
                    getView().onNewsLoaded(news);
                }
            }
        });

        SettingsService.getInstance().getSettings().subscribe(new SimpleRxSubscriber<Settings>() {
            @Override
            public void onNext(Settings settings) {
                // SINGLE_CLUB always reports hasDefaultClub as true; other types report whether a
                // default club exists and pass no club.
                if (settings.getFranchise().getType() == FranchiseType.SINGLE_CLUB) {
                    loadClub();
                } else {
                    checkDefaultClub();
                }
            }
        });
    }

    private void loadClub() {
        ClubService.getInstance().getClubs().subscribe(new SimpleRxSubscriber<List<Club>>() {
            @Override
            public void onNext(List<Club> items) {
                if (isViewAttached()) {
                    // A club is passed only when exactly one is returned; a list of two or of none
                    // yields null.
                    Club club = (items.size() == 1) ? items.get(0) : null;
                    getView().onClubInfoLoaded(club, true);
                }
            }
        });
    }

    private void checkDefaultClub() {
        ClubService.getInstance().getDefaultClub().subscribe(new SimpleRxSubscriber<Club>() {
            @Override
            public void onNext(Club item) {
                if (isViewAttached()) {
                    // Only the presence of a default club matters here, so the club itself is
                    // dropped.
                    getView().onClubInfoLoaded(null, item != null);
                }
            }
        });
    }
}
