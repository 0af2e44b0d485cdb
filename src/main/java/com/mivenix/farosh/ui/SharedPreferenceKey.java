/*
 * Holds the key names for values kept in shared preferences, such as the access and refresh
 * tokens, the stored config and user, and the rating and last-seen markers.
 */
package com.mivenix.farosh.ui;

public final class SharedPreferenceKey {

  private SharedPreferenceKey() {
  }

  public static final String LAST_SEEN_ACTIVITY_ID = "last_seen_activity_id";

  public static final String HAS_SEEN_APP_RATING = "has_seen_app_rating";

  public static final String ACCESS_TOKEN = "access_token";

  public static final String REFRESH_TOKEN = "refresh_token";

  public static final String CONFIG = "config";

  public static final String USER = "user";

  public static final String SECTET_AGREE = "SECTET_AGREE";
}
