// Stand-in for the Facebook SDK, written from this app's calls; it signs in and shares nothing by itself.
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;

public final class FacebookSdk {
    /** The Facebook app, which login and share requests are sent to. */
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** The context given to sdkInitialize, or null before it. */
    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }

    /** Whether the Facebook app is installed, as the package manager sees it. */
    public static boolean isFacebookAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
