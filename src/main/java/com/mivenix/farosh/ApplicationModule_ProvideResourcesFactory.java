/*
 * Supplies Resources obtained from a Context. get() unwraps the context provider through
 * provideInstance and hands the Context to proxyProvideResources. That method calls
 * ApplicationModule.provideResources and rejects a null result. This factory is one source for the
 * Resources provider that the FaroshString factory requires.
 */
package com.mivenix.farosh;

import android.content.Context;
import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideResourcesFactory implements Factory<Resources> {
  private final Provider<Context> contextProvider;

  public ApplicationModule_ProvideResourcesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Resources get() {
    return provideInstance(contextProvider);
  }

  public static Resources provideInstance(Provider<Context> contextProvider) {
    return proxyProvideResources(contextProvider.get());
  }

  public static ApplicationModule_ProvideResourcesFactory create(
      Provider<Context> contextProvider) {
    return new ApplicationModule_ProvideResourcesFactory(contextProvider);
  }

  public static Resources proxyProvideResources(Context context) {
    // checkNotNull returns the Resources unchanged, or throws NullPointerException with the
    // message if they are null.
    return Preconditions.checkNotNull(ApplicationModule.provideResources(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
