/*
 * Card freeze form built on BaseCardActionActivity's fields and flow. This class supplies only the
 * confirmation dialog, the "freeze" action name and the request body read from the form.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.network.json.SuspendCardFormJson;
import com.elsanor.mobifitnessdemo.dialogs.AlertDialogFragment;

import org.joda.time.format.DateTimeFormat;

public class SuspendCardActivity extends BaseCardActionActivity {

    @Override
    protected CardActionPresenter<SuspendCardActivity> createPresenter() {
        // No presenter subclass is needed; the shared card action presenter sends the form under
        // the action name given in sendForm.
        return new CardActionPresenter<>();
    }

    @Override
    protected void showConfirmationDialog() {
        // The title string is the renew-card one; only the message is specific to freezing. The
        // dialog is shown without a tag.
        new AlertDialogFragment.AlertDialogBuilder(this)
                .setTitle(R.string.renew_card_save_data_confirmation_title)
                .setMessage(R.string.suspend_card_save_data_confirmation)
                .setPositiveButtonText(R.string.save)
                .setNegativeButtonText(R.string.no)
                .build()
                .show(getSupportFragmentManager(), null);
    }

    @Override
    protected void sendForm() {
        getPresenter().sendForm("freeze", getBody());
    }

    private SuspendCardFormJson getBody() {
        SuspendCardFormJson result = new SuspendCardFormJson();
        result.card = mCard.getText().toString();
        result.phone = mPhone.getText().toString();
        result.consultant = mConsultantName.getText().toString();
        result.name = mUserName.getText().toString();
        // The call time is filled in only when both date and time were chosen, and mDate holds
        // both parts; otherwise the field is left unset.
        if (mSuitableDateSet && mSuitableTimeSet) {
            result.suitableCallTime = mDate.toString(DateTimeFormat.shortDateTime());
        }
        // Both period dates are formatted with Joda's short date style for the default locale.
        result.fromDate = mFromDate.toString(DateTimeFormat.shortDate());
        result.toDate = mToDate.toString(DateTimeFormat.shortDate());
        return result;
    }
}
