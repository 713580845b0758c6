/*
 * Loads the news item with the given id and the app settings, and hands them to the activity as
 * one pair. The constructor builds the news observable once with cache(). loadData zips it with
 * the settings, read from the database first, and delivers the pair to onDataLoaded through
 * runViewAction.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.util.Pair;

import com.elsanor.mobifitnessdemo.api.ApiUtils;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.services.NewsService;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.database.News;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import rx.Observable;

public class NewsDetailsPresenter extends BaseAppPresenter<NewsDetailsActivity> {

    private Observable<News> mNewsObservable;

    public NewsDetailsPresenter(long newsId) {
        // cache() runs the news query once and replays its result, so repeated loadData calls
        // reuse it instead of querying again.
        mNewsObservable = NewsService.getInstance().getNews(newsId).cache();
    }

    public void loadData() {
        ApiUtils.zipInPair(mNewsObservable, SettingsService.getInstance().getSettingsDbFirst())
            .subscribe(new SimpleRxSubscriber<Pair<News, Settings>>() {
                @Override
                public void onNext(final Pair<News, Settings> item) {
                    runViewAction(() -> getView().onDataLoaded(item.first, item.second));
                }
            });
    }
}
