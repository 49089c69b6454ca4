// Stand-in for the maker's core library: the keyboard app's package and installed versions.
package base.core.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {
    public static final int NOT_INSTALLED = -1;

    // From the string resource "keyboard_package" that the app ships.
    public static String getKeyboardPackage(Context context) {
        int id = context.getResources().getIdentifier("keyboard_package", "string", context.getPackageName());
        return context.getString(id);
    }

    public static int getAppVersion(Context context) {
        return getPackageVersion(context, context.getPackageName());
    }

    // The package's versionCode, or NOT_INSTALLED.
    public static int getPackageVersion(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return NOT_INSTALLED;
        }
    }
}
