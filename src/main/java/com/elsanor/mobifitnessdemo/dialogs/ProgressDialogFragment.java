/*
 * Shows a spinner dialog whose message travels through the fragment's arguments. newInstance
 * builds the fragment and its Bundle, onCreate turns off cancelling, and onCreateDialog reads the
 * message back.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Indeterminate progress dialog with an optional message. It cannot be cancelled by the user;
 * whoever shows it dismisses it.
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String PARAM_MESSAGE = "PARAM_MESSAGE";

    public static ProgressDialogFragment newInstance() {
        return newInstance(null);
    }

    /**
     * The message is kept in the arguments Bundle rather than a field, so the system can restore
     * it when it recreates the fragment. A null message is stored as null.
     */
    public static ProgressDialogFragment newInstance(String message) {
        Bundle args = new Bundle();
        args.putString(PARAM_MESSAGE, message);
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off dismissal by back press and by touching outside the dialog that this fragment
        // shows.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        // Both newInstance methods set the arguments, so getArguments is non-null for fragments
        // made through them. A null message shows the spinner with no text.
        dialog.setMessage(getArguments().getString(PARAM_MESSAGE));
        return dialog;
    }
}
