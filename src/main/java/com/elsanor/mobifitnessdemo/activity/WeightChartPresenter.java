/*
 * Loads the saved settings and the weight list together, joined by ApiUtils.zipInPair into one
 * Pair, and hands both to WeightChartActivity.onDataLoaded through runViewAction. Only onNext is
 * overridden, so the view is updated once per emitted pair, and errors get whatever handling
 * SimpleRxSubscriber provides.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.util.Pair;

import com.elsanor.mobifitnessdemo.api.ApiUtils;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.database.Weight;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import java.util.List;

public class WeightChartPresenter extends BaseAppPresenter<WeightChartActivity> {
    public void loadData() {
        ApiUtils.zipInPair(
                SettingsService.getInstance().getSettingsFromDb(),
                SettingsService.getInstance().getWeights()
        ).subscribe(new SimpleRxSubscriber<Pair<Settings, List<Weight>>>() {
            @Override
            public void onNext(final Pair<Settings, List<Weight>> item) {
                runViewAction(new Runnable() {
                    @Override
                    public void run() {
                        getView().onDataLoaded(item.first, item.second);
                    }
                });
            }
        });
    }
}
