/*
 * Holds only a name, read through getName, and has no setter.
 */
package com.mivenix.farosh.models;

/**
 * One entry of the user's contact list, offered as a participant name.
 */
public class Contact {
    private String name;

    public String getName() {
        return name;
    }
}
