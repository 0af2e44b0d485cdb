/*
 * Produces the Build value from the app's PackageInfo and the Application object. get hands both
 * stored providers to provideInstance, which reads PackageInfo first and then Application. It
 * passes them to the static ApplicationModule.provideBuild, and proxyProvideBuild throws if that
 * returns null.
 */
package com.mivenix.farosh;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.mivenix.farosh.libs.Build;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideBuildFactory
    implements Factory<Build> {
  private final Provider<PackageInfo> packageInfoProvider;

  private final Provider<Application> applicationProvider;

  public ApplicationModule_ProvideBuildFactory(
      Provider<PackageInfo> packageInfoProvider,
      Provider<Application> applicationProvider) {
    this.packageInfoProvider = packageInfoProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Build get() {
    return provideInstance(packageInfoProvider, applicationProvider);
  }

  public static Build provideInstance(
      Provider<PackageInfo> packageInfoProvider, Provider<Application> applicationProvider) {
    // Both providers are read on each call; an exception thrown by either one propagates out of
    // get before the module method is reached.
    return proxyProvideBuild(packageInfoProvider.get(), applicationProvider.get());
  }

  public static ApplicationModule_ProvideBuildFactory create(
      Provider<PackageInfo> packageInfoProvider, Provider<Application> applicationProvider) {
    return new ApplicationModule_ProvideBuildFactory(packageInfoProvider, applicationProvider);
  }

  /**
   * Callers that already hold the two values can call this directly and get the same null check.
   */
  public static Build proxyProvideBuild(PackageInfo packageInfo, Application application) {
    return Preconditions.checkNotNull(
        ApplicationModule.provideBuild(packageInfo, application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
