/*
 * Loads the stored settings for the feedback screen and sends a feedback form that carries the
 * user's card and name taken from settings. sendForm raises the presenter's executing-request flag
 * before the request and lowers it on completion or on error. This lets the view block input while
 * the form is in flight. Every view update goes through runViewAction rather than calling the view
 * directly.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.network.json.FeedbackFormJson;
import com.elsanor.mobifitnessdemo.api.services.FormService;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;

import rx.Observable;
import rx.functions.Func1;

public class FeedbackPresenter extends BlockingPresenter<FeedbackActivity> {

    public void loadSettings() {
        SettingsService.getInstance().getSettingsDbFirst().subscribe(new PresenterRxObserver<Settings>() {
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
     * The caller's body is changed in place: its card and name fields are overwritten with the
     * values from the fetched settings.
     */
    public void sendForm(final FeedbackFormJson body) {
        setExecutingRequest(true);
        SettingsService.getInstance().getSettings()
                .flatMap(new Func1<Settings, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Settings settings) {
                        body.card = settings.getCard();
                        body.name = settings.getUserName();

                        // The form is sent only after settings arrive, because flatMap chains the
                        // send onto the settings stream.
                        return FormService.getInstance()
                                .sendForm("feedback", body, true);
                    }
                })
                .subscribe(new PresenterRxObserver<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        // The base error handling runs first, then the flag is cleared so the view
                        // stops blocking.
                        super.onError(e);
                        setExecutingRequest(false);
                    }

                    @Override
                    public void onCompleted() {
                        // Only completion reports success. A value from onNext is not inspected,
                        // so the result of sendForm is never checked here.
                        setExecutingRequest(false);
                        runViewAction(new Runnable() {
                            @Override
                            public void run() {
                                getView().onFormSent();
                            }
                        });
                    }
                });
    }
}
