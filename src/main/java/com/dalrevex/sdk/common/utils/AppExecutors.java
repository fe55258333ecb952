/*
 * Hands out three executors. Disk work runs in order on one thread, network work runs in parallel,
 * and results are posted back to the UI thread. The singleton holds no state of its own, since all
 * three executors are static.
 */
package com.dalrevex.sdk.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's executors: one disk thread, a network pool that grows as needed, and the main thread.
 * Every instance shares the same pools, whose threads are daemons.
 */
public class AppExecutors {

    /**
     * Daemon threads don't keep the process's JVM from exiting. Threads of both pools are named
     * union-io, so a thread name does not tell disk work from network work.
     */
    private static final ThreadFactory DAEMON = r -> {
        Thread t = new Thread(r, "union-io");
        t.setDaemon(true);
        return t;
    };
    private static final ExecutorService DISK_IO = Executors.newSingleThreadExecutor(DAEMON);
    private static final ExecutorService NETWORK_IO = Executors.newCachedThreadPool(DAEMON);
    private static final Executor MAIN_THREAD = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Posts to the main looper's queue, so a call made from the main thread still runs
            // later, not inline.
            handler.post(command);
        }
    };
    private static volatile AppExecutors INSTANCE;

    public static AppExecutors getInstance() {
        // Double-checked locking: the volatile field makes the constructed instance visible to
        // other threads, and the lock runs only on first use.
        if (INSTANCE == null) {
            synchronized (AppExecutors.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AppExecutors();
                }
            }
        }
        return INSTANCE;
    }

    public Executor diskIO() {
        return DISK_IO;
    }

    public Executor networkIO() {
        return NETWORK_IO;
    }

    public Executor mainThread() {
        return MAIN_THREAD;
    }
}
