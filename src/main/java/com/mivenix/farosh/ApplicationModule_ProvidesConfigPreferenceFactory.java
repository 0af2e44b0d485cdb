/*
 * Supplies the config StringPreferenceType from SharedPreferences. get() passes the provider to
 * provideInstance, which resolves it and calls proxyProvidesConfigPreference. That method calls
 * ApplicationModule.providesConfigPreference and rejects null. The factory keeps only the
 * provider, so each get() goes back to the module for the preference.
 */
package com.mivenix.farosh;

import android.content.SharedPreferences;

import com.mivenix.farosh.libs.preferences.StringPreferenceType;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidesConfigPreferenceFactory implements Factory<StringPreferenceType> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public ApplicationModule_ProvidesConfigPreferenceFactory(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public StringPreferenceType get() {
    return provideInstance(sharedPreferencesProvider);
  }

  public static StringPreferenceType provideInstance(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    // Resolving the provider here, not in the constructor, delays access to SharedPreferences
    // until a config preference is actually requested.
    return proxyProvidesConfigPreference(sharedPreferencesProvider.get());
  }

  public static ApplicationModule_ProvidesConfigPreferenceFactory create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new ApplicationModule_ProvidesConfigPreferenceFactory(sharedPreferencesProvider);
  }

  public static StringPreferenceType proxyProvidesConfigPreference(
      SharedPreferences sharedPreferences) {
    // If providesConfigPreference returns null, this throws NullPointerException with the message,
    // and no null preference reaches the caller.
    return Preconditions.checkNotNull(ApplicationModule.providesConfigPreference(sharedPreferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
