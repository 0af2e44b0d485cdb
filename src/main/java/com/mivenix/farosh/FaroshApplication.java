/*
 * Sets up process-wide services in onCreate: it stores itself as the static context, builds the
 * Dagger component around an ApplicationModule, injects its own fields, then installs logging,
 * cookies, lifecycle callbacks and the MQTT link. Injection must come before the cookie step,
 * since that step reads an injected field.
 */
package com.mivenix.farosh;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.CurrentConfigType;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.utils.ApplicationLifecycleUtil;
import com.mivenix.farosh.services.mqtt.MqttManager;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * Builds the Dagger graph at start, injects itself, registers the lifecycle util and starts the
 * MQTT link.
 */
public class FaroshApplication extends Application {
  @SuppressLint("StaticFieldLeak")
  private static Context context;
  private ApplicationComponent component;

  @Inject CurrentConfigType currentConfig;
  @Inject CurrentUserType currentUser;
  @Inject CookieManager cookieManager;

  @Override
  public void onCreate() {
    super.onCreate();
    // Set first, so getContext() already returns this app while the graph is built; before
    // onCreate it returns null.
    context = this;

    component = DaggerApplicationComponent.builder()
        .applicationModule(new ApplicationModule(this))
        .build();
    component().inject(this);

    // Checking the count avoids planting a second debug tree, which would print every log line
    // twice.
    if (Timber.treeCount() == 0) {
      Timber.plant(new Timber.DebugTree());
    }

    // Makes the injected CookieManager the default cookie handler for java.net connections in this
    // process.
    CookieHandler.setDefault(cookieManager);

    final ApplicationLifecycleUtil lifecycleUtil = new ApplicationLifecycleUtil(this);
    registerActivityLifecycleCallbacks(lifecycleUtil);
    registerComponentCallbacks(lifecycleUtil);

    // The device link follows the logged-in user from the start, so home sees devices come online.
    MqttManager.getInstance();
  }

  public ApplicationComponent component() {
    return component;
  }

  /**
   * Where downloaded and recorded audio is kept; clearing the cache deletes this directory.
   */
  public @NonNull File getDownloadDirectory() {
    final File dir = getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS);
    // getExternalFilesDir returns null when external storage is unavailable, and a "download"
    // folder under internal storage is used instead; this method doesn't create that folder.
    return dir != null ? dir : new File(getFilesDir(), "download");
  }

  public static Context getContext() {
    return context;
  }
}
