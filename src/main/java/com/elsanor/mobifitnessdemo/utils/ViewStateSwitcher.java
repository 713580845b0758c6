package com.elsanor.mobifitnessdemo.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.IdRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one of several named views in the place of a content view. The content is wrapped in a
 * FrameLayout that takes its place and layout params in the parent, so the content must not be the
 * root of its layout. The state views are added to that frame. Only the current state's view is
 * visible; "main" is the content itself and is current at first.
 */
public class ViewStateSwitcher {

    public static final String STATE_MAIN = "main";
    public static final String STATE_LOADING = "loading";
    public static final String STATE_EMPTY = "empty";
    public static final String STATE_ERROR = "error";

    private static final int ANIMATION_DURATION = 200;

    private final FrameLayout mContainer;
    private final int mStateGravity;
    private final Map<String, View> mStates = new HashMap<>();
    private String mCurrentState = STATE_MAIN;
    private TextView mErrorTextView;

    /**
     * centerStateViews places the state views in the middle of the content's area; otherwise
     * they sit at its top.
     */
    public ViewStateSwitcher(Context context, View content, boolean centerStateViews) {
        mStateGravity = centerStateViews ? Gravity.CENTER : Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        mContainer = new FrameLayout(context);

        ViewGroup parent = (ViewGroup) content.getParent();
        int index = parent.indexOfChild(content);
        ViewGroup.LayoutParams params = content.getLayoutParams();
        parent.removeViewAt(index);
        parent.addView(mContainer, index, params);
        mContainer.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mStates.put(STATE_MAIN, content);
    }

    /**
     * A switcher with the states "main" and "loading" (a progress spinner).
     */
    public static ViewStateSwitcher createStandardSwitcher(Activity activity, @IdRes int contentId, boolean centerStateViews) {
        return createStandardSwitcher(activity, activity.findViewById(contentId), centerStateViews);
    }

    public static ViewStateSwitcher createStandardSwitcher(Context context, View content, boolean centerStateViews) {
        ViewStateSwitcher switcher = new ViewStateSwitcher(context, content, centerStateViews);
        switcher.addViewState(STATE_LOADING, new ProgressBar(context));
        return switcher;
    }

    /**
     * Adds the state "empty" with a generic text; the returned view takes a more specific one.
     */
    public static TextView addEmptyStateViewToSwitcher(ViewStateSwitcher switcher, Context context) {
        TextView textView = createStateText(context);
        textView.setText(R.string.list_empty);
        switcher.addViewState(STATE_EMPTY, textView);
        return textView;
    }

    /**
     * Adds the state "error": a text, set with setErrorText, above a retry button that runs
     * retryAction.
     */
    public static void addStandardErrorView(ViewStateSwitcher switcher, Runnable retryAction) {
        Context context = switcher.mContainer.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        switcher.mErrorTextView = createStateText(context);
        layout.addView(switcher.mErrorTextView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button retryButton = new Button(context);
        retryButton.setText(R.string.retry);
        retryButton.setOnClickListener(v -> retryAction.run());
        layout.addView(retryButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        switcher.addViewState(STATE_ERROR, layout);
    }

    private static TextView createStateText(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Prefs.getColorSettings().getTextSecondaryColor());
        int padding = context.getResources().getDimensionPixelSize(R.dimen.base_padding);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    /**
     * Views without layout params keep their own size and are placed like the other state views.
     */
    public void addViewState(String name, View view) {
        FrameLayout.LayoutParams params = view.getLayoutParams() != null
                ? new FrameLayout.LayoutParams(view.getLayoutParams())
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = mStateGravity;
        view.setVisibility(name.equals(mCurrentState) ? View.VISIBLE : View.GONE);
        mContainer.addView(view, params);
        mStates.put(name, view);
    }

    /**
     * With animate, the new state's view fades in. Switching to the current state does nothing.
     */
    public void switchToState(String name, boolean animate) {
        View view = mStates.get(name);
        if (view == null) {
            throw new IllegalArgumentException("unknown state " + name);
        }
        if (name.equals(mCurrentState)) {
            return;
        }
        mStates.get(mCurrentState).setVisibility(View.GONE);
        mCurrentState = name;
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        if (animate) {
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(ANIMATION_DURATION);
        } else {
            view.setAlpha(1f);
        }
    }

    public void switchToMain(boolean animate) {
        switchToState(STATE_MAIN, animate);
    }

    public void switchToLoading(boolean animate) {
        switchToState(STATE_LOADING, animate);
    }

    public void switchToError(boolean animate) {
        switchToState(STATE_ERROR, animate);
    }

    public void setErrorText(String text) {
        mErrorTextView.setText(text);
    }
}
