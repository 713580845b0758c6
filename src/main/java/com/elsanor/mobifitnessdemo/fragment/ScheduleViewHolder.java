package com.elsanor.mobifitnessdemo.fragment;

/**
 * A swipeable schedule row whose revealed action buttons can be closed from outside.
 */
public interface ScheduleViewHolder {

    void hideActionButtons();
}
