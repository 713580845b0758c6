/*
 * Loads the settings (database first) and the video with the given id together through
 * ApiUtils.zipInPair, then hands both to ShareVideoActivity.onDataLoaded inside runViewAction.
 * With no onError override, a failure is left to SimpleRxSubscriber and the view stays loading.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.util.Pair;

import com.elsanor.mobifitnessdemo.api.ApiUtils;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.api.services.VideoService;
import com.elsanor.mobifitnessdemo.database.Video;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

public class ShareVideoPresenter extends BaseAppPresenter<ShareVideoActivity> {

    public void loadData(long videoId) {
        ApiUtils.zipInPair(SettingsService.getInstance().getSettingsDbFirst(),
                VideoService.getInstance().getVideo(videoId)).subscribe(new SimpleRxSubscriber<Pair<Settings, Video>>() {
            @Override
            public void onNext(Pair<Settings, Video> item) {
                // first is the settings and second the video, matching the argument order given to
                // zipInPair.
                runViewAction(() -> getView().onDataLoaded(item.first, item.second));
            }
        });
    }
}
