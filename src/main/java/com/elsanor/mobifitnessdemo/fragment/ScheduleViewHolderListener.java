package com.elsanor.mobifitnessdemo.fragment;

/**
 * Told by a schedule row when the user has slid it open.
 */
public interface ScheduleViewHolderListener {

    void onActionButtonsRevealed(ScheduleViewHolder holder);
}
