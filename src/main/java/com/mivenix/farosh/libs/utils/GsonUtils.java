/*
 * Serialises any object to JSON with one Gson instance shared by every call.
 */
package com.mivenix.farosh.libs.utils;

import com.google.gson.Gson;

public final class GsonUtils {
    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static String toJson(final Object object) {
        return GSON.toJson(object);
    }
}
