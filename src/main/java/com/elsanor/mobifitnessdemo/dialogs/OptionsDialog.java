/*
 * Shows a list of strings as choices and reports the tapped position to a listener. The builder
 * copies the list into the arguments, and onCreateDialog wraps it in an adapter on top of the base
 * dialog. getListener resolves the receiver as the target fragment or an implementing activity.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class OptionsDialog extends BaseDialogFragment<OptionsDialog.OptionsDialogListener> {

    public interface OptionsDialogListener {
        void onOptionSelected(int option);
    }

    public static class OptionsDialogBuilder extends BaseDialogBuilder<OptionsDialogBuilder> {
        public OptionsDialogBuilder(Context context) {
            super(context);
        }

        public OptionsDialogBuilder setItems(List<String> items) {
            // Copied into an ArrayList because Bundle stores string lists only as ArrayList.
            args.putStringArrayList(PARAM_ITEMS, new ArrayList<>(items));

            return this;
        }

        public OptionsDialog build() {
            return build(OptionsDialog.class);
        }
    }

    private static final String PARAM_ITEMS = "items";

    @Override
    protected Class<OptionsDialogListener> getListenerClass() {
        return OptionsDialogListener.class;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<String> items = getArguments().getStringArrayList(PARAM_ITEMS);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, items);

        // Keeps the base title and buttons. which is the zero-based position in the given list,
        // for example 2 for the third item.
        return buildDialog()
                .setAdapter(adapter, (dialog, which) -> getListener().onOptionSelected(which))
                .create();
    }
}
