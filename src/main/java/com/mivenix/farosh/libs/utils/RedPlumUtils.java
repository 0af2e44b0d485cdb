/*
 * Builds String-keyed property maps describing a Category or a User and passes each through
 * MapUtils.prefixKeys with a caller-given prefix; the one-argument overloads supply "category_" or
 * "user_".
 */
package com.mivenix.farosh.libs.utils;

import androidx.annotation.NonNull;

import com.mivenix.farosh.models.Category;
import com.mivenix.farosh.models.User;

import java.util.HashMap;
import java.util.Map;

public final class RedPlumUtils {
  private RedPlumUtils() {}

  public static @NonNull Map<String, Object> categoryProperties(final @NonNull Category category) {
    return categoryProperties(category, "category_");
  }

  public static @NonNull Map<String, Object> categoryProperties(final @NonNull Category category, final @NonNull String keyPrefix) {
    // Double-brace initialisation: an anonymous HashMap subclass whose initializer captures
    // category.
    final Map<String, Object> properties = new HashMap<String, Object>(){{
      // The id is stored as text; the user id below keeps whatever type getUserId returns.
      put("id", String.valueOf(category.getId()));
      put("name", String.valueOf(category.getName()));
    }};
    return MapUtils.prefixKeys(properties, keyPrefix);
  }

  public static @NonNull Map<String, Object> userProperties(final @NonNull User user) {
    return userProperties(user, "user_");
  }

  public static @NonNull Map<String, Object> userProperties(final @NonNull User user, final @NonNull String keyPrefix) {
    final Map<String, Object> properties = new HashMap<String, Object>(){{
      put("uid", user.getUserId());
    }};
    return MapUtils.prefixKeys(properties, keyPrefix);
  }
}
