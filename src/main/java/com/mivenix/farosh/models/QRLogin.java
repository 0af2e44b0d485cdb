/*
 * Collects a token, a remember token and a uuid through setters only; there are no getters, and
 * any field left unset stays null.
 */
package com.mivenix.farosh.models;

public class QRLogin {
    private String token;
    private String rmemToken;
    private String uuid;


    public void setToken(String token) {
        this.token = token;
    }

    public void setRmemToken(String rmemToken) {
        this.rmemToken = rmemToken;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
