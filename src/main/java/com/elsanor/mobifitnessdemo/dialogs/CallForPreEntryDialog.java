/*
 * Offers to phone a club about a class that needs pre-entry, and can follow up with the rate
 * dialog when it closes. The schedule-item entry point checks the franchise setting and the item's
 * pre-entry window before building the dialog. The builder stores the phone number and the
 * follow-up flag alongside the base arguments. The phone-number entry point shows the dialog
 * unconditionally. Tapping the call button dismisses the dialog and opens the dialer with the
 * stored number.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.utils.Utils;

import org.joda.time.DateTime;

public class CallForPreEntryDialog extends BaseDialogFragment {

    private static final String PARAM_PHONE = "PARAM_PHONE";
    private static final String PARAM_SHOW_RATE_DIALOG_ON_DISMISS = "PARAM_SHOW_RATE_DIALOG_ON_DISMISS";

    public static void showDialog(FragmentActivity activity, ScheduleItem scheduleItem, boolean showRateDialogOnDismiss) {
        if (shouldShowDialog(scheduleItem)) {
            showDialog(activity, scheduleItem.getClub().getPhone(), showRateDialogOnDismiss);
        }
    }

    /**
     * True only when pre-entry is on for the franchise, the item needs it and belongs to the user,
     * and now is past the real start; the end date applies only if the item is time-limited.
     * Example: start 10:00, end 12:00, limited, now 11:00 gives true; at 12:30 it gives false, but
     * true again if the item is not limited.
     */
    private static boolean shouldShowDialog(ScheduleItem scheduleItem) {
        DateTime currentTime = new DateTime();

        return SettingsService.getInstance().getSettingsFromCache().getFranchise().isPreEntryEnabled() &&
                scheduleItem.isPreEntry() &&
                scheduleItem.isUserItem() &&
                currentTime.isAfter(scheduleItem.getPreEntryRealStartDate()) &&
                (!scheduleItem.isPreEntryTimeLimited() || currentTime.isBefore(scheduleItem.getPreEntryRealEndDate()));
    }

    public static void showDialog(FragmentActivity activity, String phone, boolean showRateDialogOnDismiss) {
        // No title is set, so the dialog shows only the message, a call button and a cancel
        // button.
        CallForPreEntryDialog dialogFragment = new CallForPreEntryDialogBuilder(activity)
                .setPhone(phone)
                .setShowRateDialogOnDismiss(showRateDialogOnDismiss)
                .setMessage(R.string.schedule_pre_entry_call_to_club)
                .setPositiveButtonText(R.string.schedule_pre_entry_call_button)
                .setNegativeButtonText(R.string.cancel)
                .build();

        dialogFragment.show(activity.getSupportFragmentManager(), null);
    }

    @Override
    protected void onPositiveButtonClicked() {
        super.onPositiveButtonClicked();

        // The number is read from the arguments, so it survives the fragment being recreated.
        Utils.launchTelephoneActivity(getActivity(), getArguments().getString(PARAM_PHONE));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This runs on every dismissal, whether positive, negative or a cancel. The rate dialog
        // therefore follows any outcome, but not a dismissal by the screen's teardown (rotation),
        // which arrives once the fragment has left its activity.
        super.onDismiss(dialog);

        // The flag reads false when the builder never set it.
        if (getArguments().getBoolean(PARAM_SHOW_RATE_DIALOG_ON_DISMISS) && isResumed()) {
            RateDialog.showDialog(getActivity());
        }
    }

    public static class CallForPreEntryDialogBuilder extends BaseDialogFragment.BaseDialogBuilder<CallForPreEntryDialogBuilder> {

        public CallForPreEntryDialogBuilder(Context context) {
            super(context);
        }

        public CallForPreEntryDialogBuilder setPhone(String phone) {
            args.putString(PARAM_PHONE, phone);

            return this;
        }

        public CallForPreEntryDialogBuilder setShowRateDialogOnDismiss(boolean showRateDialogOnDismiss) {
            args.putBoolean(PARAM_SHOW_RATE_DIALOG_ON_DISMISS, showRateDialogOnDismiss);

            return this;
        }

        /**
         * Typed shortcut for build(Class), so callers get a CallForPreEntryDialog without passing
         * the class.
         */
        public CallForPreEntryDialog build() {
            return build(CallForPreEntryDialog.class);
        }
    }
}
