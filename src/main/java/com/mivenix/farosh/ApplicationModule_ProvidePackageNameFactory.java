/*
 * Supplies a String, the package name, taken from the Application. get() unwraps the application
 * provider and passes the Application to proxyProvidePackageName. That method delegates to
 * ApplicationModule.providePackageName and refuses null. The factory's type is a plain
 * Factory<String>, and the name can feed the package-name provider of the FaroshString factory.
 */
package com.mivenix.farosh;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidePackageNameFactory implements Factory<String> {
  private final Provider<Application> applicationProvider;

  public ApplicationModule_ProvidePackageNameFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public String get() {
    return provideInstance(applicationProvider);
  }

  public static String provideInstance(Provider<Application> applicationProvider) {
    return proxyProvidePackageName(applicationProvider.get());
  }

  public static ApplicationModule_ProvidePackageNameFactory create(
      Provider<Application> applicationProvider) {
    return new ApplicationModule_ProvidePackageNameFactory(applicationProvider);
  }

  public static String proxyProvidePackageName(Application application) {
    // A null name from the module method becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(ApplicationModule.providePackageName(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
