/*
 * Reruns ThemeSync when a package-added or package-removed broadcast names the keyboard app;
 * broadcasts for other packages are ignored.
 */
package com.bralerix.plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import base.core.util.AppUtils;

import com.bralerix.plugin.manager.ThemeSync;

// Syncs the applied theme again when the keyboard app is added or removed.
public class PackageInstallReceiver extends BroadcastReceiver {

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, and a filter with no data scheme matches only
        // intents without data, so without this line none of them would arrive.
        filter.addDataScheme("package");
        context.registerReceiver(new PackageInstallReceiver(), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The scheme-specific part of package:name is the package name itself.
        if (AppUtils.getKeyboardPackage(context).equals(intent.getData().getSchemeSpecificPart())) {
            ThemeSync.getInstance().start();
        }
    }
}
