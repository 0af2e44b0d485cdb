/*
 * Request body holding one activation code. The private constructor leaves create as the only way
 * to build one from outside the class.
 */
package com.mivenix.farosh.models;

public class BindBody {
    public String activationCode;

    private BindBody(String activationCode) {
        this.activationCode = activationCode;
    }

    public static BindBody create(String activationCode) {
        return new BindBody(activationCode);
    }
}
