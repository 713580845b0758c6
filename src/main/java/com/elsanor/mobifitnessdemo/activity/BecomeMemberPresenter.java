/*
 * Drives the membership request screen by fetching the club list for the view and submitting the
 * membership form once the chosen club has been stored as the default. Each request runs through a
 * SimpleRxSubscriber, and view callbacks are passed to runViewAction instead of being called on
 * getView() directly.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.network.json.BecomeMemberFormJson;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.FormService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;

import java.util.List;

public class BecomeMemberPresenter extends BlockingPresenter<BecomeMemberActivity> {

    public void loadClubs() {
        ClubService.getInstance().getClubs()
                .subscribe(new SimpleRxSubscriber<List<Club>>() {
                    @Override
                    public void onNext(final List<Club> items) {
                        runViewAction(() -> getView().onClubsLoaded(items));
                    }
                });
    }

    /**
     * The form is sent only after setDefaultClub emits, and flatMap ignores that Boolean. The
     * blocking flag is raised before the chain starts and cleared on both error and completion.
     * onFormSent is reached only on completion, so a failure at either step leaves the view on the
     * form.
     */
    public void sendForm(long clubId, BecomeMemberFormJson formJson) {
        setExecutingRequest(true);
        ClubService.getInstance().setDefaultClub(clubId)
                .flatMap(aBoolean -> FormService.getInstance().sendForm("getmembership", formJson, false))
                .subscribe(new SimpleRxSubscriber<Boolean>() {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        setExecutingRequest(false);
                    }

                    @Override
                    public void onCompleted() {
                        setExecutingRequest(false);
                        runViewAction(() -> getView().onFormSent());
                    }
                });
    }
}
