/*
 * A small message view laid over an activity's content. Callers set title, message, duration and
 * listeners fluently, then call show, which hands the instance to SnackbarManager. The manager
 * calls showInternal, which inflates the layout into android.R.id.content and slides it up once
 * its height is known. mDuration milliseconds after the slide-in ends, hide slides it back down,
 * detaches it and notifies listeners. mWasShown becomes true on the first display and is never
 * reset.
 */
package com.elsanor.mobifitnessdemo.snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class Snackbar {

    private static final String TAG = LogHelper.getTag(Snackbar.class);

    public interface SnackbarListener {
        void onShown(Snackbar snackbar);
        void onHidden(Snackbar snackbar);
        void onClick();
    }

    public static class SimpleSnackbarListener implements SnackbarListener {

        @Override
        public void onShown(Snackbar snackbar) {
            // empty realisation
        }

        @Override
        public void onHidden(Snackbar snackbar) {
            // empty realisation
        }

        @Override
        public void onClick() {
            // empty realisation
        }
    }

    private static final long ANIMATION_DURATION = 200;

    /**
     * Display times in milliseconds, counted from the end of the slide-in until the hide starts.
     */
    public static final long LENGTH_LONG = 3500;
    public static final long LENGTH_SHORT = 2000;

    private String mTitle;
    private String mMessage;
    private final Activity mActivity;
    private long mDuration = LENGTH_SHORT;

    private View mView;
    private boolean mWasShown;
    private final List<SnackbarListener> mListeners = new ArrayList<>();
    /**
     * Main-looper handler shared by all instances; it runs the delayed automatic hide.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    public Snackbar(Activity activity) {
        mActivity = activity;
    }

    public static Snackbar with(Activity activity) {
        return new Snackbar(activity);
    }

    public Snackbar title(String title) {
        mTitle = title;
        return this;
    }

    public Snackbar message(String message) {
        mMessage = message;
        return this;
    }

    /**
     * Resolves the string resource at once through the activity.
     */
    public Snackbar title(int resId) {
        mTitle = mActivity.getString(resId);
        return this;
    }

    public Snackbar message(int resId) {
        mMessage = mActivity.getString(resId);
        return this;
    }

    public Snackbar duration(long duration) {
        mDuration = duration;
        return this;
    }

    Activity getActivity() {
        return mActivity;
    }

    public void show() {
        SnackbarManager.getInstance().show(this);
    }

    /**
     * do not call this method directly! it should be called only from
     * {@link SnackbarManager#tryToShowNextSnackbar(android.app.Activity)}.
     */
    void showInternal() {
        // Set before layout so that SnackbarManager does not call showInternal again while this
        // instance is still at the head of its queue.
        mWasShown = true;
        setupLayout();
        // The view's height is zero until layout has run, so the slide-in starts at the first
        // pre-draw. The listener removes itself so it fires only once.
        mView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // we can get correct view height only in PreDraw state
                showAnimating();
                mView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        // onShown listeners run now, before the slide-in animation has begun.
        dispatchOnShown();
    }

    private void showAnimating() {
        // Starts offset down by its own height and animates to 0; for example, a view 120 px tall
        // moves from 120 to 0.
        mView.setTranslationY(mView.getHeight());
        mView.animate().translationY(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // For example, with LENGTH_SHORT the hide begins 2000 ms after the slide-in ends.
                sHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hide();
                    }
                }, mDuration);
            }
        });
    }

    private void setupLayout() {
        ViewGroup rootView = (ViewGroup) mActivity.findViewById(android.R.id.content);
        mView = mActivity.getLayoutInflater().inflate(R.layout.snackbar, rootView, false);
        rootView.addView(mView);
        TextView titleView = (TextView) mView.findViewById(R.id.title);
        TextView messageView = (TextView) mView.findViewById(R.id.message);
        titleView.setText(mTitle);
        // A null or empty title removes the title row; the message text is set in every case.
        if (TextUtils.isEmpty(mTitle)) {
            titleView.setVisibility(View.GONE);
        }
        messageView.setText(mMessage);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchOnClick();
            }
        });
    }

    /**
     * Relies on showInternal having created mView. After the slide-out, the view is removed from
     * the content root and then onHidden listeners run, which is how SnackbarManager moves on to
     * the next queued snackbar.
     */
    void hide() {
        LogHelper.i(TAG, "hide " + this);
        mView.animate()
                .translationY(mView.getHeight())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        LogHelper.i(TAG, "on hide animation ended " + Snackbar.this);
                        ViewGroup rootView = (ViewGroup) mActivity.findViewById(android.R.id.content);
                        rootView.removeView(mView);
                        dispatchOnHidden();
                    }
                });
    }

    boolean wasShown() {
        return mWasShown;
    }

    /**
     * Listeners are kept in the order added, and the same one can be added twice; each dispatch
     * calls every entry.
     */
    public Snackbar addListener(SnackbarListener listener) {
        mListeners.add(listener);
        return this;
    }

    public Snackbar removeListener(SnackbarListener listener) {
        mListeners.remove(listener);
        return this;
    }

    private void dispatchOnShown() {
        for (SnackbarListener listener : mListeners) {
            listener.onShown(this);
        }
    }

    private void dispatchOnHidden() {
        for (SnackbarListener listener : mListeners) {
            listener.onHidden(this);
        }
    }

    private void dispatchOnClick() {
        for (SnackbarListener listener : mListeners) {
            listener.onClick();
        }
    }
}
