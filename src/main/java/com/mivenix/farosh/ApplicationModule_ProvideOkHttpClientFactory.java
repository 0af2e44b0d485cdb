/*
 * Supplies the OkHttpClient by combining five dependencies: an ApiRequestInterceptor, a CookieJar,
 * an HttpLoggingInterceptor, a FaroshRequestInterceptor and a Build. The constructor and create()
 * only record the providers. get() forwards them to provideInstance, which resolves all five and
 * passes the values to proxyProvideOkHttpClient. That method delegates to
 * ApplicationModule.provideOkHttpClient and refuses a null client. Building the client therefore
 * triggers construction of each dependency through its own provider. The factories in this
 * document for the Farosh interceptor and the logging interceptor implement Factory, and a Factory
 * is a Provider, so they fit these parameter types.
 */
package com.mivenix.farosh;

import com.mivenix.farosh.libs.Build;
import com.mivenix.farosh.services.interceptors.ApiRequestInterceptor;
import com.mivenix.farosh.services.interceptors.FaroshRequestInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class ApplicationModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  /**
   * All five providers are kept unresolved until get(), so creating this factory never constructs
   * the interceptors, the cookie jar or the build object.
   */
  private final Provider<ApiRequestInterceptor> apiRequestInterceptorProvider;

  private final Provider<CookieJar> cookieJarProvider;

  private final Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider;

  private final Provider<FaroshRequestInterceptor> faroshRequestInterceptorProvider;

  private final Provider<Build> buildProvider;

  public ApplicationModule_ProvideOkHttpClientFactory(
      Provider<ApiRequestInterceptor> apiRequestInterceptorProvider,
      Provider<CookieJar> cookieJarProvider,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider,
      Provider<FaroshRequestInterceptor> faroshRequestInterceptorProvider,
      Provider<Build> buildProvider) {
    this.apiRequestInterceptorProvider = apiRequestInterceptorProvider;
    this.cookieJarProvider = cookieJarProvider;
    this.httpLoggingInterceptorProvider = httpLoggingInterceptorProvider;
    this.faroshRequestInterceptorProvider = faroshRequestInterceptorProvider;
    this.buildProvider = buildProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideInstance(apiRequestInterceptorProvider, cookieJarProvider, httpLoggingInterceptorProvider, faroshRequestInterceptorProvider, buildProvider);
  }

  public static OkHttpClient provideInstance(
      Provider<ApiRequestInterceptor> apiRequestInterceptorProvider,
      Provider<CookieJar> cookieJarProvider,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider,
      Provider<FaroshRequestInterceptor> faroshRequestInterceptorProvider,
      Provider<Build> buildProvider) {
    // Every get() resolves all five providers in parameter order, and each provider decides
    // whether it returns a shared or a new object. This factory keeps none of them.
    return proxyProvideOkHttpClient(apiRequestInterceptorProvider.get(), cookieJarProvider.get(), httpLoggingInterceptorProvider.get(), faroshRequestInterceptorProvider.get(), buildProvider.get());
  }

  public static ApplicationModule_ProvideOkHttpClientFactory create(
      Provider<ApiRequestInterceptor> apiRequestInterceptorProvider,
      Provider<CookieJar> cookieJarProvider,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider,
      Provider<FaroshRequestInterceptor> faroshRequestInterceptorProvider,
      Provider<Build> buildProvider) {
    // The arguments must stay in constructor order: each position has a distinct Provider type,
    // and the compiler rejects a swap between different types.
    return new ApplicationModule_ProvideOkHttpClientFactory(apiRequestInterceptorProvider, cookieJarProvider, httpLoggingInterceptorProvider, faroshRequestInterceptorProvider, buildProvider);
  }

  public static OkHttpClient proxyProvideOkHttpClient(
      ApiRequestInterceptor apiRequestInterceptor, CookieJar cookieJar,
      HttpLoggingInterceptor httpLoggingInterceptor,
      FaroshRequestInterceptor faroshRequestInterceptor, Build build) {
    // If ApplicationModule.provideOkHttpClient returns null, this throws NullPointerException with
    // the message, so callers never receive a null client.
    return Preconditions.checkNotNull(ApplicationModule.provideOkHttpClient(apiRequestInterceptor, cookieJar, httpLoggingInterceptor, faroshRequestInterceptor, build), "Cannot return null from a non-@Nullable @Provides method");
  }
}
