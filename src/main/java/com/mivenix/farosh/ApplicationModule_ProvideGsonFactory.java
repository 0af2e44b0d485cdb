/*
 * Supplies a Gson instance that has no dependencies. get(), provideInstance and proxyProvideGson
 * forward straight to ApplicationModule.provideGson, with a null check at the end.
 */
package com.mivenix.farosh;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideGsonFactory implements Factory<Gson> {
  /**
   * The factory has no fields, so one shared instance serves every caller, and create() returns
   * it.
   */
  private static final ApplicationModule_ProvideGsonFactory INSTANCE = new ApplicationModule_ProvideGsonFactory();

  @Override
  public Gson get() {
    return provideInstance();
  }

  public static Gson provideInstance() {
    return proxyProvideGson();
  }

  public static ApplicationModule_ProvideGsonFactory create() {
    return INSTANCE;
  }

  public static Gson proxyProvideGson() {
    return Preconditions.checkNotNull(ApplicationModule.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
