/*
 * Fetches the news list for NewsListFragment. loadNews subscribes to NewsService's list and passes
 * each emitted list to onNewsLoaded, but only while a view is attached; results that arrive after
 * detach are dropped.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.NewsService;
import com.elsanor.mobifitnessdemo.database.News;
import com.elsanor.mobifitnessdemo.mvp.Presenter;

import java.util.List;

public class NewsListPresenter extends Presenter<NewsListFragment> {

    public void loadNews() {
        NewsService.getInstance().getNewsList().subscribe(new SimpleRxSubscriber<List<News>>() {
            @Override
            public void onNext(List<News> newsList) {
                if (isViewAttached()) {
                    getView().onNewsLoaded(newsList);
                }
            }
        });
    }

}
