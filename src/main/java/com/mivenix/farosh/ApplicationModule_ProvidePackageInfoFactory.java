/*
 * Supplies a PackageInfo derived from the Application. get() resolves the application provider
 * through provideInstance and passes the Application to proxyProvidePackageInfo. That method calls
 * ApplicationModule.providePackageInfo and rejects a null result. Nothing is cached, so each get()
 * asks the module again.
 */
package com.mivenix.farosh;

import android.app.Application;
import android.content.pm.PackageInfo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidePackageInfoFactory implements Factory<PackageInfo> {
  private final Provider<Application> applicationProvider;

  public ApplicationModule_ProvidePackageInfoFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public PackageInfo get() {
    return provideInstance(applicationProvider);
  }

  public static PackageInfo provideInstance(Provider<Application> applicationProvider) {
    return proxyProvidePackageInfo(applicationProvider.get());
  }

  public static ApplicationModule_ProvidePackageInfoFactory create(
      Provider<Application> applicationProvider) {
    return new ApplicationModule_ProvidePackageInfoFactory(applicationProvider);
  }

  public static PackageInfo proxyProvidePackageInfo(Application application) {
    // A null PackageInfo from the module method is turned into a NullPointerException with this
    // message, not returned to the caller.
    return Preconditions.checkNotNull(ApplicationModule.providePackageInfo(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
