/*
 * Holds one integer position, 0 until setPosition is called, with no range enforced.
 */
package com.mivenix.farosh.ui.views;

/**
 * A mark on the ScaleView, kept as its position in scale steps.
 */
public class MarkEntity {
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
