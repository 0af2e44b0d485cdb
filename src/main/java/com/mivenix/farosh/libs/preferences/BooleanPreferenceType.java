package com.mivenix.farosh.libs.preferences;

/**
 * Wrapper interface for reading and writing boolean preferences.
 */
public interface BooleanPreferenceType {
  /**
   * Returns `true` is the preference is set.
   */
  boolean isSet();

  /**
   * Returns the value of the preference.
   */
  boolean get();

  /**
   * Sets the value of the preference.
   */
  void set(boolean value);

  /**
   * Deletes the value of the preference.
   */
  void delete();
}
