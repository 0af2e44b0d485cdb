/*
 * Pairs a user id with a role id. Both are fixed once create has built the object, since the class
 * has no setters.
 */
package com.mivenix.farosh.models;

public class ChangeLimit {
    private long userId;
    private int roleId;
    private ChangeLimit(long userId, int roleId) {
        this.userId = userId;
        this.roleId = roleId;
    }

    public static ChangeLimit create(long userId, int roleId) {
        return new ChangeLimit(userId, roleId);
    }

    public long getUserId() {
        return userId;
    }

    public int getRoleId() {
        return roleId;
    }
}
