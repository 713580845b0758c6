/*
 * Fetches the video list from VideoService and hands it to the attached fragment. Results that
 * arrive while no view is attached are dropped rather than kept, so the fragment relies on
 * onResume calling loadVideos again.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.VideoService;
import com.elsanor.mobifitnessdemo.database.Video;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import java.util.List;

public class VideosPresenter extends BaseAppPresenter<VideosFragment> {
    public void loadVideos() {
        VideoService.getInstance().getVideos().subscribe(new SimpleRxSubscriber<List<Video>>() {
            @Override
            public void onNext(final List<Video> videos) {
                if (isViewAttached()) {
                    getView().onVideosLoaded(videos);
                }
            }
        });
    }


}
