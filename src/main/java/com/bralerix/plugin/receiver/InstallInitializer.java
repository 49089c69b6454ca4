package com.bralerix.plugin.receiver;

import android.content.Context;

import base.common.event.Events.EventParams;
import base.core.stats.StatsLogger;

// Runs once, on the first start after a fresh install.
public class InstallInitializer {
    private final Context context;

    public InstallInitializer(Context context) {
        this.context = context;
    }

    // Logs the install with the package that installed the app (null when it was side-loaded).
    public void initialize() {
        EventParams params = new EventParams();
        params.put("installer", context.getPackageManager().getInstallerPackageName(context.getPackageName()));
        StatsLogger.logEvent(context, "install", context.getPackageName(), params);
    }
}
