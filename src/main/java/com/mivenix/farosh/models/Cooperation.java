/*
 * Collaborator entry with a public no-argument constructor. userId is read-only, while role,
 * mobile and nickname can be changed after creation.
 */
package com.mivenix.farosh.models;

/**
 * A collaborator on a record; roleId 1 may view, 2 may edit, 3 manages, 4 is an invited mobile
 * number without an account.
 */
public class Cooperation {
    private long userId;
    /**
     * Compare with the numbers in the class comment; RecordDetail.MANAGE_ROLE is the 3.
     */
    private int roleId;
    private String mobile;
    private String nickName;

    public Cooperation() {
    }

    public long getUserId() {
        return userId;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
