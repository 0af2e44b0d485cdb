/*
 * Supplies the StringPreferenceType for the refresh token, built from SharedPreferences. get()
 * resolves the SharedPreferences provider and passes the value to
 * proxyProvideRefreshTokenPreference. That method calls
 * ApplicationModule.provideRefreshTokenPreference and refuses null. The user and config preference
 * factories in this document have the same shape but call different module methods, so each
 * factory is tied to one preference.
 */
package com.mivenix.farosh;

import android.content.SharedPreferences;

import com.mivenix.farosh.libs.preferences.StringPreferenceType;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideRefreshTokenPreferenceFactory implements Factory<StringPreferenceType> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public ApplicationModule_ProvideRefreshTokenPreferenceFactory(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public StringPreferenceType get() {
    return provideInstance(sharedPreferencesProvider);
  }

  public static StringPreferenceType provideInstance(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    // SharedPreferences is fetched on every get(); this factory keeps no preference object between
    // calls.
    return proxyProvideRefreshTokenPreference(sharedPreferencesProvider.get());
  }

  public static ApplicationModule_ProvideRefreshTokenPreferenceFactory create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new ApplicationModule_ProvideRefreshTokenPreferenceFactory(sharedPreferencesProvider);
  }

  public static StringPreferenceType proxyProvideRefreshTokenPreference(
      SharedPreferences sharedPreferences) {
    // A null preference from the module method raises NullPointerException with this message.
    return Preconditions.checkNotNull(ApplicationModule.provideRefreshTokenPreference(sharedPreferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
