/*
 * Application class that prepares process-wide services when the process starts. It creates a
 * shared worker thread, initializes stats logging, the SDK and remote config, and starts theme
 * syncing. It then logs a launch event, registers the boot and package-install receivers and runs
 * one-time install setup. Other code reaches the application through the static getAppContext and
 * posts background work through runOnWorker, both backed by static fields filled during onCreate.
 * Launch state lives in default shared preferences and the last seen version code in PrefsUtils,
 * while memory callbacks are passed on to Glide's cache.
 */
package com.bralerix.plugin.manager;

import base.common.event.Events.EventParams;
import base.common.ui.util.ActivityTracker;
import base.config.remote.RemoteConfigManager;
import base.core.stats.StatsLogger;
import base.core.util.AppUtils;
import base.core.util.ConfigHelper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;

import store.data.prefs.util.PrefsUtils;

import com.bumptech.glide.Glide;
import com.ikeyboard.theme.galaxy.note_10.R;
import com.bralerix.plugin.receiver.BootReceiver;
import com.bralerix.plugin.receiver.InstallInitializer;
import com.bralerix.plugin.receiver.PackageInstallReceiver;
import com.smartcross.app.SdkInitializer;

public class App extends MultiDexApplication {
    /**
     * Set in onCreate; getAppContext returns null until then.
     */
    private static App instance;
    /**
     * Created once by getWorkerHandler and never quit, so it lives as long as the process.
     */
    private static HandlerThread workerThread;
    private static Handler workerHandler;

    // Runs on the shared worker thread, or on a new thread if there is no worker handler.
    public static void runOnWorker(Runnable runnable ) {
        if(runnable==null){
            return;
        }
        Handler handler = getWorkerHandler();
        if(handler!=null){
            handler.post(runnable);
        }else{
            // Reached only if getWorkerHandler returns null; the task then runs on its own thread
            // instead of in order with the other worker tasks.
            new Thread(runnable).start();
        }
    }


    public static Context getAppContext() {
        return instance;
    }

    /**
     * Synchronized so two threads making the first call cannot start two worker threads; every
     * later call returns the same handler, and posted tasks run one at a time in the order posted.
     */
    public static synchronized Handler getWorkerHandler(){
        if(workerThread==null){
            workerThread = new HandlerThread("Worker");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
        }
        return workerHandler;
    }




    /**
     * Only creation and destruction are forwarded to ActivityTracker; the other callbacks are
     * empty.
     */
    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityTracker.onCreated(activity);
                ActivityTracker.startTracking(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityTracker.onDestroyed(activity);
            }
        });
    }

    // The first launch is logged once with version details; later launches are logged as app_start.
    public void trackLaunch() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // The default true means a missing key counts as the first launch.
        if(sp.getBoolean("app_launch",true)){
            final String kbdPkg = AppUtils.getKeyboardPackage(this);
            EventParams params = new EventParams();
            params.put("name",getString(R.string.app_name));
            params.put("app_version",""+AppUtils.getAppVersion(this));
            params.put("kbd_version",""+AppUtils.getPackageVersion(this,kbdPkg));
            StatsLogger.logEvent(this,"app_launch",getPackageName(),params);

            runOnWorker(new Runnable() {
                @Override
                public void run() {
                    // commit writes synchronously, which is why it runs on the worker instead of
                    // the main thread.
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("app_launch",false).commit();
                }
            });
        }else{
            StatsLogger.logEvent(this, "app_start", getPackageName(), null);
        }
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // Set first so any code reached from the rest of onCreate that calls getAppContext gets
        // this instance instead of null.
        instance = this;
        new ConfigHelper.Builder().setDebug(false);
        // Starts the worker thread before trackLaunch, so its preference write is posted to it.
        getWorkerHandler();
        StatsLogger.init(this, "YOUR_APP_KEY", "YOUR_APP_SECRET");
        SdkInitializer.init(getApplicationContext());
        RemoteConfigManager.getInstance().init(getApplicationContext());

        ThemeSync.getInstance().start();
        trackLaunch();
        BootReceiver.register(this);
        PackageInstallReceiver.register(this);

        // A stored 0 means no version was ever saved. On a fresh install InstallInitializer runs,
        // then 11 is saved so later launches skip it; an install that stored 10 skips the
        // initializer and is only updated to 11.
        int version = PrefsUtils.getInt(this, "last_version", 0);
        boolean firstLaunch = version ==0;
        if(firstLaunch){
            InstallInitializer initializer = new InstallInitializer(this);
            initializer.initialize();
        }

        if(11!=version){
            PrefsUtils.putInt(this,"last_version",11);
        }

        registerLifecycleCallbacks();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Glide decides from the level how much of its memory cache to drop.
        Glide.get(this).trimMemory(level);
    }

}
