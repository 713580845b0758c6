/*
 * Presenter for the prize list. It fetches settings and passes them to the activity only while it
 * is attached. It sends a "prize" form under the executing flag. Success reloads settings and
 * shows a confirmation.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.network.json.PrizeFormJson;
import com.elsanor.mobifitnessdemo.api.services.FormService;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;

public class PrizesPresenter extends BlockingPresenter<PrizesActivity> {

    public void loadSettings() {
        SettingsService.getInstance().getSettings().subscribe(new SimpleRxSubscriber<Settings>() {
            @Override
            public void onNext(Settings settings) {
                // A result that arrives while no view is attached is dropped.
                if (isViewAttached()) getView().onSettingsLoaded(settings);
            }
        });
    }

    public void sendForm(PrizeFormJson body) {
        setExecutingRequest(true);
        FormService.getInstance().sendForm("prize", body, true).subscribe(new SimpleRxSubscriber<Boolean>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Failure only clears the flag; no reload and no confirmation.
                setExecutingRequest(false);
            }

            @Override
            public void onCompleted() {
                setExecutingRequest(false);
                // Reloads settings so the list and balance are shown again from fresh settings
                // after the request.
                loadSettings();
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
