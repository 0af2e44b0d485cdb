/*
 * Supplies a RedPlum assembled from a Context, a CurrentUserType and an ApiClient. The constructor
 * and create() store the providers. get() passes them to provideInstance, which resolves all three
 * and calls proxyProvideRedPlum. That method delegates to ApplicationModule.provideRedPlum and
 * throws if the result is null. Because only providers are held, an ApiClient is obtained each
 * time a RedPlum is requested, never when the factory is built.
 */
package com.mivenix.farosh;

import android.content.Context;

import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.RedPlum;
import com.mivenix.farosh.services.ApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideRedPlumFactory implements Factory<RedPlum> {
  private final Provider<Context> contextProvider;

  private final Provider<CurrentUserType> currentUserProvider;

  private final Provider<ApiClient> clientProvider;

  public ApplicationModule_ProvideRedPlumFactory(Provider<Context> contextProvider,
      Provider<CurrentUserType> currentUserProvider, Provider<ApiClient> clientProvider) {
    this.contextProvider = contextProvider;
    this.currentUserProvider = currentUserProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public RedPlum get() {
    return provideInstance(contextProvider, currentUserProvider, clientProvider);
  }

  public static RedPlum provideInstance(Provider<Context> contextProvider,
      Provider<CurrentUserType> currentUserProvider, Provider<ApiClient> clientProvider) {
    // The providers are queried in argument order: context, current user, then API client.
    return proxyProvideRedPlum(contextProvider.get(), currentUserProvider.get(), clientProvider.get());
  }

  public static ApplicationModule_ProvideRedPlumFactory create(
      Provider<Context> contextProvider, Provider<CurrentUserType> currentUserProvider,
      Provider<ApiClient> clientProvider) {
    return new ApplicationModule_ProvideRedPlumFactory(contextProvider, currentUserProvider, clientProvider);
  }

  public static RedPlum proxyProvideRedPlum(Context context, CurrentUserType currentUser,
      ApiClient client) {
    // checkNotNull passes a non-null RedPlum through unchanged; a null one raises
    // NullPointerException with this message.
    return Preconditions.checkNotNull(ApplicationModule.provideRedPlum(context, currentUser, client), "Cannot return null from a non-@Nullable @Provides method");
  }
}
