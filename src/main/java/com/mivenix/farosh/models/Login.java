/*
 * Write-only request body. Callers set userName plus either smsCode or password; client and remem
 * have no setters, so every login sends their field defaults.
 */
package com.mivenix.farosh.models;

/**
 * Login body, by SMS code or by password. Like ForgotPassword, client defaults to "MOBILE" and
 * remem to true, so the reply carries the remember-me credential the login view models read.
 */
public class Login {
    private String userName;
    private String smsCode;
    private String password;
    private String client = "MOBILE";
    private boolean remem = true;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
