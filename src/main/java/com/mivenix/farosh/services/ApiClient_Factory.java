/*
 * Supplies ApiClient instances for dependency injection. Each get() asks both Providers for an
 * ApiService and a Gson and passes them to the ApiClient constructor, so every call builds a new
 * client.
 */
package com.mivenix.farosh.services;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiClient_Factory implements Factory<ApiClient> {
  private final Provider<ApiService> serviceProvider;

  private final Provider<Gson> gsonProvider;

  public ApiClient_Factory(Provider<ApiService> serviceProvider, Provider<Gson> gsonProvider) {

    this.serviceProvider = serviceProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public ApiClient get() {
    return provideInstance(serviceProvider, gsonProvider);
  }

  public static ApiClient provideInstance(Provider<ApiService> serviceProvider, Provider<Gson> gsonProvider) {
    return new ApiClient(serviceProvider.get(), gsonProvider.get());
  }

  public static ApiClient_Factory create(Provider<ApiService> serviceProvider, Provider<Gson> gsonProvider) {
    return new ApiClient_Factory(serviceProvider, gsonProvider);
  }

  // Builds a client directly from instances already in hand, skipping the Provider lookups.
  public static ApiClient newApiClient(ApiService service, Gson gson) {
    return new ApiClient(service, gson);
  }
}
