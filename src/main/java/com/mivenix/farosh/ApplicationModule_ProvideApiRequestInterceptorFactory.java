/*
 * Builds an ApiRequestInterceptor from a client id string and the current user. get passes the two
 * stored providers to provideInstance, which takes one value from each, client id first and then
 * current user. Those values go to the static ApplicationModule.provideApiRequestInterceptor
 * through proxyProvideApiRequestInterceptor.
 */
package com.mivenix.farosh;

import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.services.interceptors.ApiRequestInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideApiRequestInterceptorFactory
    implements Factory<ApiRequestInterceptor> {
  private final Provider<String> clientIdProvider;

  private final Provider<CurrentUserType> currentUserProvider;

  public ApplicationModule_ProvideApiRequestInterceptorFactory(
      Provider<String> clientIdProvider, Provider<CurrentUserType> currentUserProvider) {
    this.clientIdProvider = clientIdProvider;
    this.currentUserProvider = currentUserProvider;
  }

  @Override
  public ApiRequestInterceptor get() {
    return provideInstance(clientIdProvider, currentUserProvider);
  }

  public static ApiRequestInterceptor provideInstance(
      Provider<String> clientIdProvider, Provider<CurrentUserType> currentUserProvider) {
    // Both providers are asked again on each call, so whether the interceptor sees a fresh or a
    // shared user object depends on how those providers are scoped.
    return proxyProvideApiRequestInterceptor(
        clientIdProvider.get(), currentUserProvider.get());
  }

  public static ApplicationModule_ProvideApiRequestInterceptorFactory create(
      Provider<String> clientIdProvider, Provider<CurrentUserType> currentUserProvider) {
    return new ApplicationModule_ProvideApiRequestInterceptorFactory(clientIdProvider, currentUserProvider);
  }

  public static ApiRequestInterceptor proxyProvideApiRequestInterceptor(
      String clientId, CurrentUserType currentUser) {
    // A null result from the module becomes a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        ApplicationModule.provideApiRequestInterceptor(clientId, currentUser),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
