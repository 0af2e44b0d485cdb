/*
 * Write-only body. type stays 0 unless setType is called, and 0 is none of the listed types.
 */
package com.mivenix.farosh.models;

/**
 * Body of the verification code request; type 1 login, 2 forgot password, 3 sign-up.
 */
public class VerificationCode {
    private String userName;
    private int type;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setType(int type) {
        this.type = type;
    }
}
