/*
 * Keeps a FIFO queue of snackbars per activity and shows only the head of each queue. show
 * attaches the shared listener and enqueues the snackbar. When the head reports onHidden, it is
 * dropped and the next one is shown. The WeakHashMap holds activities by weak key, so an
 * activity's entry can be cleared once nothing else references it.
 */
package com.elsanor.mobifitnessdemo.snackbar;

import android.app.Activity;

import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.util.LinkedList;
import java.util.WeakHashMap;

public class SnackbarManager {

    private static final String TAG = LogHelper.getTag(SnackbarManager.class);
    private static SnackbarManager sInstance;

    public static synchronized SnackbarManager getInstance() {
        if (sInstance == null) {
            sInstance = new SnackbarManager();
        }
        return sInstance;
    }

    private WeakHashMap<Activity, LinkedList<Snackbar>> map = new WeakHashMap<>();

    /**
     * Attached to every snackbar passed to show; its onHidden is what advances the queue.
     */
    private final Snackbar.SnackbarListener mSnackbarListner = new Snackbar.SimpleSnackbarListener() {
        @Override
        public void onHidden(Snackbar snackbar) {
            LogHelper.i(TAG, "onHidden " + snackbar + "  " + snackbar.getActivity());
            removeSnackbar(snackbar);
        }
    };

    public void show(Snackbar snackbar) {
        snackbar.addListener(mSnackbarListner);
        Activity activity = snackbar.getActivity();
        LinkedList<Snackbar> queue = map.get(activity);
        if (queue == null) {
            queue = new LinkedList<>();
            map.put(activity, queue);
        }

        queue.add(snackbar);
        tryToShowNextSnackbar(activity);
    }

    private void tryToShowNextSnackbar(Activity activity) {
        LinkedList<Snackbar> queue = map.get(activity);
        // Only the head is checked. If it is already showing, nothing happens, so later snackbars
        // wait until it hides.
        if (!queue.isEmpty()) {
            Snackbar snackbar = queue.getFirst();
            if (!snackbar.wasShown()) {
                snackbar.showInternal();
            }
        }
    }

    private void removeSnackbar(Snackbar snackbar) {
        Activity activity = snackbar.getActivity();
        LinkedList<Snackbar> queue = map.get(activity);
        // Drops the head, because the head is the only snackbar this manager ever displays, so the
        // hidden one is always at the front.
        queue.removeFirst();
        tryToShowNextSnackbar(activity);
    }
}
