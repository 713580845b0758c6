/*
 * Base dialog fragment that recolors any negative, positive and neutral AlertDialog buttons to the
 * accent color from Prefs.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.elsanor.mobifitnessdemo.utils.Prefs;

public class StyledAlertDialogFragment extends DialogFragment {
    private boolean styled;

    @Override
    public void onResume() {
        super.onResume();
        // Runs once per fragment instance; the buttons exist only after the dialog is shown, which
        // is why this is not done in onCreateDialog.
        if (!styled) {
            styled = true;
            AlertDialog dialog = (AlertDialog) getDialog();
            styleButton(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
            styleButton(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            styleButton(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
        }
    }

    private void styleButton(Button button) {
        // getButton returns null for a button the dialog was built without.
        if (button != null) {
            button.setTextColor(Prefs.getColorSettings().getAccentColor());
        }
    }
}
