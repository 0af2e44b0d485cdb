/*
 * Builds and holds the app-wide object graph: initialize wires about thirty providers, each fed
 * the providers it depends on, and the public methods pull finished objects out of that graph.
 * Nearly every provider is wrapped in DoubleCheck, so each object is created on its first get()
 * and the same instance is returned from then on. That makes one CurrentUserType, CookieManager,
 * Gson and so on shared by the Environment and by every object passed to an inject method. The
 * Builder must be given an ApplicationModule before build(), because the preferences, context and
 * application providers read from it.
 */
package com.mivenix.farosh;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;

import com.google.gson.Gson;
import com.mivenix.farosh.libs.ApiEndpoint;
import com.mivenix.farosh.libs.Build;
import com.mivenix.farosh.libs.CurrentConfigType;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.FaroshString;
import com.mivenix.farosh.libs.Logout;
import com.mivenix.farosh.libs.RedPlum;
import com.mivenix.farosh.libs.preferences.StringPreferenceType;
import com.mivenix.farosh.libs.utils.ApplicationLifecycleUtil;
import com.mivenix.farosh.libs.utils.ApplicationLifecycleUtil_MembersInjector;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.ApiClient_Factory;
import com.mivenix.farosh.services.ApiService;
import com.mivenix.farosh.services.database.FaroshDatabase;
import com.mivenix.farosh.services.interceptors.ApiRequestInterceptor;
import com.mivenix.farosh.services.interceptors.FaroshRequestInterceptor;
import com.mivenix.farosh.services.mqtt.MqttManager;
import com.mivenix.farosh.services.mqtt.MqttManager_MembersInjector;
import com.mivenix.farosh.ui.views.AppRatingDialog;
import com.mivenix.farosh.ui.views.AppRatingDialog_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.net.CookieManager;

import javax.inject.Provider;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

