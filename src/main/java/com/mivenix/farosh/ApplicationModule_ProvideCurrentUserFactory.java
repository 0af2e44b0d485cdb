/*
 * Builds the CurrentUserType from three StringPreferenceType values and a Gson. get forwards the
 * four stored providers to provideInstance, which reads them in constructor order: access token,
 * refresh token, Gson, user. It then calls the static ApplicationModule.provideCurrentUser through
 * proxyProvideCurrentUser, which throws if the result is null.
 */
package com.mivenix.farosh;

import com.google.gson.Gson;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.preferences.StringPreferenceType;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideCurrentUserFactory
    implements Factory<CurrentUserType> {
  /**
   * Three fields share the type Provider<StringPreferenceType>, so the compiler cannot catch a
   * swap; the meaning of each comes only from its position in the constructor and in create.
   */
  private final Provider<StringPreferenceType> accessTokenPreferenceProvider;

  private final Provider<StringPreferenceType> refreshTokenPreferenceProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<StringPreferenceType> userPreferenceProvider;

  public ApplicationModule_ProvideCurrentUserFactory(
      Provider<StringPreferenceType> accessTokenPreferenceProvider,
      Provider<StringPreferenceType> refreshTokenPreferenceProvider,
      Provider<Gson> gsonProvider,
      Provider<StringPreferenceType> userPreferenceProvider) {
    this.accessTokenPreferenceProvider = accessTokenPreferenceProvider;
    this.refreshTokenPreferenceProvider = refreshTokenPreferenceProvider;
    this.gsonProvider = gsonProvider;
    this.userPreferenceProvider = userPreferenceProvider;
  }

  @Override
  public CurrentUserType get() {
    return provideInstance(accessTokenPreferenceProvider, refreshTokenPreferenceProvider, gsonProvider, userPreferenceProvider);
  }

  public static CurrentUserType provideInstance(
      Provider<StringPreferenceType> accessTokenPreferenceProvider,
      Provider<StringPreferenceType> refreshTokenPreferenceProvider,
      Provider<Gson> gsonProvider,
      Provider<StringPreferenceType> userPreferenceProvider) {
    // Argument order here must match provideCurrentUser's parameters exactly: access token,
    // refresh token, Gson, user. The first two and the last share a type, so a reordering would
    // still compile but pass the wrong preference.
    return proxyProvideCurrentUser(
        accessTokenPreferenceProvider.get(),
        refreshTokenPreferenceProvider.get(),
        gsonProvider.get(),
        userPreferenceProvider.get());
  }

  public static ApplicationModule_ProvideCurrentUserFactory create(
      Provider<StringPreferenceType> accessTokenPreferenceProvider,
      Provider<StringPreferenceType> refreshTokenPreferenceProvider,
      Provider<Gson> gsonProvider,
      Provider<StringPreferenceType> userPreferenceProvider) {
    // create passes its arguments straight through in the same order, so the same positional rule
    // applies to it as to the constructor.
    return new ApplicationModule_ProvideCurrentUserFactory(accessTokenPreferenceProvider, refreshTokenPreferenceProvider, gsonProvider, userPreferenceProvider);
  }

  public static CurrentUserType proxyProvideCurrentUser(
      StringPreferenceType accessTokenPreference,
      StringPreferenceType refreshTokenPreference,
      Gson gson,
      StringPreferenceType userPreference) {
    return Preconditions.checkNotNull(
        ApplicationModule.provideCurrentUser(accessTokenPreference, refreshTokenPreference, gson, userPreference),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
