package com.elsanor.mobifitnessdemo.dialogs;

import android.content.Context;
import android.os.Bundle;

/**
 * Message dialog built with AlertDialogBuilder. A button press dismisses it and then reports the
 * request code and params to the listener: the target fragment, else the activity if it
 * implements AlertDialogListener, else nobody.
 */
public class AlertDialogFragment extends BaseDialogFragment<AlertDialogFragment.AlertDialogListener> {

    public interface AlertDialogListener {
        void onPositiveButtonClicked(int requestCode, Bundle params);

        void onNegativeButtonClicked(int requestCode, Bundle params);
    }

    public static class AlertDialogBuilder extends BaseDialogBuilder<AlertDialogBuilder> {
        public AlertDialogBuilder(Context context) {
            super(context);
        }

        public AlertDialogFragment build() {
            return build(AlertDialogFragment.class);
        }
    }

    @Override
    protected Class<AlertDialogListener> getListenerClass() {
        return AlertDialogListener.class;
    }

    @Override
    protected void onPositiveButtonClicked() {
        // The listener is looked up before dismissing, while the fragment is still attached.
        AlertDialogListener listener = getListener();
        super.onPositiveButtonClicked();
        if (listener != null) {
            listener.onPositiveButtonClicked(getRequestCode(), getParams());
        }
    }

    @Override
    protected void onNegativeButtonClicked() {
        AlertDialogListener listener = getListener();
        super.onNegativeButtonClicked();
        if (listener != null) {
            listener.onNegativeButtonClicked(getRequestCode(), getParams());
        }
    }
}
