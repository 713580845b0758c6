/*
 * Shows a date picker in an alert dialog and, when Save is tapped, reports the chosen date to the
 * hosting activity. newInstance stores an id and a one-based date in the arguments, and
 * onCreateDialog inflates the picker and fills it. onClick reads the picker back and calls the
 * activity's OnDatePickerResultListener, echoing the id so one activity can tell several pickers
 * apart.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.elsanor.mobifitnessdemo.R;

import junit.framework.Assert;

public class DatePickerDialogFragment extends StyledAlertDialogFragment implements DialogInterface.OnClickListener {
    private static final String PARAM_DIALOG_ID = "PARAM_DIALOG_ID";
    private static final String PARAM_YEAR = "PARAM_YEAR";
    private static final String PARAM_MONTH = "PARAM_MONTH";
    private static final String PARAM_DAY_OF_MONTH = "PARAM_DAY_OF_MONTH";


    public static DatePickerDialogFragment newInstance(int dialogId, int year, int month, int dayOfMonth) {
        Bundle args = new Bundle();
        args.putInt(PARAM_DIALOG_ID, dialogId);
        args.putInt(PARAM_YEAR, year);
        args.putInt(PARAM_MONTH, month);
        args.putInt(PARAM_DAY_OF_MONTH, dayOfMonth);

        DatePickerDialogFragment result = new DatePickerDialogFragment();
        result.setArguments(args);

        return result;
    }

    /**
     * Set in onCreateDialog and read in onClick, so it refers to the picker of the dialog
     * currently shown.
     */
    private DatePicker datePicker;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflating from the builder's context gives the picker the dialog's theme; no parent is
        // passed because setView attaches the view.
        View root = LayoutInflater.from(builder.getContext()).inflate(R.layout.date_picker_dialog, null);
        datePicker = (DatePicker) root.findViewById(R.id.datePicker);
        // DatePicker months are zero-based, the arguments are one-based
        datePicker.updateDate(getArguments().getInt(PARAM_YEAR), getArguments().getInt(PARAM_MONTH) - 1, getArguments().getInt(PARAM_DAY_OF_MONTH));

        builder.setView(root)
                .setPositiveButton(R.string.save, this)
                .setNegativeButton(R.string.cancel, this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel falls through with no callback.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The activity must implement the listener or the cast throws; the assertion fails if
            // no activity is attached.
            OnDatePickerResultListener listener = (OnDatePickerResultListener) getActivity();
            Assert.assertNotNull(listener);

            // The month is converted back to one-based: picking March gives getMonth() 2, which is
            // reported as 3.
            listener.onDatePickerResult(getArguments().getInt(PARAM_DIALOG_ID), datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
        }
    }

    public interface OnDatePickerResultListener {
        void onDatePickerResult(int dialogId, int year, int month, int dayOfMonth);
    }
}
