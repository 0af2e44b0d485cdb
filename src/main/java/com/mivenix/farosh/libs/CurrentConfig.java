/*
 * Keeps the current Config in a BehaviorSubject, so every subscriber receives the latest value,
 * and saves each later value to a string preference as JSON. The constructor sets up saving first
 * and then loads the stored JSON. refresh and login push new values, which the saving subscription
 * then stores.
 */
package com.mivenix.farosh.libs;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.mivenix.farosh.libs.preferences.StringPreferenceType;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.libs.utils.ObjectUtils;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import timber.log.Timber;

public final class CurrentConfig extends CurrentConfigType {
  /**
   * Holds the latest Optional, so getConfig and new subscribers see it right away.
   */
  private final BehaviorSubject<Optional<Config>> config = BehaviorSubject.create();
  private final StringPreferenceType configPreference;

  @SuppressLint("CheckResult")
  public CurrentConfig(final @NonNull Gson gson, final @NonNull StringPreferenceType configPreference) {
    this.configPreference = configPreference;

    // Persist every config change after the initial value loaded from preferences
    config
            .skip(1)
            .filter(ObjectUtils::isNotNull)
            .subscribe(
                    optional -> {
                      // Replaces the stored preference string with the whole Config as JSON.
                      configPreference.set(gson.toJson(optional.get(), Config.class));
                    });

    // Emitted after the saving subscription exists, so skip(1) drops exactly this loaded value
    // instead of writing it straight back.
    config.onNext(Optional.of(gson.fromJson(configPreference.get(), Config.class)));
  }

  @NonNull
  @Override
  public Observable<Config> observable() {
    // Drops empty Optionals and unwraps the rest, so subscribers only ever receive a Config.
    return config.filter(Optional::isPresent).map(Optional::get);
  }

  @Override
  public @NonNull
  Config getConfig() { return this.config.getValue().get(); }

  @Override
  public void refresh(@NonNull Config reConfig) {
    // A pushed value reaches both subscribers and the saving subscription.
    this.config.onNext(Optional.of(reConfig));
  }

  @Override
  public void login(@NonNull Config config) {
    this.config.onNext(Optional.of(config));
  }

  @Override
  public void logout() {
    Timber.d("Logout current config");
    // Removes the stored JSON; nothing is pushed to the subject here.
    configPreference.delete();
  }
}
