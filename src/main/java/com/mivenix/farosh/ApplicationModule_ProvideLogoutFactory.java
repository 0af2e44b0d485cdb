/*
 * Supplies a Logout built from a CookieManager and a CurrentUserType. create() and the constructor
 * only keep the two providers. get() unwraps them through provideInstance and passes the values to
 * proxyProvideLogout, which calls ApplicationModule.provideLogout and throws if that returns null.
 * No Logout is cached here, so repeated get() calls invoke the module method each time.
 */
package com.mivenix.farosh;

import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.Logout;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.net.CookieManager;

import javax.inject.Provider;

public final class ApplicationModule_ProvideLogoutFactory implements Factory<Logout> {
  private final Provider<CookieManager> cookieManagerProvider;

  private final Provider<CurrentUserType> currentUserProvider;

  public ApplicationModule_ProvideLogoutFactory(Provider<CookieManager> cookieManagerProvider,
      Provider<CurrentUserType> currentUserProvider) {
    this.cookieManagerProvider = cookieManagerProvider;
    this.currentUserProvider = currentUserProvider;
  }

  @Override
  public Logout get() {
    return provideInstance(cookieManagerProvider, currentUserProvider);
  }

  public static Logout provideInstance(Provider<CookieManager> cookieManagerProvider,
      Provider<CurrentUserType> currentUserProvider) {
    // The cookie manager provider is queried before the current-user provider, following the
    // argument order.
    return proxyProvideLogout(cookieManagerProvider.get(), currentUserProvider.get());
  }

  public static ApplicationModule_ProvideLogoutFactory create(
      Provider<CookieManager> cookieManagerProvider, Provider<CurrentUserType> currentUserProvider) {
    return new ApplicationModule_ProvideLogoutFactory(cookieManagerProvider, currentUserProvider);
  }

  public static Logout proxyProvideLogout(CookieManager cookieManager, CurrentUserType currentUser) {
    // checkNotNull turns a null from provideLogout into a NullPointerException carrying this
    // message.
    return Preconditions.checkNotNull(ApplicationModule.provideLogout(cookieManager, currentUser), "Cannot return null from a non-@Nullable @Provides method");
  }
}
