// Stand-in for the Fabric SDK (not served by any registry): only the members this app calls.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts the kits once per process and gives them a shared background executor.
 */
public class Fabric {
    static Fabric sInstance;

    private final ExecutorService mExecutorService = Executors.newCachedThreadPool();

    /**
     * Each kit is set up when it is built, so nothing is left to do with them here.
     */
    public static Fabric with(Context context, Kit... kits) {
        sInstance = new Fabric();
        return sInstance;
    }

    public ExecutorService getExecutorService() {
        return mExecutorService;
    }
}
