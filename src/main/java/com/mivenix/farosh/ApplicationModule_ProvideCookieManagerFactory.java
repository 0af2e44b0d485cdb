/*
 * Supplies a java.net.CookieManager from the static ApplicationModule.provideCookieManager, which
 * takes no inputs, and throws if that returns null.
 */
package com.mivenix.farosh;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.net.CookieManager;

public final class ApplicationModule_ProvideCookieManagerFactory
    implements Factory<CookieManager> {
  /**
   * The factory has no fields, so create reuses one instance; this does not make the CookieManager
   * itself shared, since each get calls the module again.
   */
  private static final ApplicationModule_ProvideCookieManagerFactory INSTANCE =
      new ApplicationModule_ProvideCookieManagerFactory();

  @Override
  public CookieManager get() {
    return provideInstance();
  }

  public static CookieManager provideInstance() {
    return proxyProvideCookieManager();
  }

  public static ApplicationModule_ProvideCookieManagerFactory create() {
    return INSTANCE;
  }

  public static CookieManager proxyProvideCookieManager() {
    return Preconditions.checkNotNull(
        ApplicationModule.provideCookieManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
