/*
 * Dagger factory for the access-token string preference. get() takes the current SharedPreferences
 * from its provider, passes it to ApplicationModule.provideAccessTokenPreference and rejects a
 * null result. The factory holds only the provider and caches nothing, so each get() call runs the
 * module method again; single-instance reuse depends on whatever wraps this factory.
 */
package com.mivenix.farosh;

import android.content.SharedPreferences;

import com.mivenix.farosh.libs.preferences.StringPreferenceType;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideAccessTokenPreferenceFactory implements Factory<StringPreferenceType> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public ApplicationModule_ProvideAccessTokenPreferenceFactory(Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public StringPreferenceType get() {
    return provideInstance(sharedPreferencesProvider);
  }

  public static StringPreferenceType provideInstance(Provider<SharedPreferences> sharedPreferencesProvider) {
    // The provider is read on every call, so no preferences instance is held between calls.
    return proxyProvideAccessTokenPreference(sharedPreferencesProvider.get());
  }

  public static ApplicationModule_ProvideAccessTokenPreferenceFactory create(Provider<SharedPreferences> sharedPreferencesProvider) {
    return new ApplicationModule_ProvideAccessTokenPreferenceFactory(sharedPreferencesProvider);
  }

  public static StringPreferenceType proxyProvideAccessTokenPreference(SharedPreferences sharedPreferences) {
    // A null from the module method becomes a NullPointerException carrying this message, so it
    // never reaches consumers.
    return Preconditions.checkNotNull(ApplicationModule.provideAccessTokenPreference(sharedPreferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
