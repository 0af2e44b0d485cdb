package com.mivenix.farosh.libs.tasks;

/**
 * the tiny task lib
 */
public enum Priority {
    HIGH, NORMAL, LOW
}
