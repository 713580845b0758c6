package com.elsanor.mobifitnessdemo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;

/**
 * Helpers for the tests of the app's server client and services: waiting for a service's answer on the main
 * looper, turning the network off, a second start of the app on the same data, and the server's request log.
 */
public abstract class ApiTestBase extends AppTest {
    private NetworkInfo mNetwork;

    /** Subscribes as a presenter does and runs the phone until the first value or the error: either is returned. */
    protected Object result(Observable<?> observable) {
        AtomicReference<Object> box = new AtomicReference<>();
        observable.subscribe(value -> box.compareAndSet(null, value == null ? "null" : value),
                error -> box.compareAndSet(null, error));
        assertTrue("no answer", phone.runUntil(() -> box.get() != null, 30));
        return box.get();
    }

    @SuppressWarnings("unchecked")
    protected <T> T await(Observable<T> observable) {
        Object result = result(observable);
        if (result instanceof Throwable) {
            throw new AssertionError("failed", (Throwable) result);
        }
        return (T) result;
    }

    protected void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mNetwork == null) {
            mNetwork = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(on ? mNetwork : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
    }

    /** As on a first start without network: the token that the application's start fetched before the test began goes. */
    protected void forgetToken() {
        Context app = RuntimeEnvironment.getApplication();
        String key = app.getString(R.string.pref_access_token);
        assertTrue(phone.runUntil(() -> PreferenceManager.getDefaultSharedPreferences(app).contains(key), 10));
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove(key).commit();
    }

    /** A new process on the same database and preferences: the singletons go, the application stays. */
    protected void restart() throws Exception {
        phone.settle(10, 10);
        endProcess();
        Field field = MobiFitnessApplication.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        field.set(null, RuntimeEnvironment.getApplication());
        phone = new AppDriver();
    }

    /** The server's log ("METHOD path status") from the given index on. */
    protected List<String> requestsSince(int from) {
        synchronized (server.state()) {
            return new ArrayList<>(server.state().requests.subList(from, server.state().requests.size()));
        }
    }

    protected int requestCount() {
        synchronized (server.state()) {
            return server.state().requests.size();
        }
    }
}
