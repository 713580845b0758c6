/*
 * Card renewal form built on BaseCardActionActivity. It hides the period fields, asks for
 * confirmation with its own wording, and sends the entered data as a "prolongate" action through
 * CardActionPresenter.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;
import android.view.View;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.network.json.CardActionFormJson;
import com.elsanor.mobifitnessdemo.dialogs.AlertDialogFragment;

import org.joda.time.format.DateTimeFormat;

public class RenewCardActivity extends BaseCardActionActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Renewal takes no period, so both the label and its container are hidden.
        View period = findViewById(R.id.periodLabel);
        period.setVisibility(View.GONE);
        View periodContainer = findViewById(R.id.periodContainer);
        periodContainer.setVisibility(View.GONE);

    }

    @Override
    protected void showConfirmationDialog() {
        new AlertDialogFragment.AlertDialogBuilder(this)
                .setTitle(R.string.renew_card_save_data_confirmation_title)
                .setMessage(R.string.renew_card_save_data_confirmation)
                .setPositiveButtonText(R.string.save)
                .setNegativeButtonText(R.string.no)
                .build()
                .show(getSupportFragmentManager(), null);
    }

    @Override
    protected void sendForm() {
        // The action name tells the shared presenter which card action the body belongs to.
        getPresenter().sendForm("prolongate", getBody());
    }

    private CardActionFormJson getBody() {
        CardActionFormJson result = new CardActionFormJson();
        // Each value is copied as text from the inherited form fields.
        result.card = mCard.getText().toString();
        result.phone = mPhone.getText().toString();
        result.consultant = mConsultantName.getText().toString();
        result.name = mUserName.getText().toString();
        // A call time is sent only when both the date and the time were picked; otherwise the
        // field stays unset. It is formatted with Joda's locale-dependent short date-time pattern.
        if (mSuitableDateSet && mSuitableTimeSet) {
            result.suitableCallTime = mDate.toString(DateTimeFormat.shortDateTime());
        }
        return result;
    }

    @Override
    protected CardActionPresenter<RenewCardActivity> createPresenter() {
        return new CardActionPresenter<>();
    }
}
