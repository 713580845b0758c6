/*
 * Shows a one-time rating prompt with three buttons and records the user's choice in Prefs so it
 * is not shown again. The static showDialog reads two Prefs flags and builds the fragment only
 * when both are false. onCreateDialog inflates a custom layout. "Like" opens a store page and sets
 * the do-not-show flag. "Dislike" opens FeedbackActivity with a preset message and sets the same
 * flag. "Not now" sets only the show-later flag, which showDialog also treats as a reason to skip.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.FeedbackActivity;
import com.elsanor.mobifitnessdemo.utils.Prefs;

public class RateDialog extends BaseDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View root = LayoutInflater.from(builder.getContext()).inflate(R.layout.rate_dialog, null);

        root.findViewById(R.id.likeButton).setOnClickListener(v -> {
            String url = "market://details?id=com.elsanor.worldofartist";
            // Each button dismisses the dialog before writing its flag, so the next showDialog
            // call sees the updated preference.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            dismiss();
            Prefs.putBoolean(R.string.pref_rate_dialog_do_not_show_again, true);
        });

        root.findViewById(R.id.dislikeButton).setOnClickListener(v -> {
            startActivity(FeedbackActivity.createIntent(getActivity(), getString(R.string.dislike_app_message)));
            dismiss();
            Prefs.putBoolean(R.string.pref_rate_dialog_do_not_show_again, true);
        });

        root.findViewById(R.id.notNowButton).setOnClickListener(v -> {
            dismiss();
            // A separate flag from the two buttons above, but showDialog skips the dialog when
            // either flag is true, so it has the same effect there.
            Prefs.putBoolean(R.string.pref_rate_dialog_show_later, true);
        });

        builder.setView(root);
        return builder.create();
    }

    public static void showDialog(final FragmentActivity context) {
        // For example, if the user tapped "Not now" earlier, show_later is true and nothing is
        // shown.
        if (!Prefs.getBoolean(R.string.pref_rate_dialog_do_not_show_again) &&
            !Prefs.getBoolean(R.string.pref_rate_dialog_show_later)) {
            // Not cancelable, so back or an outside tap cannot close it without one of the three
            // buttons.
            new BaseDialogBuilder<>(context)
                .setCancelable(false)
                .build(RateDialog.class).show(context.getSupportFragmentManager(), null);
        }
    }
}
