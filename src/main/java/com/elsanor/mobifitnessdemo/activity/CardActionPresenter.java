/*
 * Backs card action screens whose activity extends BaseCardActionActivity. It loads settings for
 * display, writes the user name, phone and consultant name through SettingsService, and posts a
 * card action form of a caller-given type. Sending raises the blocking request flag around the
 * network call and drops it when the call ends.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.network.json.CardActionFormJson;
import com.elsanor.mobifitnessdemo.api.services.FormService;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;

public class CardActionPresenter<V extends BaseCardActionActivity> extends BlockingPresenter<V> {

    public void loadSettings() {
        // cache() wraps a freshly obtained observable on each call, so nothing is shared between
        // calls and every loadSettings performs its own fetch.
        SettingsService.getInstance().getSettings().cache().subscribe(new SimpleRxSubscriber<Settings>() {
            @Override
            public void onNext(final Settings settings) {
                runViewAction(() -> getView().onSettingsLoaded(settings));
            }
        });
    }

    public void saveUserName(String userName) {
        SettingsService.getInstance().setUserName(userName);
    }

    /**
     * Phone and consultant name are written as two separate setter calls, with no result or error
     * reported back to the view.
     */
    public void saveData(String phone, String consultantName) {
        SettingsService.getInstance().setPhone(phone);
        SettingsService.getInstance().setConsultantName(consultantName);
    }

    /**
     * The third sendForm argument is true here, while the membership form passes false. onFormSent
     * fires only on completion; on error the base subscriber handles the throwable first and then
     * the flag is cleared.
     */
    public void sendForm(String type, CardActionFormJson formJson) {
        setExecutingRequest(true);
        FormService.getInstance().sendForm(type, formJson, true)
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
