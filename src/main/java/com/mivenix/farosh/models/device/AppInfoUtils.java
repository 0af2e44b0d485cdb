/*
 * Reads the app's own version code from the package manager.
 */
package com.mivenix.farosh.models.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

public final class AppInfoUtils {
    /**
     * Private constructor, because the class offers only static helpers.
     */
    private AppInfoUtils() {
    }

    /**
     * The app's version code, or 0 when it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(final @NonNull Context context) {
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode is the int field that newer API levels deprecate, which is why the
            // deprecation warning is suppressed.
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app is querying its own package, which is installed; the fallback of 0 spares
            // callers from handling the checked exception.
            return 0;
        }
    }
}
