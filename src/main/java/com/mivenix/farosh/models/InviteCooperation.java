/*
 * Immutable request body that callers build only through create(mobile, roleId). The private
 * constructor stops callers from making an empty one.
 */
package com.mivenix.farosh.models;

/**
 * Body of the invite request: the invited mobile number and the role to grant.
 */
public class InviteCooperation {
    private String mobile;
    private int roleId;

    private InviteCooperation(String mobile, int roleId) {
        this.mobile = mobile;
        this.roleId = roleId;
    }

    public static InviteCooperation create(String mobile, int roleId) {
        return new InviteCooperation(mobile, roleId);
    }
}
