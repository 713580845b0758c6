/*
 * Shows a static help layout. BaseActivity's onCreate gets the layout, NONE as the drawer item and
 * a false flag, and only the title is set afterwards.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;

/**
 * Explains the body mass index and its bands.
 */
public class BmiHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_bmi_help, NavigationFragment.NavigationItem.NONE, false);
        setTitle(R.string.bmi_help_title);
    }
}
