// Stand-in for the maker's analytics service: once initialised, writes each event and action to the log.
package base.core.stats;

import android.content.Context;
import android.util.Log;

import base.common.event.Events.EventParams;

public class StatsLogger {
    private static final String TAG = "StatsLogger";
    private static boolean initialized;

    public static void init(Context context, String appKey, String appSecret) {
        initialized = true;
    }

    public static void logEvent(Context context, String event, String label, EventParams params) {
        if (initialized) {
            Log.i(TAG, "event " + event + " " + label + " " + params);
        }
    }

    public static void logAction(Context context, String action, String label) {
        if (initialized) {
            Log.i(TAG, "action " + action + " " + label);
        }
    }
}
