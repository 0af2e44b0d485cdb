/*
 * Ranks urgency by declaration order, so ordinal() and compareTo grow from LOW up to IMMEDIATE.
 */
package com.lansalix.pen_sdk.tasks;

/**
 * How urgent a task is.
 */
public enum Priority {
    LOW,
    NORMAL,
    HIGH,
    IMMEDIATE
}
