package com.mivenix.farosh.libs.utils;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.mivenix.farosh.ui.activities.MainActivity;

/**
 * Helpers for launching MainActivity from any context.
 */
public final class ApplicationUtils {
  private ApplicationUtils() {}

  /**
   * Starts a new instance of the {@link MainActivity}, clearing the back stack in the process.
   *
   * @param context Context to use when restarting the activity.
   */
  public static void startNewMainActivity(final @NonNull Context context) {
    // NEW_TASK with CLEAR_TASK discards the whole existing task, so MainActivity becomes its only
    // activity.
    final Intent intent = new Intent(context, MainActivity.class)
      .setAction(Intent.ACTION_MAIN)
      .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    context.startActivity(intent);
  }

  /**
   * Starts an existing instance of the {@link MainActivity}, clearing everything above it in the
   * process
   *
   * @param context Context to use when restarting the activity.
   */
  public static void resumeMainActivity(final @NonNull Context context) {
    // CLEAR_TOP finishes activities above an existing MainActivity; without NEW_TASK the context
    // is expected to be able to start activities directly.
    final Intent intent = new Intent(context, MainActivity.class)
      .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intent);
  }
}
