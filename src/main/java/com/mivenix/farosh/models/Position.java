/*
 * Read-only holder of the vertical cursor offset, with no setter.
 */
package com.mivenix.farosh.models;

/**
 * Cursor position reported by the editor page's getCursorPos(), in CSS pixels.
 */
public class Position {
    private float y;

    public float getY() {
        return y;
    }
}
