/*
 * Reads the data URI of an incoming Intent and checks whether its app_banner query parameter is
 * on. The uri helper returns null when the Intent carries no data, and appBannerIsSet treats that
 * as false.
 */
package com.mivenix.farosh.ui.intentmappers;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class IntentMapper {
    @Nullable
    protected static Uri uri(@NonNull Intent intent) {
        String dataString = intent.getDataString();
        if (dataString == null) {
            return null;
        }

        return Uri.parse(dataString);
    }

    public static boolean appBannerIsSet(@NonNull Intent intent) {
        Uri uri = uri(intent);
        if (uri == null) {
            return false;
        }

        String appBanner = uri.getQueryParameter("app_banner");
        // Only the exact text "1" counts: "?app_banner=1" gives true, while "?app_banner=true" or
        // a missing parameter gives false.
        return "1".equals(appBanner);
    }
}
