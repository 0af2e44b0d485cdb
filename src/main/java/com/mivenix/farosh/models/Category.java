/*
 * Read-only pair with no setters, so id stays 0 and name stays null unless deserialization fills
 * them.
 */
package com.mivenix.farosh.models;

/**
 * A category as reported to analytics: id and name.
 */
public class Category {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
