/*
 * Supplies an HttpLoggingInterceptor that needs no inputs. Every path ends in
 * ApplicationModule.provideHttpLoggingInterceptor, whose result is null-checked. Each call yields
 * whatever the module method returns at that moment.
 */
package com.mivenix.farosh;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

public final class ApplicationModule_ProvideHttpLoggingInterceptorFactory implements Factory<HttpLoggingInterceptor> {
  /**
   * The factory is stateless, so create() always returns this single shared instance instead of
   * allocating a new one.
   */
  private static final ApplicationModule_ProvideHttpLoggingInterceptorFactory INSTANCE = new ApplicationModule_ProvideHttpLoggingInterceptorFactory();

  @Override
  public HttpLoggingInterceptor get() {
    return provideInstance();
  }

  public static HttpLoggingInterceptor provideInstance() {
    return proxyProvideHttpLoggingInterceptor();
  }

  public static ApplicationModule_ProvideHttpLoggingInterceptorFactory create() {
    return INSTANCE;
  }

  public static HttpLoggingInterceptor proxyProvideHttpLoggingInterceptor() {
    return Preconditions.checkNotNull(ApplicationModule.provideHttpLoggingInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
