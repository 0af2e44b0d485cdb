/*
 * Rethrows any exception as unchecked; the method never returns normally.
 */
package com.mivenix.farosh.libs.utils;

import androidx.annotation.NonNull;

public final class ExceptionUtils {
  private ExceptionUtils() {}

  public static void rethrowAsRuntimeException(final @NonNull Exception error) {
    // Unchecked ones pass unchanged; others become the wrapper's cause.
    if (error instanceof RuntimeException) {
      throw (RuntimeException) error;
    }
    throw new RuntimeException(error);
  }
}
