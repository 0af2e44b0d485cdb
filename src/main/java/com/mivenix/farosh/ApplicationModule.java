/*
 * Builds the application's Dagger object graph. The Application passed in at construction seeds
 * the Context, SharedPreferences, package data and asset bindings, and from these come the
 * preferences, user and config state, a Room database and an HTTP stack. Network calls flow from
 * ApiService through Retrofit into one OkHttpClient, whose interceptors add optional logging,
 * cookies, two request interceptors and a final URL rewrite. Every @Provides method is @Singleton,
 * so each binding is created once per component and then shared; for example, one CookieManager
 * serves both Logout and the cookie jar.
 */
package com.mivenix.farosh;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivenix.farosh.libs.ApiEndpoint;
import com.mivenix.farosh.libs.Build;
import com.mivenix.farosh.libs.CurrentConfig;
import com.mivenix.farosh.libs.CurrentConfigType;
import com.mivenix.farosh.libs.CurrentUser;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.FaroshString;
import com.mivenix.farosh.libs.Logout;
import com.mivenix.farosh.libs.RedPlum;
import com.mivenix.farosh.libs.RedPlumTrackingClient;
import com.mivenix.farosh.libs.preferences.StringPreference;
import com.mivenix.farosh.libs.preferences.StringPreferenceType;
import com.mivenix.farosh.libs.qualifiers.AccessTokenPreference;
import com.mivenix.farosh.libs.qualifiers.ApiRetrofit;
import com.mivenix.farosh.libs.qualifiers.ApplicationContext;
import com.mivenix.farosh.libs.qualifiers.ConfigPreference;
import com.mivenix.farosh.libs.qualifiers.PackageNameString;
import com.mivenix.farosh.libs.qualifiers.RefreshTokenPreference;
import com.mivenix.farosh.libs.qualifiers.UserPreference;
import com.mivenix.farosh.services.ApiClient;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.ApiService;
import com.mivenix.farosh.services.database.FaroshDatabase;
import com.mivenix.farosh.services.interceptors.ApiRequestInterceptor;
import com.mivenix.farosh.services.interceptors.FaroshRequestInterceptor;

import dagger.Provides;

import java.net.CookieManager;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import okhttp3.CookieJar;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

@dagger.Module
public final class ApplicationModule {
  /**
   * This is the module's only state. The four non-static providers (application, context,
   * preferences, assets) read it; the static ones receive everything through parameters.
   */
  private final Application application;

  public ApplicationModule(@NonNull final Application application) {
    this.application = application;
  }

  /**
   * Collects eleven already-built singletons into the Environment that ApplicationComponent
   * exposes, so asking for Environment first creates the Room database object, the API client and
   * the user and config state.
   */
  @Provides @Singleton static Environment provideEnvironment(final @NonNull ApiClientType apiClientType,
                                                             final @NonNull Build build,
                                                             final @NonNull CookieManager cookieManager,
                                                             final @NonNull CurrentConfigType currentConfig,
                                                             final @NonNull CurrentUserType currentUserType,
                                                             final @NonNull Gson gson,
                                                             final @NonNull RedPlum redPlum,
                                                             final @NonNull FaroshString faroshString,
                                                             final @NonNull Logout logout,
                                                             final @NonNull SharedPreferences sharedPreferences,
                                                             final @NonNull FaroshDatabase faroshDatabase) {
    return Environment.builder()
        .apiClient(apiClientType)
        .build(build)
            .cookieManager(cookieManager)
            .currentConfig(currentConfig)
            .currentUser(currentUserType)
            .gson(gson)
            .redPlum(redPlum)
            .faroshString(faroshString)
            .logout(logout)
            .sharedPreferences(sharedPreferences)
            .faroshDatabase(faroshDatabase)
        .build();
  }

  /**
   * Combines the package metadata from providePackageInfo with the application; the OkHttp setup,
   * FaroshRequestInterceptor and Environment all read this one instance.
   */
  @Provides @Singleton
  @NonNull static Build provideBuild(final @NonNull PackageInfo packageInfo, final @NonNull Application application) {
    return new Build(packageInfo, application);
  }

  @Provides
  @Singleton
  Application provideApplication() {
    // Returns the same object as provideApplicationContext, so Application and @ApplicationContext
    // Context are one instance.
    return application;
  }

