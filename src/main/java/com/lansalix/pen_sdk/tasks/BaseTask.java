/*
 * Subclasses put their work in doTask; an executor sets the id, which is then read back, for
 * example in failure logs.
 */
package com.lansalix.pen_sdk.tasks;

/**
 * A queued command step; the executors number each one on enqueue.
 */
public abstract class BaseTask {

    /**
     * Stays 0 until setId is called.
     */
    private int id;

    public BaseTask() {
    }

    public abstract void doTask();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
