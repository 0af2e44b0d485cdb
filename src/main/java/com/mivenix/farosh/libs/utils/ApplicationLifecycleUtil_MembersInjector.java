/*
 * Fills five fields of an already built ApplicationLifecycleUtil from Dagger providers. create or
 * the constructor stores one provider per dependency; injectMembers then calls get on each
 * provider and hands the value to a static inject method that assigns the field directly, so those
 * fields can't be private. The static methods can also set a single field without any provider.
 */
package com.mivenix.farosh.libs.utils;

import com.mivenix.farosh.libs.CurrentConfigType;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.Logout;
import com.mivenix.farosh.libs.RedPlum;
import com.mivenix.farosh.services.ApiClientType;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ApplicationLifecycleUtil_MembersInjector implements MembersInjector<ApplicationLifecycleUtil> {
  private final Provider<RedPlum> redPlumProvider;

  private final Provider<ApiClientType> clientProvider;

  private final Provider<CurrentConfigType> configProvider;

  private final Provider<CurrentUserType> currentUserProvider;

  private final Provider<Logout> logoutProvider;

  /**
   * Providers are only stored here; nothing is fetched until injectMembers runs.
   */
  public ApplicationLifecycleUtil_MembersInjector(Provider<RedPlum> redPlumProvider,
      Provider<ApiClientType> clientProvider, Provider<CurrentConfigType> configProvider,
      Provider<CurrentUserType> currentUserProvider, Provider<Logout> logoutProvider) {
    this.redPlumProvider = redPlumProvider;
    this.clientProvider = clientProvider;
    this.configProvider = configProvider;
    this.currentUserProvider = currentUserProvider;
    this.logoutProvider = logoutProvider;
  }

  public static MembersInjector<ApplicationLifecycleUtil> create(
      Provider<RedPlum> redPlumProvider,
      Provider<ApiClientType> clientProvider,
      Provider<CurrentConfigType> configProvider,
      Provider<CurrentUserType> currentUserProvider,
      Provider<Logout> logoutProvider) {
    return new ApplicationLifecycleUtil_MembersInjector(
        redPlumProvider,
        clientProvider,
        configProvider,
        currentUserProvider,
        logoutProvider);
  }

  @Override
  public void injectMembers(ApplicationLifecycleUtil instance) {
    // Fields are set in a fixed order, RedPlum first and logout last; each call pulls from the
    // providers again, so whether repeated injection yields the same objects depends on how each
    // provider is scoped.
    injectRedPlum(instance, redPlumProvider.get());
    injectClient(instance, clientProvider.get());
    injectConfig(instance, configProvider.get());
    injectCurrentUser(instance, currentUserProvider.get());
    injectLogout(instance, logoutProvider.get());
  }

  /**
   * No null check: whatever value is passed, including null, replaces the field.
   */
  public static void injectRedPlum(ApplicationLifecycleUtil instance, RedPlum redPlum) {
    instance.redPlum = redPlum;
  }

  public static void injectClient(ApplicationLifecycleUtil instance, ApiClientType client) {
    instance.client = client;
  }

  public static void injectConfig(ApplicationLifecycleUtil instance, CurrentConfigType config) {
    instance.config = config;
  }

  public static void injectCurrentUser(ApplicationLifecycleUtil instance,
      CurrentUserType currentUser) {
    instance.currentUser = currentUser;
  }

  public static void injectLogout(ApplicationLifecycleUtil instance, Logout logout) {
    instance.logout = logout;
  }
}