  @Provides @Singleton static RedPlum provideRedPlum(final @NonNull @ApplicationContext Context context,
                                                     final @NonNull CurrentUserType currentUser,
                                                     final @NonNull ApiClient apiClient) {
    // The tracking client is wrapped in RedPlum, and only the RedPlum wrapper is bound for the
    // rest of the graph.
    final RedPlumTrackingClient client = new RedPlumTrackingClient(context, currentUser, apiClient);
    return new RedPlum(client);
  }

  @Provides @Singleton static PackageInfo providePackageInfo(final @NonNull Application application) {
    try {
      // Flag 0 asks PackageManager for the basic package fields only, with no activities,
      // permissions or signatures.
      return application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
    } catch (final PackageManager.NameNotFoundException exception) {
      // The lookup names this app's own package, so the catch is not expected to run; if it does,
      // the stack trace is printed and graph creation fails with a message-less RuntimeException.
      exception.printStackTrace();
      throw new RuntimeException();
    }
  }

  @Provides @Singleton @PackageNameString static String providePackageName(final
                                                                            @NonNull Application
                                                                                application) {
    return application.getPackageName();
  }

  @Provides @Singleton static Resources provideResources(final
                                                         @NonNull @ApplicationContext Context
                                                             context) {
    return context.getResources();
  }

  @Provides @Singleton SharedPreferences provideSharedPreferences() {
    // This is the app's default preferences file; all four string preferences below keep their
    // values under separate keys in it.
    return PreferenceManager.getDefaultSharedPreferences(application);
  }

  @Provides @Singleton @NonNull @UserPreference static StringPreferenceType provideUserPreference
      (final @NonNull SharedPreferences sharedPreferences) {
    // Stored under key "user". The four preference bindings differ only in qualifier and key, so a
    // wrong qualifier on a consumer reads a different key without any error.
    return new StringPreference(sharedPreferences, "user");
  }

  @Provides @Singleton @NonNull @ConfigPreference static StringPreferenceType
  providesConfigPreference(final @NonNull SharedPreferences sharedPreferences) {
    return new StringPreference(sharedPreferences, "config");
  }

  @Provides @Singleton @NonNull @AccessTokenPreference static StringPreferenceType
  provideAccessTokenPreference(final @NonNull SharedPreferences sharedPreferences) {
    return new StringPreference(sharedPreferences,"access_token");
  }

  @Provides @Singleton @NonNull @RefreshTokenPreference static StringPreferenceType
  provideRefreshTokenPreference(final @NonNull SharedPreferences sharedPreferences) {
    return new StringPreference(sharedPreferences,"refresh_token");
  }

  @Provides @Singleton @ApplicationContext Context provideApplicationContext() {
    return application;
  }

  /**
   * Built from the access-token, refresh-token and user preferences plus Gson. Logout, RedPlum,
   * both request interceptors and Environment all share this one instance.
   */
  @Provides @Singleton static CurrentUserType provideCurrentUser(final
                                                @NonNull @AccessTokenPreference StringPreferenceType
                                                accessTokenPreference, final @NonNull
                                                @RefreshTokenPreference StringPreferenceType
                                                refreshTokenPreference, final @NonNull Gson gson,
                                                                 final @NonNull
                                                                 @UserPreference
                                                                 StringPreferenceType
                                                                 userPreference) {
    return new CurrentUser(accessTokenPreference, refreshTokenPreference, gson, userPreference);
  }

  /**
   * Pairs Gson with the "config" key, following the same pattern as the current user state.
   */
  @Provides @Singleton static CurrentConfigType provideCurrentConfig(final @NonNull Gson gson, final @NonNull @ConfigPreference StringPreferenceType configPreference) {
    return new CurrentConfig(gson, configPreference);
  }

  @Provides @Singleton AssetManager provideAssetManager(){
    return application.getAssets();
  }


  @Provides @Singleton static Gson provideGson() {
    // Default Gson with no custom adapters or naming policy; the same instance serves Retrofit
    // bodies, ApiClient, and the user and config state.
    return new GsonBuilder().create();
  }

  /*
Migracje do rozbudowy bazy danych
 */

