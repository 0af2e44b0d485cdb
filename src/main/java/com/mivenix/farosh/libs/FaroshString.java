/*
 * Holds the app's package name and Resources, given at construction, for string lookups.
 */
package com.mivenix.farosh.libs;

import android.content.res.Resources;

import androidx.annotation.NonNull;

/**
 * The app's package name and resources, for looking up strings.
 */
public final class FaroshString {
  private final String packageName;
  private final Resources resources;

  public FaroshString(final @NonNull String packageName, final @NonNull Resources resources) {
    this.packageName = packageName;
    this.resources = resources;
  }
}
