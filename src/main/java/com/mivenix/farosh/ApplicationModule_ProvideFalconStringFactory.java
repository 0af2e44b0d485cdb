/*
 * Supplies a FaroshString from a package-name String and a Resources object. get() passes both
 * providers to provideInstance, which unwraps them and calls proxyProvideFalconString. That method
 * delegates to ApplicationModule.provideFalconString and refuses a null result. Each get() builds
 * the value afresh, because the factory holds only the two providers.
 */
package com.mivenix.farosh;

import android.content.res.Resources;

import com.mivenix.farosh.libs.FaroshString;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideFalconStringFactory implements Factory<FaroshString> {
  private final Provider<String> packageNameProvider;

  private final Provider<Resources> resourcesProvider;

  public ApplicationModule_ProvideFalconStringFactory(Provider<String> packageNameProvider,
      Provider<Resources> resourcesProvider) {
    this.packageNameProvider = packageNameProvider;
    this.resourcesProvider = resourcesProvider;
  }

  @Override
  public FaroshString get() {
    return provideInstance(packageNameProvider, resourcesProvider);
  }

  public static FaroshString provideInstance(Provider<String> packageNameProvider,
      Provider<Resources> resourcesProvider) {
    // The package name is fetched before the Resources, following Java's left-to-right argument
    // order.
    return proxyProvideFalconString(packageNameProvider.get(), resourcesProvider.get());
  }

  public static ApplicationModule_ProvideFalconStringFactory create(
      Provider<String> packageNameProvider, Provider<Resources> resourcesProvider) {
    return new ApplicationModule_ProvideFalconStringFactory(packageNameProvider, resourcesProvider);
  }

  public static FaroshString proxyProvideFalconString(String packageName, Resources resources) {
    // A null return from the module method becomes a NullPointerException carrying this message.
    return Preconditions.checkNotNull(ApplicationModule.provideFalconString(packageName, resources), "Cannot return null from a non-@Nullable @Provides method");
  }
}
