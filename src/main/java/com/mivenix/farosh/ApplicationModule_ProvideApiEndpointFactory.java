/*
 * Supplies the ApiEndpoint binding by calling the static ApplicationModule.provideApiEndpoint,
 * which takes no inputs; get and provideInstance both end in proxyProvideApiEndpoint, which throws
 * if the module returns null.
 */
package com.mivenix.farosh;

import com.mivenix.farosh.libs.ApiEndpoint;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideApiEndpointFactory
    implements Factory<ApiEndpoint> {
  /**
   * One shared instance is enough because the factory holds no state; create always returns it.
   */
  private static final ApplicationModule_ProvideApiEndpointFactory INSTANCE =
      new ApplicationModule_ProvideApiEndpointFactory();

  @Override
  public ApiEndpoint get() {
    return provideInstance();
  }

  public static ApiEndpoint provideInstance() {
    return proxyProvideApiEndpoint();
  }

  public static ApplicationModule_ProvideApiEndpointFactory create() {
    return INSTANCE;
  }

  public static ApiEndpoint proxyProvideApiEndpoint() {
    return Preconditions.checkNotNull(
        ApplicationModule.provideApiEndpoint(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
