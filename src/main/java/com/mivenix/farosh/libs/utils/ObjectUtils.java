package com.mivenix.farosh.libs.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.functions.Function;

public final class ObjectUtils {
  private ObjectUtils() {}

  public static boolean isNull(final @Nullable Object object) {
    return object == null;
  }

  public static boolean isNotNull(final @Nullable Object object) {
    return object != null;
  }

  /**
   * Returns value unless it is null, in which case otherwise is used.
   */
  public static @NonNull <T> T coalesce(final @Nullable T value, final @NonNull T otherwise) {
    return value != null ? value : otherwise;
  }

  /**
   * Gives a function usable in a stream map that replaces null with otherwise.
   */
  public static @NonNull <T> Function<T,T> coalesceWith(final @NonNull T otherwise) {
    return value -> coalesce(value, otherwise);
  }

  public static @Nullable Boolean toBoolean(final @Nullable String value) {
    // Null stays null; any string other than "true" ignoring case gives false.
    return value != null ? Boolean.parseBoolean(value) : null;
  }

  public static @Nullable Integer toInteger(final @Nullable String value) {
    // Null or non-numeric input gives null, e.g. "12a" gives null and "12" gives 12.
    try {
      return value != null ? Integer.parseInt(value) : null;
    } catch (final NumberFormatException e) {
      return null;
    }
  }

  public static @Nullable String toString(final @Nullable Integer theInteger) {
    return theInteger != null ? Integer.toString(theInteger) : null;
  }

  public static @Nullable String toString(final @Nullable Long theLong) {
    return theLong != null ? Long.toString(theLong) : null;
  }

  public static @Nullable String toString(final @Nullable Float theFloat) {
    return theFloat != null ? Float.toString(theFloat) : null;
  }

  public static @Nullable String toString(final @Nullable Double aDouble) {
    return aDouble != null ? Double.toString(aDouble) : null;
  }

  /**
   * Helper utility to make sure that the passed in variable is not null. Throws NPE if it is.
   *
   * @param value The variable to check for nullity.
   */
  public static @NonNull <T> T requireNonNull(final @Nullable T value) throws NullPointerException {
    return requireNonNull(value, "Value should not be null.");
  }

  /**
   * Helper utility to make sure that the value passed to {@param value} is not null. Throws NPE if it is.
   * Provides a class reference describing the expected return
   *
   * @param value The variable to check for nullity.
   * @param clazz Class to display in case the check fails.
   */
  public static @NonNull <T> T requireNonNull(final @Nullable T value, final @NonNull Class<T> clazz) throws NullPointerException {
    return requireNonNull(value, clazz.toString() + " required to be non-null.");
  }

  /**
   * Helper utility to make sure that the value passed to {@param value} is not null. Throws NPE if it is.
   * Provides a reason as to why there was an error.
   *
   * @param value The variable to check for nullity.
   * @param reason Reason to provide in case the check fails.
   */
  public static @NonNull <T> T requireNonNull(final @Nullable T value, final @NonNull String reason) throws NullPointerException {
    // Returns the same reference so the check can be used inline in assignments.
    if (value == null)
      throw new NullPointerException(reason);
    return value;
  }
}
