/*
 * Shows a list of strings as single-choice radio items and reports the tapped index to the hosting
 * activity. newInstance packs an id, the items and the pre-selected index into the fragment
 * arguments, so they survive recreation. onCreateDialog reads them back. A tap casts the activity
 * to OnSingleChoiceDialogResultListener and passes it the stored id with the index, then
 * dismisses. The id lets one activity tell several such dialogs apart.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceDialogFragment extends StyledAlertDialogFragment {
    private static final String PARAM_DIALOG_ID = "PARAM_DIALOG_ID";
    private static final String PARAM_ITEMS = "PARAM_ITEMS";
    private static final String PARAM_SELECTED_ITEM = "PARAM_SELECTED_ITEM";

    public static SingleChoiceDialogFragment newInstance(int dialogId, List<String> items, int selectedItem) {
        Bundle arguments = new Bundle();
        arguments.putInt(PARAM_DIALOG_ID, dialogId);
        // Bundle requires an ArrayList, so any List is copied here.
        arguments.putStringArrayList(PARAM_ITEMS, new ArrayList<>(items));
        arguments.putInt(PARAM_SELECTED_ITEM, selectedItem);
        SingleChoiceDialogFragment fragment = new SingleChoiceDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        ArrayList<String> items = getArguments().getStringArrayList(PARAM_ITEMS);
        // This index is passed as the checked item, so -1 leaves no row selected.
        int selectedItem = getArguments().getInt(PARAM_SELECTED_ITEM);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.single_choice_dialog_item, items);
        builder.setSingleChoiceItems(adapter, selectedItem, (dialog, which) -> {
            LogHelper.i("-tag-", "clicked " + which);
            // The host activity must implement the interface, or this cast throws
            // ClassCastException when the user taps.
            OnSingleChoiceDialogResultListener listener = (OnSingleChoiceDialogResultListener) getActivity();
            // which is the zero-based position in items. For example, tapping the third row sends
            // 2.
            listener.onSingleChoiceDialogResult(getArguments().getInt(PARAM_DIALOG_ID), which);
            dismiss();
        });
        // Cancel only dismisses; the listener is never called, so the activity gets no result.
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dismiss();
        });
        return builder.create();
    }

    public interface OnSingleChoiceDialogResultListener {
        void onSingleChoiceDialogResult(int dialogId, int selectedItem);
    }

}
