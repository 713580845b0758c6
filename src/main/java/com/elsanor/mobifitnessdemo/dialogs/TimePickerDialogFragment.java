/*
 * Lets the user pick a time and reports hour and minute to the hosting activity. newInstance
 * stores an id and the starting time in the arguments. onCreateDialog builds a TimePicker from
 * them and keeps a reference in timePicker. Both buttons use this fragment as their click
 * listener, and onClick reads the picker only for Save. The picker follows the device's 12/24-hour
 * setting, but hour is always 0–23.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.elsanor.mobifitnessdemo.R;

import junit.framework.Assert;

public class TimePickerDialogFragment extends StyledAlertDialogFragment implements DialogInterface.OnClickListener {
    private static final String PARAM_DIALOG_ID = "PARAM_DIALOG_ID";
    private static final String PARAM_HOUR = "PARAM_HOUR";
    private static final String PARAM_MINUTE = "PARAM_MINUTE";

    /**
     * Set in onCreateDialog and read in onClick, so onClick relies on the dialog having been
     * created first.
     */
    private TimePicker timePicker;

    public static TimePickerDialogFragment newInstance(int dialogId, int hour, int minute) {
        Bundle arguments = new Bundle();
        arguments.putInt(PARAM_DIALOG_ID, dialogId);
        arguments.putInt(PARAM_HOUR, hour);
        arguments.putInt(PARAM_MINUTE, minute);
        TimePickerDialogFragment fragment = new TimePickerDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View root = LayoutInflater.from(builder.getContext()).inflate(R.layout.time_picker_dialog, null);
        timePicker = (TimePicker) root.findViewById(R.id.timePicker);
        // Only the display changes; for example, 2 PM is still held as hour 14.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
        timePicker.setCurrentHour(getArguments().getInt(PARAM_HOUR));
        timePicker.setCurrentMinute(getArguments().getInt(PARAM_MINUTE));
        builder.setView(root).setPositiveButton(R.string.save, this).setNegativeButton(R.string.cancel, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel falls through and does nothing; AlertDialog closes itself after either button.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The activity must implement OnTimePickerResultListener, or this cast throws
            // ClassCastException.
            final OnTimePickerResultListener listener = (OnTimePickerResultListener) getActivity();
            // Fails with an assertion error if the fragment is no longer attached to an activity.
            Assert.assertNotNull(listener);
            listener.onTimePickerResult(getArguments().getInt(PARAM_DIALOG_ID), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        }
    }

    public interface OnTimePickerResultListener {
        void onTimePickerResult(int dialogId, int hour, int minute);

    }
}
