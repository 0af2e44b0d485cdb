/*
 * Runs queued tasks one at a time on one background thread. enqueue numbers each task and appends
 * it to pendingQueue. A worker thread starts when the singleton is built. It takes the head of the
 * queue and hands it to CommandTaskExecutor, whose success callback calls doTask. It then waits on
 * handleCondition until resetHasResponse signals or OUT_TIME passes, so the next task starts only
 * after a signal or a 3000 ms timeout.
 */
package com.lansalix.pen_sdk.command.request;

import android.util.Log;

import com.lansalix.pen_sdk.command.CommandTask;
import com.lansalix.pen_sdk.command.CommandTaskExecutor;
import com.lansalix.pen_sdk.tasks.BaseTask;

import java.util.ArrayDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CommandRequestExecutorSample {


    private String TAG = getClass().getSimpleName();

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile CommandRequestExecutorSample sTinySyncExecutor;

    private ArrayDeque<BaseTask> pendingQueue;

    /**
     * Starts at 1, so the first enqueued task gets id 1, the next gets 2, and so on.
     */
    private final AtomicInteger count = new AtomicInteger(1);

    /**
     * Milliseconds the worker waits for resetHasResponse after starting a task before it moves on
     * to the next one.
     */
    private int OUT_TIME = 3000;
    private Condition handleCondition;
    private Lock lock;

    private CommandRequestExecutorSample() {
        pendingQueue = new ArrayDeque<>();
        initLock();
    }

    public static CommandRequestExecutorSample getInstance() {
        if (sTinySyncExecutor == null) {
            synchronized (CommandRequestExecutorSample.class) {
                if (sTinySyncExecutor == null) {
                    sTinySyncExecutor = new CommandRequestExecutorSample();
                }
            }
        }

        return sTinySyncExecutor;
    }

    private void coreExecute(final BaseTask currentTask) {


        if (currentTask == null) {
            return;
        }

        Log.i(TAG, "coreExecute task id= :" + currentTask.getId() + "--" + "task=" + currentTask.getClass().getSimpleName());


        // doInBackground does no work; the request is sent from onSuccess by calling doTask.
        CommandTaskExecutor.execute(new CommandTask() {

            @Override
            public Object doInBackground() {
                Log.i(TAG, "[OneByOne]doInBackground, the current thread id = " + Thread.currentThread().getId());

                return null;
            }

            @Override
            public void onSuccess(Object result) {

                if (currentTask != null) {
                    currentTask.doTask();
                }

            }

            @Override
            public void onFail(Throwable t) {

            }
        });

    }

    public void enqueue(BaseTask task) {
        task.setId(count.getAndIncrement());
        Log.i(TAG, "task id= :" + task.getId() + "--" + "task=" + task.getClass().getSimpleName());
        synchronized (pendingQueue) {
            pendingQueue.offer(task);
            Log.i(TAG, "[OneByOne]The pendingQueue size = :" + pendingQueue.size());
        }
    }

    /**
     * Returns the live deque, not a copy; callers should lock it as this class does.
     */
    public ArrayDeque<BaseTask> getPendingQueue() {
        return pendingQueue;
    }

    public void removeTask(BaseTask task) {
        synchronized (pendingQueue) {
            pendingQueue.remove(task);
        }
    }


    /**
     * The lock and condition must exist before the worker starts, because handleTask uses them as
     * soon as a task is queued.
     */
    private void initLock() {
        lock = new ReentrantLock();
        handleCondition = lock.newCondition();

        checkAndHandleTask();
    }

    private void checkAndHandleTask() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // While the queue is empty it is checked again every 10 ms; the loop has no exit.
                while (true) {
                    // 注意这里确保顺序执行
                    BaseTask task;
                    synchronized (pendingQueue) {
                        task = pendingQueue.peek();
                    }
                    if (task == null) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {

                        Log.i(TAG, "checkAndHandleTask::time=" + System.currentTimeMillis());
                        handleTask();
                    }

                }
            }
        }).start();

    }

    private void handleTask() {

        BaseTask next;
        synchronized (pendingQueue) {
            // If removeTask took the peeked task in between, poll returns the next task or null;
            // coreExecute ignores null, but the wait below still runs.
            next = pendingQueue.poll();
        }
        coreExecute(next);
        lock.lock();
        try {
            // Ends on resetHasResponse's signal or after OUT_TIME; an interrupt is only printed,
            // and the loop continues either way.
            handleCondition.await(OUT_TIME, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }


    }


    /**
     * Lets the worker start the next task early. signal wakes only a thread that is already
     * waiting, so a call made while the worker is not waiting is not remembered.
     */
    public void resetHasResponse() {
        lock.lock();
        try {
            handleCondition.signal();
        } finally {
            lock.unlock();
        }
    }
}
