/*
 * Lets the user drag this layout's child with id content to the left to uncover what lies behind
 * it. The offset is clamped between zero and minus a maximum distance read from a styled
 * attribute. Touches that start on the content go to one GestureDetector from both
 * onInterceptTouchEvent and onTouchEvent. Its listener drags the content on scroll, snaps it open
 * or shut on fling, and closes it on a tap. An up or cancel the detector does not consume snaps
 * the content to the nearer end. Opening by fling or release notifies an optional listener.
 * mContent is looked up in onFinishInflate, before any touch or animation.
 */
package com.elsanor.mobifitnessdemo.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

public class SlidingListItemLayout extends FrameLayout {

    /**
     * Pixel limit of the leftward slide; it stays 0 when built without attributes, so the content
     * cannot move.
     */
    private float mMaxTranslation;
    /**
     * Recomputed on each ACTION_DOWN; later events of the same gesture reach the detector only
     * while it is true.
     */
    private boolean mTouchOnContent;
    private View mContent;
    private GestureDetector mGestureDetector;

    private SimpleOnGestureListener mGestureListener = new SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Keeps ancestors, such as a scrolling list, from intercepting the rest of this
            // gesture once dragging begins.
            requestDisallowInterceptTouchEvent(true);
            // distanceX is the old minus the new x, so moving left gives a positive value that
            // shifts the content left. With a max of 120, -100 minus 30 gives -130, which is
            // clamped to -120; -100 plus 150 gives 50, which is clamped to 0.
            float translation = mContent.getTranslationX() - distanceX;
            translation = Math.min(0, translation);
            translation = Math.max(translation, -mMaxTranslation);
            mContent.setTranslationX(translation);

            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            boolean interceptTouchEvent = false;
            // Returning true here makes onInterceptTouchEvent intercept the up, so a tap on open
            // content closes it without reaching the children; on closed content the tap passes
            // through.
            if (mContent.getTranslationX() < 0) {
                mContent.animate()
                        .translationX(0)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .start();
                interceptTouchEvent = true;
            }

            return interceptTouchEvent;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only the sign of the velocity counts: any leftward fling opens fully, anything else
            // closes. A speed of 2500 px/s gives an interpolator factor of 2.5.
            float translation = velocityX < 0 ? -mMaxTranslation : 0;

            if (translation < 0) {
                dispatchActionButtonsRevealed();
            }

            mContent.animate()
                    .translationX(translation)
                    .setInterpolator(new DecelerateInterpolator(Math.abs(velocityX / 1000)))
                    .start();

            return true;
        }
    };

    public SlidingListItemLayout(Context context) {
        super(context);
        init(null);
    }

    public SlidingListItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SlidingListItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SlidingListItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SlidingListItemLayout);
            // Index 0 is the first attribute of the styleable, returned in pixels.
            mMaxTranslation = a.getDimension(0, 0);
            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = findViewById(R.id.content);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept;

        if (!isEnabled()) {
            // Stealing every event while disabled keeps children from receiving touches;
            // onTouchEvent then handles none.
            intercept = true;
        } else {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mTouchOnContent = ViewUtils.isInViewBounds(mContent, ev);
            }

            // The detector also sees the down here, so it has a start point for scroll and fling.
            // Once it returns true, the rest of the gesture goes to onTouchEvent.
            intercept = mTouchOnContent ? mGestureDetector.onTouchEvent(ev) : false;
        }

        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean eventHandled;

        if (!isEnabled()) {
            eventHandled = false;
        } else {
            eventHandled = mGestureDetector.onTouchEvent(ev);

            if (!eventHandled && (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP)) {
                // Snaps to the nearer end. With a max of 120, an offset of -70 is past half and
                // opens to -120; -50 closes.
                float translation = -mContent.getTranslationX() > mMaxTranslation / 2 ? -mMaxTranslation : 0;

                if (translation < 0) {
                    dispatchActionButtonsRevealed();
                }

                mContent.animate()
                        .translationX(translation)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .start();
            }
        }

        return eventHandled;
    }

    /**
     * Closes at once, with no animation and no listener call.
     */
    public void hideActionButtons() {
        mContent.setTranslationX(0);
    }

    /**
     * Unlike the gesture paths, opening this way does not notify the listener.
     */
    public void animateContent(boolean revealed) {
        float translation = revealed ? -mMaxTranslation : 0;
        mContent.animate()
                .translationX(translation)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    private void dispatchActionButtonsRevealed() {
        if (mListener != null) {
            mListener.onActionButtonsRevealed();
        }
    }

    /******************************************************************************
     * ACTION BUTTONS LISTENER INTERFACE
     ******************************************************************************/

    public interface SlidingListItemListener {
        void onActionButtonsRevealed();
    }

    /**
     * May be null, and then reveals go unreported.
     */
    private SlidingListItemListener mListener;

    public void setListener(SlidingListItemListener listener) {
        this.mListener = listener;
    }

}
