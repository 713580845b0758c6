package com.elsanor.mobifitnessdemo.fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps at most one row of a list open: when a registered row reveals its action buttons, every
 * other registered row closes its own.
 */
public class ScheduleViewHoldersController implements ScheduleViewHolderListener {

    private final List<ScheduleViewHolder> mHolders = new ArrayList<>();

    public void addViewHolder(ScheduleViewHolder holder) {
        mHolders.add(holder);
    }

    @Override
    public void onActionButtonsRevealed(ScheduleViewHolder holder) {
        for (ScheduleViewHolder other : mHolders) {
            if (other != holder) {
                other.hideActionButtons();
            }
        }
    }
}
