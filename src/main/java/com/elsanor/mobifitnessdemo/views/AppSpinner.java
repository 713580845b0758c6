package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.widget.SpinnerAdapter;

/**
 * Spinner that accepts any position from the callers, including -1 for "no default item".
 */
public class AppSpinner extends AppCompatSpinner {

    public AppSpinner(Context context) {
        super(context);
    }

    public AppSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A position outside the adapter (e.g. -1) leaves the current selection as it is.
     */
    public void setCurrentPosition(int position) {
        SpinnerAdapter adapter = getAdapter();
        if (adapter != null && position >= 0 && position < adapter.getCount()) {
            setSelection(position);
        }
    }

    /**
     * False while the adapter is missing or empty, so there is nothing to pick.
     */
    public boolean isValidItemSelected() {
        return getSelectedItemPosition() != INVALID_POSITION && getSelectedItem() != null;
    }
}
