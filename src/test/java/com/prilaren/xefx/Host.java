package com.prilaren.xefx;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens in Robolectric the way the device would: activities are built on the main
 * looper (INSTRUMENTATION_TEST mode, so the app's nested main loop keeps serving), started intents are
 * followed to the next screen.
 */
public final class Host {

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static <T> T onMain(Supplier<T> work) {
        Object[] box = new Object[1];
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> box[0] = work.get());
        idle();
        @SuppressWarnings("unchecked") T t = (T) box[0];
        return t;
    }

    /**
     * Called by AppTestRunner once Robolectric has set a test up. Robolectric clears the main queue
     * after a test and again before the next; a frame that the last test's background threads
     * schedule meanwhile is dropped with the queue while the Choreographer still counts it as
     * scheduled, so the next layout's sync barrier would hold the main queue for good ("Runnable is
     * not in the queue"). This lets the Choreographer schedule frames again and drops what the dead
     * views left: their frame callbacks and sync barriers.
     */
    public static void freshFrames() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Handler.createAsync(Looper.getMainLooper()).post(() -> {
            Choreographer choreographer = Choreographer.getInstance();
            ReflectionHelpers.setField(choreographer, "mFrameScheduled", false);
            ReflectionHelpers.setField(ReflectionHelpers.getField(choreographer, "mDisplayEventReceiver"), "mHavePendingVsync", false);
            for (Object queue : (Object[]) ReflectionHelpers.getField(choreographer, "mCallbackQueues")) {
                ReflectionHelpers.setField(queue, "mHead", null);
            }
            List<Integer> barriers = new ArrayList<>();
            for (Message m = ReflectionHelpers.getField(Looper.myQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
                if (m.getTarget() == null) barriers.add(m.arg1);
            }
            for (int token : barriers) Looper.myQueue().removeSyncBarrier(token);
            done.countDown();
        });
        done.await(5, TimeUnit.SECONDS);
    }

    public static void run(Runnable work) {
        onMain(() -> {
            work.run();
            return null;
        });
    }

    public static void idle() {
        InstrumentationRegistry.getInstrumentation().waitForIdleSync();
    }

    /** Waits for work on the app's background threads, serving the main looper meanwhile. */
    public static void waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!onMain(done::getAsBoolean)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper's clock run on by the given time. */
    public static void later(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        idle();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return onMain(() -> Robolectric.buildActivity(cls, intent).setup().get());
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return onMain(() -> shadowOf(app()).getNextStartedActivity());
    }

    /** Builds the screen of an intent the app started. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return start(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void click(View v) {
        run(v::performClick);
    }

    public static String tree(View v) {
        StringBuilder sb = new StringBuilder();
        tree(v, 0, sb);
        return sb.toString();
    }

    private static void tree(View v, int depth, StringBuilder sb) {
        sb.append("  ".repeat(depth)).append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException ignored) {
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        sb.append(v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) tree(g.getChildAt(i), depth + 1, sb);
        }
    }

    /** Draws the window into target/screens/<name>.png. */
    public static File shot(Activity a, String name) throws Exception {
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        Bitmap b = onMain(() -> {
            View root = a.getWindow().getDecorView();
            Bitmap bm = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bm));
            return bm;
        });
        try (FileOutputStream os = new FileOutputStream(out)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }
}
