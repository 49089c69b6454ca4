/*
 * On ACTION_BOOT_COMPLETED, runs ThemeSync, which clears "apply_kb" on its worker when the
 * keyboard app is not installed.
 */
package com.bralerix.plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bralerix.plugin.manager.ThemeSync;

// Syncs the applied theme again after the device boots.
public class BootReceiver extends BroadcastReceiver {

    /**
     * Registers a new instance with the given context for boot broadcasts.
     */
    public static void register(Context context) {
        context.registerReceiver(new BootReceiver(), new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ThemeSync.getInstance().start();
    }
}
