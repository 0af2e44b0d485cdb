/*
 * Write-only body shared by two requests. Fields a request does not use stay null unless set.
 */
package com.mivenix.farosh.models;

/**
 * Body of both password requests: setting the first password (password + pwCredential) and
 * changing it (oldPassword + newPassword).
 */
public class Password {
    private String userName;
    private String oldPassword;
    private String newPassword;
    private String password;
    /**
     * Sent together with password when setting the first password. The change request fills
     * oldPassword and newPassword instead.
     */
    private String pwCredential;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPwCredential(String pwCredential) {
        this.pwCredential = pwCredential;
    }
}