  static final Migration MIGRATION_1_2 = new Migration(1, 2) {
    // Upgrades a version 1 database to version 2 by adding the OTG flag and device model columns
    // to both Record and DeviceCache.
    @Override
    public void migrate(final SupportSQLiteDatabase database) {
      Timber.i("MIGRATION_1_2::database="+database);
      // SQLite only adds a NOT NULL column with a non-null default, so existing rows get 0 here;
      // the TEXT columns stay nullable and start as NULL.
      database.execSQL("ALTER TABLE Record  ADD COLUMN isOtg INTEGER NOT NULL DEFAULT 0");
      database.execSQL("ALTER TABLE Record  ADD COLUMN deviceModel TEXT DEFAULT NULL");
      database.execSQL("ALTER TABLE DeviceCache  ADD COLUMN isOtg INTEGER NOT NULL DEFAULT 0");
      database.execSQL("ALTER TABLE DeviceCache  ADD COLUMN deviceModel TEXT DEFAULT NULL");
    }
  };

  static final Migration MIGRATION_2_3 = new Migration(2, 3) {
    // Adds section, read-flag and update-time columns. DeviceCache rows default sectionId to -1,
    // while dialogue records default it to 0.
    @Override
    public void migrate(final SupportSQLiteDatabase database) {
      Timber.i("MIGRATION_2_3::database="+database);
      // After migrate() returns, Room compares the resulting tables with the entity classes, so
      // column types and nullability here must match those entities or opening the database fails.
      database.execSQL("ALTER TABLE tbl_bilingual_dialogue_record ADD COLUMN sectionId INTEGER NOT NULL DEFAULT 0");
      database.execSQL("ALTER TABLE tbl_bilingual_dialogue_record ADD COLUMN isReaded INTEGER NOT NULL DEFAULT 0");
      database.execSQL("ALTER TABLE DeviceCache ADD COLUMN sectionId INTEGER NOT NULL DEFAULT -1");
      database.execSQL("ALTER TABLE DeviceCache ADD COLUMN isReaded INTEGER NOT NULL DEFAULT 0");
      database.execSQL("ALTER TABLE DeviceCache ADD COLUMN updateTime INTEGER NOT NULL DEFAULT 0");
    }
  };
  static final Migration MIGRATION_3_4 = new Migration(3, 4) {
    @Override
    public void migrate(final SupportSQLiteDatabase database) {
      // Version 3 to 4 only adds a nullable file name to DeviceCache, so existing rows keep NULL
      // in it.
      database.execSQL("ALTER TABLE DeviceCache  ADD COLUMN fileName TEXT DEFAULT NULL");
    }
  };

//baza danych
  @Provides @Singleton static FaroshDatabase provideFalconDatabase(final @NonNull
  @ApplicationContext Context context) {


    // The name "app-farosh" picks the on-disk file, and changing it starts an empty database. Room
    // chains migrations by version, so a version 1 file runs 1→2, then 2→3, then 3→4. A stored
    // version with no migration path makes Room throw when the database is opened.
    return Room.databaseBuilder(context, FaroshDatabase.class, "app-farosh")
            .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4)
            .build();
  }

  @Provides @Singleton @NonNull static FaroshString provideFalconString(final @NonNull
                                                                            @PackageNameString String packageName, final @NonNull Resources resources) {
    return new FaroshString(packageName, resources);
  }

  @Provides @Singleton static Logout provideLogout(final @NonNull CookieManager cookieManager,
                                                   final @NonNull CurrentUserType currentUser) {
    // Gets the same CookieManager that backs the OkHttp cookie jar, so it reaches the cookies
    // stored by network calls.
    return new Logout(cookieManager, currentUser);
  }

  @Provides @Singleton static CookieManager provideCookieManager() {
    // The no-argument constructor uses an in-memory cookie store, so cookies last only as long as
    // this process.
    return new CookieManager();
  }

  @Provides @Singleton static CookieJar provideCookieJar(final @NonNull CookieManager cookieManager) {
    // Adapts the java.net CookieManager to OkHttp, so cookies from every response land in that one
    // manager.
    return new JavaNetCookieJar(cookieManager);
  }

  @Provides @Singleton @NonNull static ApiClientType provideApiClientType(final
                                                                           @NonNull ApiService
                                                                               apiService,
                                                                           final @NonNull Gson
                                                                               gson) {
    // Wraps the Retrofit-generated service and binds it to the ApiClientType interface that
    // Environment takes.
    return new ApiClient(apiService, gson);
  }

  @Provides @Singleton @NonNull static ApiService provideApiService(final @NonNull
                                                                    @ApiRetrofit Retrofit
                                                                    retrofit) {
    // Retrofit builds the implementation from ApiService's annotations; it runs through the
    // @ApiRetrofit client, so every call passes through the shared OkHttpClient.
    return retrofit.create(ApiService.class);
  }

  @NonNull private static Retrofit createRetrofit(final @NonNull String baseUrl,
                                          final @NonNull Gson gson,
                                          final @NonNull OkHttpClient client) {
    // Gson encodes and decodes bodies, and the RxJava2 adapter lets service methods return RxJava
    // 2 types. Retrofit throws if the base URL path does not end in a slash.
    return new Retrofit.Builder()
        .client(client)
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build();
  }

  @Provides @Singleton @NonNull static OkHttpClient provideOkHttpClient(@NonNull ApiRequestInterceptor
                                                                apiRequestInterceptor,
                                                            final @NonNull CookieJar cookieJar,
                                                            final @NonNull HttpLoggingInterceptor
                                                                      httpLoggingInterceptor,
                                            final @NonNull FaroshRequestInterceptor
                                                          faroshRequestInterceptor,
                                 final @NonNull Build build){

    // A connection must open within 30 seconds, while reads and writes each allow 5 minutes, which
    // leaves room for slow transfers once connected.
    final OkHttpClient.Builder clientB = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS);

    clientB.writeTimeout(5, TimeUnit.MINUTES);
    clientB.readTimeout(5, TimeUnit.MINUTES);
    // Application interceptors run in the order they are added. In debug builds the logger comes
    // first, so it records each request before the two request interceptors and the URL rewrite
    // change it. The rewrite, added last, receives the request with their changes already applied.
    if (build.isDebug()) {
      clientB.addInterceptor(httpLoggingInterceptor);
    }


