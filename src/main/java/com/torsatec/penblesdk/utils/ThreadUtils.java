/*
 * Runs a task on a freshly made single-thread pool with a named thread.
 */
package com.torsatec.penblesdk.utils;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {

    private static String tag = "ThreadUtil";

    public static void execute(Runnable r, String name) {
        ThreadPoolExecutor executor = ThreadUtils.createExecutor(name);
        executor.execute(r);
        // shutdown lets the submitted task finish, after which the pool's thread ends; each call
        // builds a new pool.
        executor.shutdown();
    }

    public static ThreadPoolExecutor createExecutor(String name) {
        TntBleLog.v(tag, name);
        ThreadFactory threadFactory = new ThreadFactoryBuilder().setNameFormat("tnt-" + name + "-" + System.currentTimeMillis() + "-%d").build();
        // One thread and a queue of one: a third pending task is rejected with
        // RejectedExecutionException.
        return new ThreadPoolExecutor(1, 1,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(1),
                threadFactory,
                new ThreadPoolExecutor.AbortPolicy());
    }
}
