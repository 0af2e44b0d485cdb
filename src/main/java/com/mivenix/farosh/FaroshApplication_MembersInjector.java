/*
 * Sets a FaroshApplication's currentConfig, currentUser and cookieManager fields. The fields are
 * set either by injectMembers, which reads the three providers given at creation, or by the static
 * setters, which take already-built values.
 */
package com.mivenix.farosh;

import com.mivenix.farosh.libs.CurrentConfigType;
import com.mivenix.farosh.libs.CurrentUserType;

import dagger.MembersInjector;

import java.net.CookieManager;

import javax.inject.Provider;

// <editor-fold defaultstate="collapsed" desc="Generated code">
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FaroshApplication_MembersInjector implements MembersInjector<FaroshApplication> {
  // The providers are not called until injectMembers runs, so the values set are whatever they
  // return at that time.
  private final Provider<CurrentConfigType> currentConfigProvider;

  private final Provider<CurrentUserType> currentUserProvider;

  private final Provider<CookieManager> cookieManagerProvider;

  public FaroshApplication_MembersInjector(Provider<CurrentConfigType> currentConfigProvider,
      Provider<CurrentUserType> currentUserProvider,
      Provider<CookieManager> cookieManagerProvider) {
    this.currentConfigProvider = currentConfigProvider;
    this.currentUserProvider = currentUserProvider;
    this.cookieManagerProvider = cookieManagerProvider;
  }

  // Only wraps the three providers; nothing is fetched or checked here.
  public static MembersInjector<FaroshApplication> create(
      Provider<CurrentConfigType> currentConfigProvider,
      Provider<CurrentUserType> currentUserProvider,
      Provider<CookieManager> cookieManagerProvider) {
    return new FaroshApplication_MembersInjector(currentConfigProvider, currentUserProvider, cookieManagerProvider);
  }

  // Calls get() on each provider once and sets config, then user, then cookie manager.
  @Override
  public void injectMembers(FaroshApplication instance) {
    injectCurrentConfig(instance, currentConfigProvider.get());
    injectCurrentUser(instance, currentUserProvider.get());
    injectCookieManager(instance, cookieManagerProvider.get());
  }

  // The static setters write the field directly, so the fields in FaroshApplication must stay
  // visible within this package for these assignments to compile.
  public static void injectCurrentConfig(FaroshApplication instance,
      CurrentConfigType currentConfig) {
    instance.currentConfig = currentConfig;
  }

  public static void injectCurrentUser(FaroshApplication instance, CurrentUserType currentUser) {
    instance.currentUser = currentUser;
  }

  public static void injectCookieManager(FaroshApplication instance, CookieManager cookieManager) {
    instance.cookieManager = cookieManager;
  }
}
// </editor-fold>