// Absolute addresses named in the services go to the machine the endpoint setting names.
return clientB
          .cookieJar(cookieJar)
          .addInterceptor(apiRequestInterceptor)
          .addInterceptor(faroshRequestInterceptor)
          .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
              .url(ApiEndpoint.PRODUCTION.local(chain.request().url())).build()))
            .build();

  }


  @Provides
  @Singleton
  @NonNull
  static HttpLoggingInterceptor provideHttpLoggingInterceptor() {
    HttpLoggingInterceptor httpLoggingInterceptor =
            new HttpLoggingInterceptor();
    // BODY logs request and response lines, headers and bodies in full; provideOkHttpClient adds
    // this logger only when Build reports debug.
    httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    return httpLoggingInterceptor;

  }

  @Provides @Singleton @NonNull static FaroshRequestInterceptor provideFalconRequestInterceptor
      (final @NonNull @ApplicationContext Context context, final @NonNull Build build, final @NonNull CurrentUserType currentUser, final @NonNull ApiEndpoint apiEndpoint) {
    // Takes the endpoint's URL string rather than the enum value itself.
    return new FaroshRequestInterceptor(context, build, currentUser, apiEndpoint.url());
  }

  @Provides @Singleton @NonNull static ApiRequestInterceptor provideApiRequestInterceptor(final @NonNull String clientId,
                                                                                           final @NonNull CurrentUserType currentUser) {
    // The clientId here is the unqualified String from provideClientId.
    return new ApiRequestInterceptor(clientId, currentUser);
  }

  @Provides @Singleton static String provideClientId(final @NonNull ApiEndpoint apiEndpoint) {
    // Only PRODUCTION maps to "production", and any other endpoint yields "staging"; since
    // provideApiEndpoint returns PRODUCTION, the value is "production".
    return apiEndpoint == ApiEndpoint.PRODUCTION ? "production" : "staging";
  }

  @Provides @Singleton @NonNull @ApiRetrofit static Retrofit provideApiRetrofit(final @NonNull ApiEndpoint apiEndpoint,
                                                                                final @NonNull Gson gson, final @NonNull OkHttpClient client) {
    // The base URL comes from the endpoint, and the client is the singleton OkHttpClient, so
    // cookies and interceptors apply to every ApiService call.
    return createRetrofit(apiEndpoint.url(), gson, client);
  }

  @Provides @Singleton static ApiEndpoint provideApiEndpoint() {
    // This one value sets the Retrofit base URL, the client id and the URL string given to
    // FaroshRequestInterceptor.
    return ApiEndpoint.PRODUCTION;
  }
}
