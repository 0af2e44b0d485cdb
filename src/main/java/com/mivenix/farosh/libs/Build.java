/*
 * Answers build questions from two sources: the PackageInfo it is given (application id, version
 * code and name) and the running application's ApplicationInfo (the debuggable bit).
 */
package com.mivenix.farosh.libs;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import androidx.annotation.NonNull;

/**
 * What the installed package says about this build.
 */
public class Build {
  private final PackageInfo packageInfo;
  private final Application application;

  public Build(final @NonNull PackageInfo packageInfo, final @NonNull Application application) {
    this.packageInfo = packageInfo;
    this.application = application;
  }

  public @NonNull String applicationId() {
    return packageInfo.packageName;
  }

  public @NonNull Integer versionCode() {
    // The int versionCode is boxed into the Integer return type.
    return packageInfo.versionCode;
  }

  public String versionName() {
    return packageInfo.versionName;
  }

  /**
   * True for a debuggable package.
   */
  public boolean isDebug() {
    // Tests a single bit of the flags mask; any other flags set alongside it do not matter.
    return (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
  }
}
