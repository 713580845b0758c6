package com.elsanor.mobifitnessdemo.mvp;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds at most one view at a time and outlives it: the view attaches while it is on screen and
 * detaches when it leaves. Actions for the view go through runViewAction, which runs them now if a
 * view is attached and otherwise keeps them, in order, until the next attach.
 */
public class Presenter<V> {

    private V mView;
    private final List<Runnable> mPendingViewActions = new ArrayList<>();

    /**
     * Attaching the view that is already attached does nothing.
     */
    public void attachView(V view) {
        if (mView == view) {
            return;
        }
        if (mView != null) {
            detachView();
        }
        mView = view;
        onViewAttached();

        // Copied first, because an action may queue further actions or detach the view.
        List<Runnable> actions = new ArrayList<>(mPendingViewActions);
        mPendingViewActions.clear();
        for (int i = 0; i < actions.size(); i++) {
            if (isViewAttached()) {
                actions.get(i).run();
            } else {
                mPendingViewActions.addAll(actions.subList(i, actions.size()));
                break;
            }
        }
    }

    public void detachView() {
        if (mView != null) {
            onBeforeViewDetached();
            mView = null;
        }
    }

    public V getView() {
        return mView;
    }

    public boolean isViewAttached() {
        return mView != null;
    }

    public void runViewAction(Runnable action) {
        if (isViewAttached()) {
            action.run();
        } else {
            mPendingViewActions.add(action);
        }
    }

    /**
     * Called right after a view is attached, before the pending actions run.
     */
    protected void onViewAttached() {
    }

    /**
     * Called while the view is still attached, just before it detaches.
     */
    protected void onBeforeViewDetached() {
    }
}
