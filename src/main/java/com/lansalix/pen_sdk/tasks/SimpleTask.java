/*
 * Pairs a Runnable with a fixed Priority; subclasses supply run().
 */
package com.lansalix.pen_sdk.tasks;

/**
 * A runnable unit of work with a priority.
 */
public abstract class SimpleTask implements Runnable {

    private final Priority priority;

    public SimpleTask() {
        this(Priority.NORMAL);
    }

    public SimpleTask(Priority priority) {
        // Null becomes NORMAL, so getPriority never returns null.
        this.priority = priority == null ? Priority.NORMAL : priority;
    }

    public Priority getPriority() {
        return priority;
    }
}
