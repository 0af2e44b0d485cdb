package com.mivenix.farosh.libs.utils;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class BundleUtils {
  private BundleUtils() {}

  /**
   * 对源Bundle进行嵌套处理
   *
   * @param bundle null safe bundle
   * @param key bundle key
   * @return null or nested bundle
   */
  public static @Nullable Bundle maybeGetBundle(final @Nullable Bundle bundle, final @NonNull String key) {
    // A null source bundle yields null instead of throwing.
    return bundle == null ? null : bundle.getBundle(key);
  }
}
