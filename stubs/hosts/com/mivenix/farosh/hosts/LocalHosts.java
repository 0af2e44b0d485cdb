package com.mivenix.farosh.hosts;

import com.mivenix.farosh.libs.ApiEndpoint;

import java.io.IOException;

/**
 * Starts the backend stand-in for a test or the start program and points the app's setting (the
 * API endpoint, read when the app builds its graph) at it. Call before the application starts.
 */
public final class LocalHosts {
    private LocalHosts() {
    }

    /** A backend with the start and account endpoints, on this machine; the app is pointed at it. */
    public static Backend startBackend() throws IOException {
        Backend backend = new Backend(new Store());
        StartRoutes.install(backend);
        AccountRoutes.install(backend);
        RecordRoutes.install(backend);
        OtgRoutes.install(backend);
        System.setProperty(ApiEndpoint.PROPERTY, backend.url());
        return backend;
    }
}
