/*
 * Supplies the FaroshDatabase for a given Android Context. get reads one Context from the stored
 * provider and passes it to the static ApplicationModule.provideFalconDatabase, whose result is
 * null-checked in proxyProvideFalconDatabase.
 */
package com.mivenix.farosh;

import android.content.Context;

import com.mivenix.farosh.services.database.FaroshDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideFalconDatabaseFactory
        implements Factory<FaroshDatabase> {
    private final Provider<Context> contextProvider;

    public ApplicationModule_ProvideFalconDatabaseFactory(
            final Provider<Context> contextPrivider) {
        this.contextProvider = contextPrivider;
    }

    @Override
    public FaroshDatabase get() {
        return provideInstance(contextProvider);
    }

    public static FaroshDatabase provideInstance(
            Provider<Context> contextProvider) {
        // Each get reads the Context provider and calls the module again, so whether one database
        // object is shared depends on the module method or on scoping applied outside this
        // factory.
        return proxyProvideFalconDatabase(
                contextProvider.get()
        );
    }

    public static ApplicationModule_ProvideFalconDatabaseFactory create(
            Provider<Context> contextProvider
    ) {
        return new ApplicationModule_ProvideFalconDatabaseFactory(
                contextProvider
        );
    }

    /**
     * Throws NullPointerException if the module returns null.
     */
    public static FaroshDatabase proxyProvideFalconDatabase(Context context) {
        return Preconditions.checkNotNull(
                ApplicationModule.provideFalconDatabase(
                        context
                ),
                "Cannot return null from a non-@Nullable @Provides method"
        );
    }
}
