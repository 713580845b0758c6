/*
 * Unread-count badge that styles itself in every constructor. The background colour is read once
 * from the current colour scheme, so an existing badge keeps its colour after a theme change. Its
 * minimum width equals its height, so one digit gives a circle and more digits widen it into a
 * pill through the side padding.
 */
package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

/**
 * Unread-count badge of the drawer row, drawn like the DrawerDrawable badge: white caption text on
 * the counter background, a circle for one digit and a pill for more.
 */
public class NotificationCounterView extends TextView {

    public NotificationCounterView(Context context) {
        super(context);
        init();
    }

    public NotificationCounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NotificationCounterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // This form of setTextAppearance works on every API level; the text colour is set
        // afterwards so the appearance cannot override it.
        setTextAppearance(getContext(), R.style.TextAppearance_AppTheme_Caption);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        int height = getResources().getDimensionPixelSize(R.dimen.notification_counter_height);
        int sidePadding = getResources().getDimensionPixelSize(R.dimen.notification_counter_side_padding);
        setMinHeight(height);
        // A minimum width equal to the height keeps a one-digit badge square, which the rounded
        // background turns into a circle.
        setMinWidth(height);
        setPadding(sidePadding, 0, sidePadding, 0);
        ViewUtils.setBackground(this, ThemeUtils.getNotificationCounterBackground());
    }
}
