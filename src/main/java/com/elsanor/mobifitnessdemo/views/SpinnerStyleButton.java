package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that looks like a closed spinner (the theme's spinner style); it opens a picker on click
 * and shows the picked value as its text.
 */
public class SpinnerStyleButton extends Button {

    public SpinnerStyleButton(Context context) {
        this(context, null);
    }

    public SpinnerStyleButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.spinnerStyle);
    }

    public SpinnerStyleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
