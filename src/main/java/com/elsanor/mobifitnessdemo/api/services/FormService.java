/*
 * Sends a form body to the server, serialized with Gson, under a form code, and emits the server's
 * Boolean result on the main thread. It can first fill the body's club field with the default
 * club's title, which it looks up through ClubService.
 */
package com.elsanor.mobifitnessdemo.api.services;

import com.google.gson.Gson;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.json.BaseFormJson;
import com.elsanor.mobifitnessdemo.database.Club;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FormService {
    /**
     * Codes passed as the formCode argument of sendForm.
     */
    public static final String FORM_BECOME_MEMBER = "getmembership";
    public static final String FORM_RENEW_CARD = "prolongate";
    public static final String FORM_CHANGE = "change";
    public static final String FORM_PRIZE = "prize";
    public static final String FORM_FEEDBACK = "feedback";
    public static final String FORM_SUSPEND_CARD = "freeze";
    public static final String FORM_BOOKING = "booking";

    private static FormService sInstance;

    public static synchronized FormService getInstance() {
        if (sInstance == null) {
            sInstance = new FormService();
        }
        return sInstance;
    }

    /**
     * When requested, the body is changed in place; its club field is overwritten only when a
     * default club exists. Because the lookup runs inside map, it happens at subscription on the
     * io scheduler, not at call time.
     */
    public Observable<Boolean> sendForm(final String formCode, BaseFormJson bodyJson, boolean addClubWithDefaultAddress) {
        Observable<BaseFormJson> bodyJsonObservable = Observable.just(bodyJson);
        if (addClubWithDefaultAddress) {
            bodyJsonObservable = bodyJsonObservable.map(new Func1<BaseFormJson, BaseFormJson>() {
                @Override
                public BaseFormJson call(BaseFormJson body) {
                    Club club = ClubService.getInstance().getDefaultClubSync();
                    if (club != null) {
                        body.club = club.getTitle();
                    }
                    return body;
                }
            });
        }

        return bodyJsonObservable.flatMap(body -> ServerApi.getInstance().sendForm(formCode, new Gson().toJson(body)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
