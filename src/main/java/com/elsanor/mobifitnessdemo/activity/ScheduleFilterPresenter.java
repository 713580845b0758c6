package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

/**
 * The filter screen keeps its state in the ScheduleFilter and its fragments load their own data,
 * so this presenter adds nothing to the base.
 */
public class ScheduleFilterPresenter extends BaseAppPresenter<ScheduleFilterActivity> {
}
