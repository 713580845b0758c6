/*
 * Fetches the point history from PointsService and passes it to
 * PointsHistoryActivity.onHistoryLoaded, but only while a view is attached; otherwise the result
 * is dropped. Errors go to SimpleRxSubscriber's own handling.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.PointsService;
import com.elsanor.mobifitnessdemo.database.PointsHistory;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import java.util.List;

public class PointsHistoryPresenter extends BaseAppPresenter<PointsHistoryActivity>
{
   public void loadData()
   {
      PointsService.getInstance()
            .getHistory()
            .subscribe(new SimpleRxSubscriber<List<PointsHistory>>()
            {
               @Override
               public void onNext(final List<PointsHistory> pointsHistories)
               {
                  if (isViewAttached())
                  {
                     getView().onHistoryLoaded(pointsHistories);
                  }
               }
            });
   }
}
