package com.mivenix.farosh.libs.preferences;

/**
 * Wrapper interface for reading and writing int preferences.
 */
public interface IntPreferenceType {
  /**
   * Returns `true` is the preference is set.
   */
  boolean isSet();

  /**
   * Returns the value of the preference.
   */
  int get();

  /**
   * Sets the value of the preference.
   */
  void set(int value);

  /**
   * Deletes the value of the preference.
   */
  void delete();
}
