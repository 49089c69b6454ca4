// Stand-in for the maker's UI library: keeps the activities that are alive and logs each one shown.
package base.common.ui.util;

import android.app.Activity;

import base.core.stats.StatsLogger;

import java.util.ArrayList;
import java.util.List;

public class ActivityTracker {
    private static final List<Activity> alive = new ArrayList<>();

    public static void onCreated(Activity activity) {
        alive.add(activity);
    }

    public static void startTracking(Activity activity) {
        StatsLogger.logAction(activity, "activity_shown", activity.getClass().getSimpleName());
    }

    public static void onDestroyed(Activity activity) {
        alive.remove(activity);
    }
}
