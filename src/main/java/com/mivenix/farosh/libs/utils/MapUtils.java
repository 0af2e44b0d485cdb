/*
 * Copies a string-keyed map with a fixed prefix added in front of each key.
 */
package com.mivenix.farosh.libs.utils;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public final class MapUtils {
    private MapUtils() {
    }

    /**
     * A new map with every key of the given one preceded by prefix; the values are kept.
     */
    public static @NonNull Map<String, Object> prefixKeys(final @NonNull Map<String, Object> map, final @NonNull String prefix) {
        final Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // The same prefix goes on every key, so distinct keys stay distinct: prefix "a." turns
            // {x=1, y=2} into {a.x=1, a.y=2}. The input map is not modified.
            result.put(prefix + entry.getKey(), entry.getValue());
        }
        return result;
    }
}
