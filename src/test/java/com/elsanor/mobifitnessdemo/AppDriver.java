package com.elsanor.mobifitnessdemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for the app in Robolectric: brings each started activity to the front, runs the main
 * looper while the io threads work, and takes screenshots.
 */
public class AppDriver {
    private final Application mApplication = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
    private int mShots;
    private boolean mShootEach;

    /** Each activity is drawn into a screenshot as it leaves the front (see screenshot()). */
    public void shootEach() {
        mShootEach = true;
    }

    /** Starts the MAIN/LAUNCHER activity, as a tap on the app's icon does. */
    public Activity launch() {
        Intent intent = mApplication.getPackageManager().getLaunchIntentForPackage(mApplication.getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> previous = mStack.peek();
            if (previous != null && mShootEach) {
                screenshot(previous.get());
            }
            if (previous != null && !previous.get().isFinishing()) {
                previous.pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            mStack.push(controller);
            System.out.println("front: " + type.getName());
            return controller.get();
        } catch (ClassNotFoundException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity front() {
        return mStack.isEmpty() ? null : mStack.peek().get();
    }

    /** One step of the phone's life: the main looper runs 100 ms, started activities come to the front, finished ones go. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(mApplication).getNextStartedActivity()) != null) {
            start(next);
        }
        while (mStack.size() > 1 && mStack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> top = mStack.pop();
            if (!top.get().isDestroyed()) {
                top.pause().stop().destroy();
            }
            // One finished below it (a login screen under the screen it opened) goes too, in the next turn.
            if (!mStack.peek().get().isFinishing()) {
                mStack.peek().restart().start().resume();
                System.out.println("front: " + front().getClass().getName());
            }
        }
        for (ActivityController<? extends Activity> controller : mStack) {
            if (controller != mStack.peek() && controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
    }

    /**
     * Runs steps until the condition holds; false when it still fails after the given seconds, counted three times over
     * as a machine busy with other builds may need.
     */
    public boolean runUntil(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 3000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    /** Runs until the front activity has stayed the same for the given number of steps. */
    public Activity settle(int quietSteps, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        Activity last = front();
        int quiet = 0;
        while (quiet < quietSteps && System.currentTimeMillis() < end) {
            step();
            quiet = front() == last ? quiet + 1 : 0;
            last = front();
        }
        return last;
    }

    /** The list (R.id.listView) of the front activity's fragment of the given type, once its view is there. */
    public ListView listOf(Class<? extends Fragment> type) {
        Fragment[] found = new Fragment[1];
        boolean shown = runUntil(() -> {
            for (Fragment f : ((FragmentActivity) front()).getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        }, 10);
        if (!shown) {
            throw new AssertionError("no " + type.getSimpleName() + " shown");
        }
        return found[0].getView().findViewById(R.id.listView);
    }

    /** Draws the front activity's window into target/screens/NN-Name.png. */
    public File screenshot() throws IOException {
        return screenshot(front());
    }

    private File screenshot(Activity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++mShots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
        return file;
    }
}
