package com.mivenix.farosh.models;

/**
 * Collects the fields of a password-reset request through setters only; client starts as MOBILE
 * and remem as true, so those two need no setter call unless another value is wanted.
 */
public class ForgotPassword {
    private String userName;
    private String code;
    private String client = "MOBILE";
    private boolean remem = true;
    private String newPassword;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setRemem(boolean remem) {
        this.remem = remem;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
