/*
 * Exposes the AssetManager held by an ApplicationModule instance. The static-module factories here
 * call static methods, but this one stores the module itself and calls its instance method
 * provideAssetManager, so it cannot be a shared singleton.
 */
package com.mivenix.farosh;

import android.content.res.AssetManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideAssetManagerFactory
    implements Factory<AssetManager> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideAssetManagerFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public AssetManager get() {
    return provideInstance(module);
  }

  public static AssetManager provideInstance(ApplicationModule module) {
    return proxyProvideAssetManager(module);
  }

  public static ApplicationModule_ProvideAssetManagerFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideAssetManagerFactory(module);
  }

  /**
   * The module argument must be non-null, or the call fails before the null check on the result is
   * reached.
   */
  public static AssetManager proxyProvideAssetManager(ApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.provideAssetManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