// <editor-fold defaultstate="collapsed" desc="Generated code">
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerApplicationComponent implements ApplicationComponent {
  // Each provider field is assigned exactly once, in initialize, and only read after that;
  // creating a provider does not create its object, which waits for the first get().
  private Provider<ApiEndpoint> provideApiEndpointProvider;

  private Provider<Gson> provideGsonProvider;

  private Provider<String> provideClientIdProvider;

  private Provider<SharedPreferences> provideSharedPreferencesProvider;

  private Provider<StringPreferenceType> provideAccessTokenPreferenceProvider;

  private Provider<StringPreferenceType> provideRefreshTokenPreferenceProvider;

  private Provider<StringPreferenceType> provideUserPreferenceProvider;

  private Provider<CurrentUserType> provideCurrentUserProvider;

  private Provider<ApiRequestInterceptor> provideApiRequestInterceptorProvider;

  private Provider<CookieManager> provideCookieManagerProvider;

  private Provider<CookieJar> provideCookieJarProvider;

  private Provider<HttpLoggingInterceptor> provideHttpLoggingInterceptorProvider;

  private Provider<Context> provideApplicationContextProvider;

  private Provider<Application> provideApplicationProvider;

  private Provider<PackageInfo> providePackageInfoProvider;

  private Provider<Build> provideBuildProvider;

  private Provider<FaroshRequestInterceptor> provideFalconRequestInterceptorProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<Retrofit> provideApiRetrofitProvider;

  private Provider<ApiService> provideApiServiceProvider;

  private Provider<ApiClientType> provideApiClientTypeProvider;

  private Provider<StringPreferenceType> providesConfigPreferenceProvider;

  private Provider<CurrentConfigType> provideCurrentConfigProvider;

  // Unlike the other fields, this is a bare factory with no DoubleCheck wrapper, so this component
  // does not cache the ApiClient it hands out.
  private ApiClient_Factory apiClientProvider;

  private Provider<RedPlum> provideRedPlumProvider;

  private Provider<String> providePackageNameProvider;

  private Provider<Resources> provideResourcesProvider;

  private Provider<FaroshString> provideFalconStringProvider;

  private Provider<Logout> provideLogoutProvider;

  private Provider<FaroshDatabase> provideFalconDatabaseProvider;

  private Provider<Environment> provideEnvironmentProvider;

  // Reached only through Builder.build, which has already rejected a missing ApplicationModule, so
  // initialize can read builder.applicationModule without a null check.
  private DaggerApplicationComponent(Builder builder) {

    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  // Assignment order matters: each create call reads the provider fields passed to it at that
  // moment, so a provider must be assigned before any later line uses it, or the factory would be
  // given null. For example, provideCurrentUserProvider must come after the two token preferences,
  // the user preference and Gson.
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.provideApiEndpointProvider = DoubleCheck.provider(ApplicationModule_ProvideApiEndpointFactory
        .create());
    this.provideGsonProvider = DoubleCheck.provider(ApplicationModule_ProvideGsonFactory.create());
    // The client id is derived from the API endpoint provider, so both share the single cached
    // ApiEndpoint.
    this.provideClientIdProvider = DoubleCheck.provider(ApplicationModule_ProvideClientIdFactory.create(provideApiEndpointProvider));
    // The shared preferences, application context and application providers are the only ones
    // built straight from the ApplicationModule; the rest of the graph reaches the module only
    // through them.
    this.provideSharedPreferencesProvider = DoubleCheck.provider(ApplicationModule_ProvideSharedPreferencesFactory.create(builder.applicationModule));
    this.provideAccessTokenPreferenceProvider = DoubleCheck.provider(ApplicationModule_ProvideAccessTokenPreferenceFactory.create(provideSharedPreferencesProvider));
    this.provideRefreshTokenPreferenceProvider = DoubleCheck.provider(ApplicationModule_ProvideRefreshTokenPreferenceFactory.create(provideSharedPreferencesProvider));
    this.provideUserPreferenceProvider = DoubleCheck.provider(ApplicationModule_ProvideUserPreferenceFactory.create(provideSharedPreferencesProvider));
    // The current user reads the access token, refresh token and user preferences, all backed by
    // the one cached SharedPreferences, and Gson, so every consumer sees the same user state.
    this.provideCurrentUserProvider = DoubleCheck.provider(ApplicationModule_ProvideCurrentUserFactory.create(provideAccessTokenPreferenceProvider, provideRefreshTokenPreferenceProvider, provideGsonProvider, provideUserPreferenceProvider));
    this.provideApiRequestInterceptorProvider = DoubleCheck.provider(ApplicationModule_ProvideApiRequestInterceptorFactory.create(provideClientIdProvider, provideCurrentUserProvider));
    this.provideCookieManagerProvider = DoubleCheck.provider(ApplicationModule_ProvideCookieManagerFactory.create());
    this.provideCookieJarProvider = DoubleCheck.provider(ApplicationModule_ProvideCookieJarFactory.create(provideCookieManagerProvider));
    this.provideHttpLoggingInterceptorProvider = DoubleCheck.provider(ApplicationModule_ProvideHttpLoggingInterceptorFactory.create());
    this.provideApplicationContextProvider = DoubleCheck.provider(ApplicationModule_ProvideApplicationContextFactory.create(builder.applicationModule));
    this.provideApplicationProvider = DoubleCheck.provider(ApplicationModule_ProvideApplicationFactory.create(builder.applicationModule));
    this.providePackageInfoProvider = DoubleCheck.provider(ApplicationModule_ProvidePackageInfoFactory.create(provideApplicationProvider));
    this.provideBuildProvider = DoubleCheck.provider(ApplicationModule_ProvideBuildFactory.create(providePackageInfoProvider, provideApplicationProvider));
    this.provideFalconRequestInterceptorProvider = DoubleCheck.provider(ApplicationModule_ProvideFalconRequestInterceptorFactory.create(provideApplicationContextProvider, provideBuildProvider, provideCurrentUserProvider, provideApiEndpointProvider));
    // The HTTP client combines both request interceptors, the cookie jar built on the shared
    // CookieManager, the logging interceptor and Build, so cookies set through it land in the same
    // CookieManager that Logout and FaroshApplication receive.
    this.provideOkHttpClientProvider = DoubleCheck.provider(ApplicationModule_ProvideOkHttpClientFactory.create(provideApiRequestInterceptorProvider, provideCookieJarProvider, provideHttpLoggingInterceptorProvider, provideFalconRequestInterceptorProvider, provideBuildProvider));
    this.provideApiRetrofitProvider = DoubleCheck.provider(ApplicationModule_ProvideApiRetrofitFactory.create(provideApiEndpointProvider, provideGsonProvider, provideOkHttpClientProvider));
    this.provideApiServiceProvider = DoubleCheck.provider(ApplicationModule_ProvideApiServiceFactory.create(provideApiRetrofitProvider));
    this.provideApiClientTypeProvider = DoubleCheck.provider(ApplicationModule_ProvideApiClientTypeFactory.create(provideApiServiceProvider, provideGsonProvider));
    this.providesConfigPreferenceProvider = DoubleCheck.provider(ApplicationModule_ProvidesConfigPreferenceFactory.create(provideSharedPreferencesProvider));
    this.provideCurrentConfigProvider = DoubleCheck.provider(ApplicationModule_ProvideCurrentConfigFactory.create(provideGsonProvider, providesConfigPreferenceProvider));
    // This ApiClient is built from the same cached ApiService and Gson as
    // provideApiClientTypeProvider, but it is a separate, uncached path used only by RedPlum.
    this.apiClientProvider = ApiClient_Factory.create(provideApiServiceProvider, provideGsonProvider);
    this.provideRedPlumProvider = DoubleCheck.provider(ApplicationModule_ProvideRedPlumFactory.create(provideApplicationContextProvider, provideCurrentUserProvider, apiClientProvider));
    this.providePackageNameProvider = DoubleCheck.provider(ApplicationModule_ProvidePackageNameFactory.create(provideApplicationProvider));
    this.provideResourcesProvider = DoubleCheck.provider(ApplicationModule_ProvideResourcesFactory.create(provideApplicationContextProvider));
    this.provideFalconStringProvider = DoubleCheck.provider(ApplicationModule_ProvideFalconStringFactory.create(providePackageNameProvider, provideResourcesProvider));
    this.provideLogoutProvider = DoubleCheck.provider(ApplicationModule_ProvideLogoutFactory.create(provideCookieManagerProvider, provideCurrentUserProvider));
    this.provideFalconDatabaseProvider = DoubleCheck.provider(ApplicationModule_ProvideFalconDatabaseFactory.create(provideApplicationContextProvider));
    // Assigned last because its factory takes eleven of the providers above; on the first
    // environment() call, DoubleCheck builds the Environment once and every later call returns
    // that instance.
    this.provideEnvironmentProvider = DoubleCheck.provider(ApplicationModule_ProvideEnvironmentFactory.create(provideApiClientTypeProvider, provideBuildProvider, provideCookieManagerProvider, provideCurrentConfigProvider, provideCurrentUserProvider, provideGsonProvider, provideRedPlumProvider, provideFalconStringProvider, provideLogoutProvider, provideSharedPreferencesProvider, provideFalconDatabaseProvider));
  }

  @Override
  public Environment environment() {
    return provideEnvironmentProvider.get();
  }

  // Each inject overload forwards to a private helper that sets the target's fields; the parameter
  // is not returned to the caller.
  @Override
  public void inject(FaroshApplication __) {
    injectFaroshApplication(__);
  }

  @Override
  public void inject(ApplicationLifecycleUtil __) {
    injectApplicationLifecycleUtil(__);
  }

  @Override
  public void inject(AppRatingDialog __) {
    injectAppRatingDialog(__);
  }

  @Override
  public void inject(MqttManager __) {
    injectMqttManager(__);
  }

  // Sets config, user and cookie manager on the application from the cached providers, so these
  // are the same instances the Environment and ApplicationLifecycleUtil receive.
  private FaroshApplication injectFaroshApplication(FaroshApplication instance) {
    FaroshApplication_MembersInjector.injectCurrentConfig(instance, provideCurrentConfigProvider.get());
    FaroshApplication_MembersInjector.injectCurrentUser(instance, provideCurrentUserProvider.get());
    FaroshApplication_MembersInjector.injectCookieManager(instance, provideCookieManagerProvider.get());
    return instance;
  }

  // Gives the lifecycle helper five collaborators; config, current user and logout are the same
  // cached instances that FaroshApplication and the Environment hold.
  private ApplicationLifecycleUtil injectApplicationLifecycleUtil(
      ApplicationLifecycleUtil instance) {
    ApplicationLifecycleUtil_MembersInjector.injectRedPlum(instance, provideRedPlumProvider.get());
    ApplicationLifecycleUtil_MembersInjector.injectClient(instance, provideApiClientTypeProvider.get());
    ApplicationLifecycleUtil_MembersInjector.injectConfig(instance, provideCurrentConfigProvider.get());
    ApplicationLifecycleUtil_MembersInjector.injectCurrentUser(instance, provideCurrentUserProvider.get());
    ApplicationLifecycleUtil_MembersInjector.injectLogout(instance, provideLogoutProvider.get());
    return instance;
  }

  // Only RedPlum is set, and it is the same cached RedPlum that ApplicationLifecycleUtil and the
  // Environment receive.
  private AppRatingDialog injectAppRatingDialog(AppRatingDialog instance) {
    AppRatingDialog_MembersInjector.injectRedPlum(instance, provideRedPlumProvider.get());
    return instance;
  }

  // The MQTT manager gets only the shared current user, so user changes made elsewhere in the app
  // are seen here.
  private MqttManager injectMqttManager(MqttManager instance) {
    MqttManager_MembersInjector.injectCurrentUser(instance, provideCurrentUserProvider.get());
    return instance;
  }

  // Collects the one required module; there is no other way to create the component.
  public static final class Builder {
    private ApplicationModule applicationModule;

    private Builder() {
    }

    /**
     * Fails with IllegalStateException naming ApplicationModule if it was never set; a Builder can
     * be built more than once, each call making a new component with its own cached objects.
     */
    public ApplicationComponent build() {
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerApplicationComponent(this);
    }

    /**
     * Preconditions.checkNotNull throws at once on null, so a missing module is caught here rather
     * than later in build().
     */
    public Builder applicationModule(ApplicationModule applicationModule) {
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }
  }
}
// </editor-fold>
