/*
 * Robolectric tests of the application class App. They cover launch and install logging on a fresh
 * start and the receivers and ThemeSync clearing "apply_kb" when the keyboard app goes away. They
 * also cover the worker thread, Glide's bitmap pool on low memory, and activity tracking. Results
 * are read from StatsLogger's log lines and the default shared preferences, and both the main and
 * the worker looper are run so that posted work completes.
 */
package com.bralerix.plugin.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import base.core.util.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private App app;
    private SharedPreferences prefs;
    private String keyboardPackage;

    @Before
    public void setUp() {
        // Robolectric creates the manifest's application for each test, so App.onCreate has
        // already run when setUp starts.
        app = (App) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        keyboardPackage = AppUtils.getKeyboardPackage(app);
    }

    /**
     * The main looper runs first, then the worker looper, so work that main-thread code posts to
     * the worker also runs.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(App.getWorkerHandler().getLooper()).idle();
    }

    private static String stats() {
        // Joins StatsLogger's log messages with newlines, for contains checks and readable failure
        // messages.
        return ShadowLog.getLogsForTag("StatsLogger").stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    private void broadcast(String action, String packageName) {
        // Uri.fromParts builds package:name, whose scheme-specific part is the name the package
        // receiver compares; a null name sends an intent with no data.
        app.sendBroadcast(new Intent(action, packageName == null ? null : Uri.fromParts("package", packageName, null)));
        idle();
    }

    @Test
    public void firstLaunchLogsVersionsThenLaterLaunchesLogStart() {
        // Runs the launch work posted during onCreate before the log is read.
        idle();
        // kbd_version=-1 is the value logged when no keyboard package is installed in the test.
        assertTrue(stats(), stats().contains("event app_launch " + app.getPackageName()
                + " {name=Galaxy Keyboard Theme, app_version=11, kbd_version=-1}"));
        // The default of true in the read shows that the first launch stored false under
        // "app_launch".
        assertFalse(prefs.getBoolean("app_launch", true));

        app.trackLaunch();
        // Later launches log app_start instead.
        assertTrue(stats().contains("event app_start"));
    }

    @Test
    public void installInitializerRunsOnFreshInstallOnly() {
        // The install event is logged during the application's onCreate; only the prefix is
        // checked, since the installer may be null.
        assertTrue(stats().contains("event install " + app.getPackageName() + " {installer="));
        // 11 is the app version, as in the launch event above.
        assertEquals(11, prefs.getInt("last_version", 0));

        ShadowLog.clear();
        // A second onCreate, with "last_version" already stored, must not log install again.
        app.onCreate();
        assertFalse(stats().contains("event install"));
    }

    @Test
    public void receiversClearApplyKbWhenKeyboardIsGone() {
        PackageInfo keyboard = new PackageInfo();
        keyboard.packageName = keyboardPackage;
        shadowOf(app.getPackageManager()).installPackage(keyboard);
        prefs.edit().putBoolean("apply_kb", true).commit();
        // With the keyboard installed, ThemeSync leaves the flag set.
        ThemeSync.getInstance().start();
        idle();
        assertTrue(prefs.getBoolean("apply_kb", false));

        shadowOf(app.getPackageManager()).removePackage(keyboardPackage);
        // A removal naming another package must not clear the flag, even though the keyboard
        // package is already gone.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.other");
        assertTrue("another package's removal is not the keyboard's", prefs.getBoolean("apply_kb", false));
        broadcast(Intent.ACTION_PACKAGE_REMOVED, keyboardPackage);
        assertFalse(prefs.getBoolean("apply_kb", true));

        prefs.edit().putBoolean("apply_kb", true).commit();
        // A boot broadcast carries no data and so misses the package filter; only the boot path
        // reruns ThemeSync, which clears the flag again.
        broadcast(Intent.ACTION_BOOT_COMPLETED, null);
        assertFalse(prefs.getBoolean("apply_kb", true));
    }

    @Test
    public void runOnWorkerRunsOnTheWorkerThreadAndIgnoresNull() {
        AtomicReference<String> thread = new AtomicReference<>();
        // A null runnable must be ignored without error.
        App.runOnWorker(null);
        App.runOnWorker(() -> thread.set(Thread.currentThread().getName()));
        idle();
        // The worker thread is expected to be named "Worker".
        assertEquals("Worker", thread.get());
    }

    @Test
    public void lowMemoryEmptiesGlidesBitmapPool() {
        BitmapPool pool = Glide.get(app).getBitmapPool();
        pool.put(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // onLowMemory must empty the pool, so the 8×8 bitmap put there before can't be got back.
        app.onLowMemory();
        assertNull(pool.get(8, 8, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void startedActivityIsTracked() {
        // create() alone must log activity_shown with the activity's simple class name.
        Robolectric.buildActivity(Activity.class).create();
        assertTrue(stats().contains("action activity_shown Activity"));
    }
}
