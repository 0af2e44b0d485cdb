/*
 * Turns the Retrofit instance into the ApiService interface. It passes one value from the stored
 * Retrofit provider to the static ApplicationModule.provideApiService and null-checks the result.
 */
package com.mivenix.farosh;

import com.mivenix.farosh.services.ApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ApplicationModule_ProvideApiServiceFactory
    implements Factory<ApiService> {
  private final Provider<Retrofit> retrofitProvider;

  public ApplicationModule_ProvideApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApiService get() {
    return provideInstance(retrofitProvider);
  }

  public static ApiService provideInstance(Provider<Retrofit> retrofitProvider) {
    // The Retrofit provider is read on every get, so ApiService creation follows whatever scope
    // that provider has.
    return proxyProvideApiService(retrofitProvider.get());
  }

  public static ApplicationModule_ProvideApiServiceFactory create(Provider<Retrofit> retrofitProvider) {
    return new ApplicationModule_ProvideApiServiceFactory(retrofitProvider);
  }

  /**
   * Throws NullPointerException if the module yields null.
   */
  public static ApiService proxyProvideApiService(Retrofit retrofit) {
    return Preconditions.checkNotNull(
        ApplicationModule.provideApiService(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
