package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds the club description. While its children are disabled (description collapsed) it takes
 * every touch itself, so a tap reaches its own click listener instead of the children.
 */
public class ClubDescriptionContainer extends FrameLayout {

    private boolean mChildrenEnabled = true;

    public ClubDescriptionContainer(Context context) {
        super(context);
    }

    public ClubDescriptionContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClubDescriptionContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setChildrenEnabled(boolean enabled) {
        mChildrenEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !mChildrenEnabled || super.onInterceptTouchEvent(ev);
    }
}
