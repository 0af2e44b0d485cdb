/*
 * Relies on two platform callbacks. onTrimMemory at TRIM_MEMORY_UI_HIDDEN marks the app as in the
 * background, and the next onActivityResumed fetches the user through the API client and hands it
 * to CurrentUserType.refresh. All other callbacks do nothing. The dependencies are injected from
 * the application's component at construction.
 */
package com.mivenix.farosh.libs.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.libs.CurrentConfigType;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.Logout;
import com.mivenix.farosh.libs.RedPlum;
import com.mivenix.farosh.services.ApiClientType;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * Follows whether the app is in the foreground. Each time it comes to the foreground with a
 * logged-in user, the user is fetched again and the stored copy refreshed.
 */
public final class ApplicationLifecycleUtil implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
  @Inject RedPlum redPlum;
  @Inject ApiClientType client;
  @Inject CurrentConfigType config;
  @Inject CurrentUserType currentUser;
  @Inject Logout logout;

  /**
   * Starts true, so the first activity resumed after launch also triggers a refresh.
   */
  private boolean isInBackground = true;

  public ApplicationLifecycleUtil(final @NonNull FaroshApplication application) {
    // Injection happens in the constructor, so every field is set before any callback can arrive.
    application.component().inject(this);
  }

  @Override
  public void onActivityResumed(final @NonNull Activity activity) {
    if (isInBackground) {
      refreshUser();
      // Cleared once the fetch has started, so later resumes while moving between activities fetch
      // nothing.
      isInBackground = false;
    }
  }

  @Override
  public void onTrimMemory(final int level) {
    // UI_HIDDEN arrives when all of the app's UI has left the screen; other trim levels leave the
    // flag as it is.
    if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
      isInBackground = true;
    }
  }

  private void refreshUser() {
    // Nothing is fetched unless both a token and a held user exist.
    if (currentUser.getAccessToken() == null || currentUser.getUser() == null) {
      return;
    }
    // A failed fetch is only logged, and the held user stays as it was.
    client.fetchUserInfo()
        .subscribe(user -> {
          // the server's copy has no local extension (bound pen, privacy, ...): keep the held one
          if (currentUser.getUser() != null && currentUser.getUser().getExtension() != null) {
            user.setExtension(currentUser.getUser().getExtension());
          }
          // refresh emits the user, which CurrentUser then writes to its preference.
          currentUser.refresh(user);
        }, e -> Timber.w(e, "refresh user"));
  }

  @Override
  public void onActivityCreated(final @NonNull Activity activity, final Bundle bundle) {
  }

  @Override
  public void onActivityStarted(final @NonNull Activity activity) {
  }

  @Override
  public void onActivityPaused(final @NonNull Activity activity) {
  }

  @Override
  public void onActivityStopped(final @NonNull Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(final @NonNull Activity activity, final @NonNull Bundle bundle) {
  }

  @Override
  public void onActivityDestroyed(final @NonNull Activity activity) {
  }

  @Override
  public void onConfigurationChanged(final @NonNull Configuration configuration) {
  }

  @Override
  public void onLowMemory() {
  }
}
