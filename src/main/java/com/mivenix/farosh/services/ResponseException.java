/*
 * Unchecked exception that carries a Retrofit Response so callers can inspect the failed reply; no
 * message is set, so getMessage returns null.
 */
package com.mivenix.farosh.services;

import androidx.annotation.NonNull;

import retrofit2.Response;

public class ResponseException extends RuntimeException {
    private final Response response;

    public ResponseException(@NonNull final Response response) {
        this.response = response;
    }

    public @NonNull Response response() {
        return this.response;
    }
}
