package com.bralerix.plugin.manager;

import android.content.Context;

import base.core.util.AppUtils;

import store.data.prefs.util.PrefsUtils;

/**
 * Keeps the "apply_kb" flag true to the device: a theme can't stay applied to a keyboard app that
 * is not installed.
 */
public class ThemeSync {
    private static final ThemeSync instance = new ThemeSync();

    public static ThemeSync getInstance() {
        return instance;
    }

    public static boolean isKeyboardInstalled(Context context) {
        return AppUtils.getPackageVersion(context, AppUtils.getKeyboardPackage(context)) != AppUtils.NOT_INSTALLED;
    }

    // Checks on the worker thread and clears "apply_kb" when the keyboard app is gone.
    public void start() {
        App.runOnWorker(new Runnable() {
            @Override
            public void run() {
                Context context = App.getAppContext();
                if (!isKeyboardInstalled(context)) {
                    PrefsUtils.putBoolean(context, "apply_kb", false);
                }
            }
        });
    }
}
