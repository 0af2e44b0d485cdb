/*
 * Reads and writes string values in a private preferences file named after the package plus
 * "_preferences". Every call looks the file up again from the given context, so any Context of the
 * app reaches the same store.
 */
package com.mivenix.farosh.libs.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Strings in the app's default shared preferences.
 */
public final class PreferenceUtils {
    private PreferenceUtils() {
    }

    private static SharedPreferences preferences(final Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The stored value, or null when none is stored.
     */
    public static @Nullable String getString(final @NonNull Context context, final @NonNull String key) {
        return preferences(context).getString(key, null);
    }

    public static void putString(final @NonNull Context context, final @NonNull String key, final @Nullable String value) {
        // apply updates memory at once and writes to disk in the background, so getString sees the
        // value immediately. A null value removes the key.
        preferences(context).edit().putString(key, value).apply();
    }
}
