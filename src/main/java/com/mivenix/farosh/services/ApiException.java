/*
 * Carries a server ErrorEnvelope as an unchecked exception, readable back through errorEnvelope().
 */
package com.mivenix.farosh.services;

import androidx.annotation.NonNull;

import com.mivenix.farosh.services.apiresponses.ErrorEnvelope;

public final class ApiException extends RuntimeException {
    private final ErrorEnvelope errorEnvelope;

    /**
     * No message is passed to RuntimeException, so getMessage() returns null.
     */
    public ApiException(final @NonNull ErrorEnvelope errorEnvelope) {
        this.errorEnvelope = errorEnvelope;
    }

    @NonNull
    public ErrorEnvelope errorEnvelope() {
        return this.errorEnvelope;
    }
}
