// Stand-in for an outside ad SDK: it only keeps that it was initialised.
package com.smartcross.app;

import android.content.Context;

public class SdkInitializer {
    private static boolean initialized;

    public static void init(Context context) {
        initialized = true;
    }
}
