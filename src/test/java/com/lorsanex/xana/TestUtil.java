package com.lorsanex.xana;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Shared by the tests: the stand-in server, a plain screen to host a fragment in, and running the
 * main looper until the app's requests have come back.
 */
public final class TestUtil {

    /**
     * Only static helpers; no instances.
     */
    private TestUtil() {
    }

    /** Starts the stand-in server once; the JVM's proxy setting sends the app's HTTP there. */
    public static StubServer server() {
        return StubServer.start();
    }

    /** Starts the stand-in and shows the fragment in a plain screen (the app hosts it in its own). */
    public static ActivityController<AppCompatActivity> host(Fragment fragment) {
        server();
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // commitNow attaches the fragment before the controller is returned. android.R.id.content
        // is the activity's content root.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    /** A queue of the app's kind, for the pages that are handed one by their host. */
    public static RequestQueue queue() {
        // A new queue is created and started on each call.
        return Volley.newRequestQueue(RuntimeEnvironment.getApplication());
    }

    /**
     * FileProvider keeps the folders it resolved in a static cache, which outlives the test that
     * filled it while each test gets its own files folder: tests that hand out a FileProvider
     * address clear it first.
     */
    public static void clearFileProviderCache() {
        try {
            // The field is looked up by name. If it is renamed, the lookup throws
            // NoSuchFieldException, which is wrapped below.
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The request queue and thread pool threads started since the snapshot and still alive. */
    public static List<Thread> threadsSince(Set<Thread> before) {
        List<Thread> threads = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && (t instanceof NetworkDispatcher || t instanceof CacheDispatcher
                    || t.getName().startsWith("pool-"))) {
                threads.add(t);
            }
        }
        return threads;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            // The condition is checked before idling, so an already true condition returns at
            // once.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                // The sleep gives request threads time to post their replies.
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            // Timeouts and failed asserts inside the condition pass through unchanged; other
            // exceptions are wrapped.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the app's pending requests finish and their replies run on the main looper. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt returns early and skips the final idle.
                return;
            }
        }
        // Runs anything posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
