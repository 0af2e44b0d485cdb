/*
 * Assembles the Retrofit instance from an ApiEndpoint, a Gson and an OkHttpClient. The three
 * providers are stored at construction and resolved in that order by provideInstance on each get.
 * Their values go to the static ApplicationModule.provideApiRetrofit, and proxyProvideApiRetrofit
 * then rejects a null result.
 */
package com.mivenix.farosh;

import com.google.gson.Gson;
import com.mivenix.farosh.libs.ApiEndpoint;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class ApplicationModule_ProvideApiRetrofitFactory
    implements Factory<Retrofit> {
  private final Provider<ApiEndpoint> apiEndpointProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public ApplicationModule_ProvideApiRetrofitFactory(
      Provider<ApiEndpoint> apiEndpointProvider,
      Provider<Gson> gsonProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.apiEndpointProvider = apiEndpointProvider;
    this.gsonProvider = gsonProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    return provideInstance(apiEndpointProvider, gsonProvider, okHttpClientProvider);
  }

  public static Retrofit provideInstance(
      Provider<ApiEndpoint> apiEndpointProvider,
      Provider<Gson> gsonProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    // Nothing is cached here: each get resolves all three providers and calls the module again,
    // unless the caller wraps this factory in a scoping provider.
    return proxyProvideApiRetrofit(
        apiEndpointProvider.get(), gsonProvider.get(), okHttpClientProvider.get());
  }

  public static ApplicationModule_ProvideApiRetrofitFactory create(
      Provider<ApiEndpoint> apiEndpointProvider,
      Provider<Gson> gsonProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new ApplicationModule_ProvideApiRetrofitFactory(
        apiEndpointProvider, gsonProvider, okHttpClientProvider);
  }

  /**
   * Static entry point for callers that already hold the three values; it skips the providers but
   * keeps the same null check.
   */
  public static Retrofit proxyProvideApiRetrofit(
      ApiEndpoint apiEndpoint, Gson gson, OkHttpClient okHttpClient) {
    return Preconditions.checkNotNull(
        ApplicationModule.provideApiRetrofit(apiEndpoint, gson, okHttpClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
