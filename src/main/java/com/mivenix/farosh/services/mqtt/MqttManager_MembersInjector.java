/*
 * Sets MqttManager's package-visible currentUser field, asking the provider for a value on each
 * injectMembers call. The static injectCurrentUser assigns a given value directly, so the field
 * must not become private.
 */
package com.mivenix.farosh.services.mqtt;

import com.mivenix.farosh.libs.CurrentUserType;

import dagger.MembersInjector;

import javax.inject.Provider;

// <editor-fold defaultstate="collapsed" desc="Generated code">
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MqttManager_MembersInjector implements MembersInjector<MqttManager> {
  private final Provider<CurrentUserType> currentUserProvider;

  public MqttManager_MembersInjector(Provider<CurrentUserType> currentUserProvider) {
    this.currentUserProvider = currentUserProvider;
  }

  public static MembersInjector<MqttManager> create(Provider<CurrentUserType> currentUserProvider) {
    return new MqttManager_MembersInjector(currentUserProvider);
  }

  @Override
  public void injectMembers(MqttManager instance) {
    injectCurrentUser(instance, currentUserProvider.get());
  }

  public static void injectCurrentUser(MqttManager instance, CurrentUserType currentUser) {
    instance.currentUser = currentUser;
  }
}
// </editor-fold>
