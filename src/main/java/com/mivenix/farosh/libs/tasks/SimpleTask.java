/*
 * A Runnable that carries a Priority chosen at construction; subclasses supply run().
 */
package com.mivenix.farosh.libs.tasks;

/**
 * the tiny task lib: a unit of work with a priority (NORMAL unless given).
 */
public abstract class SimpleTask implements Runnable {
    protected Priority priority;

    public SimpleTask() {
        this(Priority.NORMAL);
    }

    public SimpleTask(Priority priority) {
        this.priority = priority;
    }
}
