/*
 * Wraps a java.net.CookieManager as the OkHttp CookieJar. get reads the stored CookieManager
 * provider once per call and passes the result to the static ApplicationModule.provideCookieJar.
 * The returned jar is null-checked in proxyProvideCookieJar.
 */
package com.mivenix.farosh;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.net.CookieManager;

import javax.inject.Provider;

import okhttp3.CookieJar;

public final class ApplicationModule_ProvideCookieJarFactory
    implements Factory<CookieJar> {
  private final Provider<CookieManager> cookieManagerProvider;

  public ApplicationModule_ProvideCookieJarFactory(Provider<CookieManager> cookieManagerProvider) {
    this.cookieManagerProvider = cookieManagerProvider;
  }

  @Override
  public CookieJar get() {
    return provideInstance(cookieManagerProvider);
  }

  public static CookieJar provideInstance(Provider<CookieManager> cookieManagerProvider) {
    // Whether separate jars share cookies depends on whether the CookieManager provider returns
    // the same object each time.
    return proxyProvideCookieJar(cookieManagerProvider.get());
  }

  public static ApplicationModule_ProvideCookieJarFactory create(Provider<CookieManager> cookieManagerProvider) {
    return new ApplicationModule_ProvideCookieJarFactory(cookieManagerProvider);
  }

  public static CookieJar proxyProvideCookieJar(CookieManager cookieManager) {
    return Preconditions.checkNotNull(
        ApplicationModule.provideCookieJar(cookieManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
