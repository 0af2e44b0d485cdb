/*
 * Builds the CurrentConfigType from a Gson and the config StringPreferenceType. get passes the
 * stored providers to provideInstance, which reads Gson first and then the preference. Both go to
 * the static ApplicationModule.provideCurrentConfig, and proxyProvideCurrentConfig rejects a null
 * result.
 */
package com.mivenix.farosh;

import com.google.gson.Gson;
import com.mivenix.farosh.libs.CurrentConfigType;
import com.mivenix.farosh.libs.preferences.StringPreferenceType;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideCurrentConfigFactory
    implements Factory<CurrentConfigType> {
  private final Provider<Gson> gsonProvider;

  /**
   * Which stored preference this reads is decided by the binding wired into this constructor, not
   * by this class.
   */
  private final Provider<StringPreferenceType> configPreferenceProvider;

  public ApplicationModule_ProvideCurrentConfigFactory(
      Provider<Gson> gsonProvider,
      Provider<StringPreferenceType> configPreferenceProvider) {
    this.gsonProvider = gsonProvider;
    this.configPreferenceProvider = configPreferenceProvider;
  }

  @Override
  public CurrentConfigType get() {
    return provideInstance(gsonProvider, configPreferenceProvider);
  }

  public static CurrentConfigType provideInstance(
      Provider<Gson> gsonProvider,
      Provider<StringPreferenceType> configPreferenceProvider) {
    return proxyProvideCurrentConfig(
        gsonProvider.get(), configPreferenceProvider.get());
  }

  public static ApplicationModule_ProvideCurrentConfigFactory create(
      Provider<Gson> gsonProvider,
      Provider<StringPreferenceType> configPreferenceProvider) {
    return new ApplicationModule_ProvideCurrentConfigFactory(gsonProvider, configPreferenceProvider);
  }

  /**
   * Static path for callers that already have a Gson and a preference, with the same null check.
   */
  public static CurrentConfigType proxyProvideCurrentConfig(
      Gson gson, StringPreferenceType configPreference) {
    return Preconditions.checkNotNull(
        ApplicationModule.provideCurrentConfig(gson, configPreference),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
