/*
 * Write-only sign-up body carrying userName, password and the verifyCode the user received.
 */
package com.mivenix.farosh.models;

/**
 * Sign-up body.
 */
public class Signup {
    private String userName;
    private String password;
    private String verifyCode;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
