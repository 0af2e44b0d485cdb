/*
 * Derives the client id string from the ApiEndpoint by passing one value of the stored endpoint
 * provider to the static ApplicationModule.provideClientId.
 */
package com.mivenix.farosh;

import com.mivenix.farosh.libs.ApiEndpoint;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideClientIdFactory
    implements Factory<String> {
  private final Provider<ApiEndpoint> apiEndpointProvider;

  public ApplicationModule_ProvideClientIdFactory(Provider<ApiEndpoint> apiEndpointProvider) {
    this.apiEndpointProvider = apiEndpointProvider;
  }

  @Override
  public String get() {
    return provideInstance(apiEndpointProvider);
  }

  public static String provideInstance(Provider<ApiEndpoint> apiEndpointProvider) {
    return proxyProvideClientId(apiEndpointProvider.get());
  }

  /**
   * Each create call builds a new factory around the given provider; nothing is shared between
   * those factories.
   */
  public static ApplicationModule_ProvideClientIdFactory create(Provider<ApiEndpoint> apiEndpointProvider) {
    return new ApplicationModule_ProvideClientIdFactory(apiEndpointProvider);
  }

  /**
   * Throws NullPointerException with the given message if the module returns null, so consumers of
   * this String never receive null from here.
   */
  public static String proxyProvideClientId(ApiEndpoint apiEndpoint) {
    return Preconditions.checkNotNull(
        ApplicationModule.provideClientId(apiEndpoint),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
