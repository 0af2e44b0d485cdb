/*
 * Wraps one key of a SharedPreferences file. Every call goes to the preferences object, so all
 * instances on the same file and key see the same value.
 */
package com.mivenix.farosh.libs.preferences;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * One String value of a SharedPreferences file; get() is null while the key is unset.
 */
public final class StringPreference implements StringPreferenceType {
  private final SharedPreferences sharedPreferences;
  private final String key;

  public StringPreference(final @NonNull SharedPreferences sharedPreferences, final @NonNull String key) {
    this.sharedPreferences = sharedPreferences;
    this.key = key;
  }

  @Override
  public boolean isSet() {
    return sharedPreferences.contains(key);
  }

  @Override
  public String get() {
    return sharedPreferences.getString(key, null);
  }

  @Override
  public void set(final String value) {
    // apply() updates the in-memory map at once and writes to disk in the background, so a get
    // right after already sees the value. A null value removes the key, as putString documents.
    sharedPreferences.edit().putString(key, value).apply();
  }

  @Override
  public void delete() {
    // Afterwards isSet is false and get returns null.
    sharedPreferences.edit().remove(key).apply();
  }
}
