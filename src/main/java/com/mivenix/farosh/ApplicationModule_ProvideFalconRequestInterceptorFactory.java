/*
 * Supplies a FaroshRequestInterceptor built from four dependencies: a Context, a Build, a
 * CurrentUserType and an ApiEndpoint. The constructor and create() only store the providers, and
 * nothing is resolved until get(). get() hands the providers to provideInstance, which unwraps
 * each one and passes the values to proxyProvideFalconRequestInterceptor. That method delegates to
 * ApplicationModule.provideFalconRequestInterceptor and rejects a null result. The class keeps no
 * instance, so every get() calls the module method again.
 */
package com.mivenix.farosh;

import android.content.Context;

import com.mivenix.farosh.libs.ApiEndpoint;
import com.mivenix.farosh.libs.Build;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.services.interceptors.FaroshRequestInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideFalconRequestInterceptorFactory implements Factory<FaroshRequestInterceptor> {
  /**
   * Providers are stored instead of values so that each dependency is fetched only when an
   * interceptor is requested. A null provider is not rejected here; it fails later, when get()
   * dereferences it.
   */
  private final Provider<Context> contextProvider;

  private final Provider<Build> buildProvider;

  private final Provider<CurrentUserType> currentUserProvider;

  private final Provider<ApiEndpoint> endpointProvider;

  public ApplicationModule_ProvideFalconRequestInterceptorFactory(
      Provider<Context> contextProvider, Provider<Build> buildProvider,
      Provider<CurrentUserType> currentUserProvider, Provider<ApiEndpoint> endpointProvider) {
    this.contextProvider = contextProvider;
    this.buildProvider = buildProvider;
    this.currentUserProvider = currentUserProvider;
    this.endpointProvider = endpointProvider;
  }

  @Override
  public FaroshRequestInterceptor get() {
    return provideInstance(contextProvider, buildProvider, currentUserProvider, endpointProvider);
  }

  public static FaroshRequestInterceptor provideInstance(Provider<Context> contextProvider,
      Provider<Build> buildProvider, Provider<CurrentUserType> currentUserProvider,
      Provider<ApiEndpoint> endpointProvider) {
    // Java evaluates arguments left to right, so the providers are queried in this order: context,
    // build, current user, endpoint.
    return proxyProvideFalconRequestInterceptor(contextProvider.get(), buildProvider.get(), currentUserProvider.get(), endpointProvider.get());
  }

  public static ApplicationModule_ProvideFalconRequestInterceptorFactory create(
      Provider<Context> contextProvider, Provider<Build> buildProvider,
      Provider<CurrentUserType> currentUserProvider, Provider<ApiEndpoint> endpointProvider) {
    return new ApplicationModule_ProvideFalconRequestInterceptorFactory(contextProvider, buildProvider, currentUserProvider, endpointProvider);
  }

  public static FaroshRequestInterceptor proxyProvideFalconRequestInterceptor(Context context,
      Build build, CurrentUserType currentUser, ApiEndpoint endpoint) {
    // checkNotNull returns the module's value unchanged, or throws NullPointerException with this
    // message if the value is null.
    return Preconditions.checkNotNull(ApplicationModule.provideFalconRequestInterceptor(context, build, currentUser, endpoint), "Cannot return null from a non-@Nullable @Provides method");
  }
}
