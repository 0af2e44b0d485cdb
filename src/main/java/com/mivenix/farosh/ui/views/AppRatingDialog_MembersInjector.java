/*
 * Dagger members injector that sets AppRatingDialog.redPlum from a provider.
 */
package com.mivenix.farosh.ui.views;

import com.mivenix.farosh.libs.RedPlum;

import dagger.MembersInjector;

import javax.inject.Provider;

// <editor-fold defaultstate="collapsed" desc="Generated code">
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppRatingDialog_MembersInjector implements MembersInjector<AppRatingDialog> {
  private final Provider<RedPlum> redPlumProvider;

  public AppRatingDialog_MembersInjector(Provider<RedPlum> redPlumProvider) {
    this.redPlumProvider = redPlumProvider;
  }

  public static MembersInjector<AppRatingDialog> create(Provider<RedPlum> redPlumProvider) {
    return new AppRatingDialog_MembersInjector(redPlumProvider);
  }

  @Override
  public void injectMembers(AppRatingDialog instance) {
    // get() is called on each injection; the provider's binding decides whether that returns a
    // shared instance.
    injectRedPlum(instance, redPlumProvider.get());
  }

  // Static so a component can inject an instance it already holds without going through the
  // provider.
  public static void injectRedPlum(AppRatingDialog instance, RedPlum redPlum) {
    instance.redPlum = redPlum;
  }
}
// </editor-fold>
