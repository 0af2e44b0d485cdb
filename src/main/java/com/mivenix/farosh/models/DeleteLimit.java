package com.mivenix.farosh.models;

/**
 * Holds one user id, set through create and never changed afterwards, since the class has no
 * setter.
 */
public class DeleteLimit {
    private long userId;

    private DeleteLimit(long userId) {
        this.userId = userId;
    }

    public static DeleteLimit create(long userId) {
        return new DeleteLimit(userId);
    }

    public long getUserId() {
        return userId;
    }
}
