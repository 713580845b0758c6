/*
 * Presenter for the booking screen. It loads one schedule item together with the settings and
 * hands both to the activity in a single call. It stores the phone and name in settings, and sends
 * the filled form as a "booking" form while flagging a request as executing.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.util.Pair;

import com.elsanor.mobifitnessdemo.api.ApiUtils;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.network.json.PreEntryFormJson;
import com.elsanor.mobifitnessdemo.api.services.FormService;
import com.elsanor.mobifitnessdemo.api.services.ScheduleService;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;

public class PreEntryPresenter extends BlockingPresenter<PreEntryActivity> {

    public void loadData(long itemId) {
        // zipInPair waits for both sources, schedule item and settings, and emits them as one
        // Pair.
        ApiUtils.zipInPair(ScheduleService.getInstance().getItemDbFirst(itemId), SettingsService.getInstance().getSettingsDbFirst())
                .subscribe(new PresenterRxObserver<Pair<ScheduleItem, Settings>>() {
                    @Override
                    public void onNext(final Pair<ScheduleItem, Settings> p) {
                        // The view call goes through runViewAction rather than directly to
                        // getView.
                        runViewAction(() -> getView().onDataLoaded(p.first, p.second));
                    }
                });
    }

    public void saveUserName(String userName) {
        SettingsService.getInstance().setUserName(userName);
    }

    public void savePhone(String phone) {
        SettingsService.getInstance().setPhone(phone);
    }

    public void sendForm(PreEntryFormJson body) {
        // The executing flag is raised before the request and lowered on both error and
        // completion.
        setExecutingRequest(true);
        FormService.getInstance().sendForm("booking", body, true).subscribe(new SimpleRxSubscriber<Boolean>() {
            @Override
            public void onError(Throwable e) {
                // On error the flag is cleared and the view is not told, so the booking screen
                // stays open.
                super.onError(e);
                setExecutingRequest(false);
            }

            @Override
            public void onCompleted() {
                // Only success closes the screen, through onFormSent.
                setExecutingRequest(false);
                runViewAction(() -> getView().onFormSent());
            }
        });
    }

}
