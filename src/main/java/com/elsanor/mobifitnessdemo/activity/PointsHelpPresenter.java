/*
 * Fetches the points-per-action list from PointsService and passes it to
 * PointsHelpActivity.onDataLoaded. The isViewAttached check drops a result that arrives while no
 * activity is attached, so getView is never called on a missing view. Errors go to
 * SimpleRxSubscriber's own handling.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.PointsService;
import com.elsanor.mobifitnessdemo.database.PointsInfo;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import java.util.List;

public class PointsHelpPresenter extends BaseAppPresenter<PointsHelpActivity>
{
    public void loadData()
    {
        PointsService.getInstance()
                .getInfo()
                .subscribe(new SimpleRxSubscriber<List<PointsInfo>>()
                {
                    @Override
                    public void onNext(final List<PointsInfo> pointsInfos)
                    {
                        if (isViewAttached())
                        {
                            getView().onDataLoaded(pointsInfos);
                        }
                    }
                });
    }
}
