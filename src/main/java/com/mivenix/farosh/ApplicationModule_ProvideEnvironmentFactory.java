/*
 * Gathers eleven services into one Environment: the API client, build info, cookie manager, config
 * and user holders, Gson, shared preferences, the Farosh database and the other listed inputs. The
 * factory stores one Provider for each. get passes them all to provideInstance, which resolves
 * every provider once, in constructor order, and hands the values to the static
 * ApplicationModule.provideEnvironment. proxyProvideEnvironment wraps that call and throws
 * NullPointerException if the module returns null. create and the constructor take the same eleven
 * providers in the same order.
 */
package com.mivenix.farosh;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.mivenix.farosh.libs.Build;
import com.mivenix.farosh.libs.CurrentConfigType;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.FaroshString;
import com.mivenix.farosh.libs.Logout;
import com.mivenix.farosh.libs.RedPlum;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.database.FaroshDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.net.CookieManager;

import javax.inject.Provider;

public final class ApplicationModule_ProvideEnvironmentFactory
        implements Factory<Environment> {
    /**
     * Eleven provider fields follow, one per Environment input; none is read at construction, only
     * inside get.
     */
    private final Provider<ApiClientType> apiClientProvider;

    private final Provider<Build> buildProvider;
    private final Provider<CookieManager> cookieManagerProvider;

    private final Provider<CurrentConfigType> currentConfigProvider;

    private final Provider<CurrentUserType> currentUserProvider;

    private final Provider<Gson> gsonProvider;

    private final Provider<RedPlum> redPlumProvider;

    private final Provider<FaroshString> faroshStringProvider;

    private final Provider<Logout> logoutProvider;

    private final Provider<SharedPreferences> sharedPreferencesProvider;

    private final Provider<FaroshDatabase> faroshDatabaseProvider;

    /**
     * The constructor only stores references and does no null checks; a null provider fails later,
     * when get calls it.
     */
    public ApplicationModule_ProvideEnvironmentFactory(
            Provider<ApiClientType> apiClientProvider,
            Provider<Build> buildProvider,
            Provider<CookieManager> cookieManagerProvider,
            Provider<CurrentConfigType> currentConfigProvider,
            Provider<CurrentUserType> currentUserProvider,
            Provider<Gson> gsonProvider,
            Provider<RedPlum> redPlumProvider,
            Provider<FaroshString> faroshStringProvider,
            Provider<Logout> logoutProvider,
            Provider<SharedPreferences> sharedPreferencesProvider,
            Provider<FaroshDatabase> faroshDatabaseProvider) {
        this.apiClientProvider = apiClientProvider;
        this.buildProvider = buildProvider;
        this.cookieManagerProvider = cookieManagerProvider;
        this.currentConfigProvider = currentConfigProvider;
        this.currentUserProvider = currentUserProvider;
        this.gsonProvider = gsonProvider;
        this.redPlumProvider = redPlumProvider;
        this.faroshStringProvider = faroshStringProvider;
        this.logoutProvider = logoutProvider;
        this.sharedPreferencesProvider = sharedPreferencesProvider;
        this.faroshDatabaseProvider = faroshDatabaseProvider;
    }

    @Override
    public Environment get() {
        // Every get resolves all eleven providers again, so building an Environment can trigger
        // creation of any of those dependencies whose providers are not scoped.
        return provideInstance(apiClientProvider, buildProvider, cookieManagerProvider, currentConfigProvider, currentUserProvider, gsonProvider, redPlumProvider, faroshStringProvider, logoutProvider, sharedPreferencesProvider, faroshDatabaseProvider);
    }

    public static Environment provideInstance(
            Provider<ApiClientType> apiClientProvider,
            Provider<Build> buildProvider,
            Provider<CookieManager> cookieManagerProvider,
            Provider<CurrentConfigType> currentConfigProvider,
            Provider<CurrentUserType> currentUserProvider,
            Provider<Gson> gsonProvider,
            Provider<RedPlum> redPlumProvider,
            Provider<FaroshString> faroshStringProvider,
            Provider<Logout> logoutProvider,
            Provider<SharedPreferences> sharedPreferencesProvider,
            Provider<FaroshDatabase> faroshDatabaseProvider) {
        // Values are read in the same order as the module method's parameters; an exception from
        // any provider stops the sequence, and nothing is passed on.
        return proxyProvideEnvironment(
                apiClientProvider.get(),
                buildProvider.get(),
                cookieManagerProvider.get(),
                currentConfigProvider.get(),
                currentUserProvider.get(),
                gsonProvider.get(),
                redPlumProvider.get(),
                faroshStringProvider.get(),
                logoutProvider.get(),
                sharedPreferencesProvider.get(),
                faroshDatabaseProvider.get()
        );
    }

    /**
     * The parameter here is spelled logOutProvider, but it fills the same ninth positional slot as
     * logoutProvider in the constructor.
     */
    public static ApplicationModule_ProvideEnvironmentFactory create(
            Provider<ApiClientType> apiClientProvider,
            Provider<Build> buildProvider,
            Provider<CookieManager> cookieManagerProvider,
            Provider<CurrentConfigType> currentConfigProvider,
            Provider<CurrentUserType> currentUserProvider,
            Provider<Gson> gsonProvider,
            Provider<RedPlum> redPlumProvider,
            Provider<FaroshString> faroshStringProvider,
            Provider<Logout> logOutProvider,
            Provider<SharedPreferences> sharedPreferencesProvider,
            Provider<FaroshDatabase> faroshDatabaseProvider) {
        // Returns a new factory on each call; there is no shared instance, because the factory
        // keeps its inputs in provider fields.
        return new ApplicationModule_ProvideEnvironmentFactory(
                apiClientProvider,
                buildProvider,
                cookieManagerProvider,
                currentConfigProvider,
                currentUserProvider,
                gsonProvider,
                redPlumProvider,
                faroshStringProvider,
                logOutProvider,
                sharedPreferencesProvider,
                faroshDatabaseProvider
        );
    }

    /**
     * Static path for callers that already hold all eleven values; the FaroshDatabase argument,
     * falconDatabase, goes last to provideEnvironment.
     */
    public static Environment proxyProvideEnvironment(
            ApiClientType apiClient,
            Build build,
            CookieManager cookieManager,
            CurrentConfigType currentConfig,
            CurrentUserType currentUser,
            Gson gson,
            RedPlum redPlum,
            FaroshString faroshString,
            Logout logOut,
            SharedPreferences sharedPreferences,
            FaroshDatabase falconDatabase) {
        // A null Environment from the module becomes a NullPointerException here, with this
        // message, rather than a later failure in the code that uses it.
        return Preconditions.checkNotNull(
                ApplicationModule.provideEnvironment(
                        apiClient,
                        build,
                        cookieManager,
                        currentConfig,
                        currentUser,
                        gson,
                        redPlum,
                        faroshString,
                        logOut,
                        sharedPreferences,
                        falconDatabase
                ),
                "Cannot return null from a non-@Nullable @Provides method"
        );
    }
}
