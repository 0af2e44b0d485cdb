/*
 * Keeps a FIFO queue and a current-task slot, both guarded by the executor's own monitor. enqueue
 * and finish may be called from any thread, but picking a task and calling doTask happen only on
 * the main thread, through a posted runNext. runNext starts a task only while the slot is empty,
 * so at most one task runs at a time.
 */
package com.mivenix.farosh.libs.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs queued sync tasks one at a time on the main thread. A task runs until finish() is called;
 * then the next one starts. A task whose doTask throws counts as finished, and the queue moves
 * on.
 */
public abstract class SyncTaskExecutor {
    private final String tag = getClass().getSimpleName();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<BaseSyncTask> pendingQueue = new ArrayDeque<>();
    /**
     * Starts at 1, so the first task queued gets id 1.
     */
    private final AtomicInteger count = new AtomicInteger(1);
    /**
     * Set from the moment a task is taken off the queue until finish, stopAllTask or a failure in
     * doTask clears it.
     */
    private BaseSyncTask currentTask;

    /**
     * Queues the task; it starts at once when no other task is running.
     */
    public void enqueue(BaseSyncTask task) {
        if (task == null) return;
        // Ids are assigned outside the lock; the atomic counter keeps them unique across threads.
        task.setId(count.getAndIncrement());
        synchronized (this) {
            pendingQueue.offer(task);
        }
        // Posting instead of running here keeps doTask on the main thread even when enqueue is
        // called from another thread.
        scheduleNext();
    }

    /**
     * The running task is done: starts the next queued one.
     */
    public void finish() {
        synchronized (this) {
            currentTask = null;
        }
        // Clearing the slot before posting lets the posted runNext pick the next task.
        scheduleNext();
    }

    /**
     * Takes a task that has not started yet off the queue.
     */
    public void removeTask(BaseSyncTask task) {
        synchronized (this) {
            // A task that is already running is no longer in the queue, so removing it does not
            // affect it.
            pendingQueue.remove(task);
        }
    }

    /**
     * Drops every queued task and forgets the running one, so the next enqueue starts at once.
     */
    public void stopAllTask() {
        synchronized (this) {
            pendingQueue.clear();
            currentTask = null;
        }
    }

    private void scheduleNext() {
        // Every enqueue and finish posts once, so several runNext calls may be pending at the same
        // time.
        mainHandler.post(this::runNext);
    }

    private void runNext() {
        final BaseSyncTask task;
        synchronized (this) {
            // Surplus posted calls find the slot taken or the queue empty and return, so extra
            // posts never start a second task.
            if (currentTask != null || pendingQueue.isEmpty()) return;
            task = pendingQueue.poll();
            currentTask = task;
        }
        Log.i(tag, "run task id=" + task.getId());
        try {
            // Returning from doTask does not free the slot; only finish does, so a task with
            // asynchronous work holds the queue until it reports.
            task.doTask();
        } catch (Throwable t) {
            Log.e(tag, "task id=" + task.getId() + " failed", t);
            synchronized (this) {
                // The slot is compared before clearing, so a slot already emptied by finish or
                // stopAllTask inside doTask is left alone.
                if (currentTask == task) currentTask = null;
            }
            scheduleNext();
        }
    }
}
