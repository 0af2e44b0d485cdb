/*
 * Supplies the user StringPreferenceType from SharedPreferences. get() resolves the
 * SharedPreferences provider via provideInstance and passes the value to
 * proxyProvideUserPreference. That method delegates to ApplicationModule.provideUserPreference and
 * throws on a null result. Its input type matches the refresh-token and config factories, so the
 * module method called, not the input, decides which preference is returned.
 */
package com.mivenix.farosh;

import android.content.SharedPreferences;

import com.mivenix.farosh.libs.preferences.StringPreferenceType;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideUserPreferenceFactory implements Factory<StringPreferenceType> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public ApplicationModule_ProvideUserPreferenceFactory(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public StringPreferenceType get() {
    return provideInstance(sharedPreferencesProvider);
  }

  public static StringPreferenceType provideInstance(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    // The SharedPreferences provider is queried on each get(), and a fresh module call follows.
    return proxyProvideUserPreference(sharedPreferencesProvider.get());
  }

  public static ApplicationModule_ProvideUserPreferenceFactory create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new ApplicationModule_ProvideUserPreferenceFactory(sharedPreferencesProvider);
  }

  public static StringPreferenceType proxyProvideUserPreference(
      SharedPreferences sharedPreferences) {
    // A null from provideUserPreference is reported as a NullPointerException with this message.
    return Preconditions.checkNotNull(ApplicationModule.provideUserPreference(sharedPreferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
