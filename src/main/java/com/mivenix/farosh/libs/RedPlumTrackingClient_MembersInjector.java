/*
 * Dagger members injector that fills the currentUser and client fields of an existing
 * RedPlumTrackingClient from two providers. injectMembers asks each provider once per call and
 * overwrites whatever the constructor stored. The static helpers write the fields directly, which
 * works only because those fields are package-visible rather than private.
 */
package com.mivenix.farosh.libs;

import com.mivenix.farosh.services.ApiClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RedPlumTrackingClient_MembersInjector
    implements MembersInjector<RedPlumTrackingClient> {
  private final Provider<CurrentUserType> currentUserProvider;

  private final Provider<ApiClient> clientProvider;

  public RedPlumTrackingClient_MembersInjector(
      Provider<CurrentUserType> currentUserProvider,
      Provider<ApiClient> clientProvider) {
    this.currentUserProvider = currentUserProvider;
    this.clientProvider = clientProvider;
  }

  public static MembersInjector<RedPlumTrackingClient> create(
      Provider<CurrentUserType> currentUserProvider,
      Provider<ApiClient> clientProvider) {
    return new RedPlumTrackingClient_MembersInjector(
        currentUserProvider,
        clientProvider);
  }

  @Override
  public void injectMembers(RedPlumTrackingClient instance) {
    injectCurrentUser(instance, currentUserProvider.get());
    injectClient(instance, clientProvider.get());
  }

  public static void injectCurrentUser(RedPlumTrackingClient instance, CurrentUserType currentUser) {
    instance.currentUser = currentUser;
  }

  public static void injectClient(RedPlumTrackingClient instance, ApiClient client) {
    instance.client = client;
  }
}
