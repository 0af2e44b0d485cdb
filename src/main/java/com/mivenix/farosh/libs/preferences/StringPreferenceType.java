package com.mivenix.farosh.libs.preferences;

/**
 * Wrapper interface for reading and writing String preferences.
 */
public interface StringPreferenceType {
  /**
   * Returns `true` is the preference is set.
   */
  boolean isSet();

  /**
   * Returns the value of the preference.
   */
  String get();

  /**
   * Sets the value of the preference.
   */
  void set(String value);

  /**
   * Deletes the value of the preference.
   */
  void delete();
}
