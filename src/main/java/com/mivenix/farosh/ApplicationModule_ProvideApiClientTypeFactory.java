/*
 * Dagger factory for the ApiClientType binding. get() pulls an ApiService and a Gson from its two
 * providers and passes them to ApplicationModule.provideApiClientType. Nothing is cached here, so
 * each get() builds a new client unless an outer scoping provider wraps the factory.
 */
package com.mivenix.farosh;

import com.google.gson.Gson;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.ApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideApiClientTypeFactory implements Factory<ApiClientType> {
  private final Provider<ApiService> apiServiceProvider;
  private final Provider<Gson> gsonProvider;

  public ApplicationModule_ProvideApiClientTypeFactory(Provider<ApiService> apiServiceProvider, Provider<Gson> gsonProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public ApiClientType get() {
    return provideInstance(apiServiceProvider, gsonProvider);
  }

  public static ApiClientType provideInstance(Provider<ApiService> apiServiceProvider, Provider<Gson> gsonProvider) {
    // The ApiService provider is read before the Gson provider; if either throws, no client is
    // built.
    return proxyProvideApiClientType(apiServiceProvider.get(), gsonProvider.get());
  }

  public static ApplicationModule_ProvideApiClientTypeFactory create(Provider<ApiService> apiServiceProvider, Provider<Gson> gsonProvider) {
    return new ApplicationModule_ProvideApiClientTypeFactory(apiServiceProvider, gsonProvider);
  }

  public static ApiClientType proxyProvideApiClientType(ApiService apiService, Gson gson) {
    // A null from the module method becomes a NullPointerException carrying this message instead
    // of reaching consumers.
    return Preconditions.checkNotNull(ApplicationModule.provideApiClientType(apiService, gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
