/*
 * Immutable pair of code and message, fixed by the constructor.
 */
package com.mivenix.farosh.services.apiresponses;

/**
 * Error code and message of a failed request; the code "network error" marks a request that did
 * not reach the server.
 */
public class ErrorEnvelope {
    private String code;
    private String message;

    public ErrorEnvelope(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The text shown to the user.
     */
    public String errorMessage() {
        // Returns the message unchanged, so it gives the same text as getMessage, including null.
        return message;
    }
}
