/*
 * Fans a batch of Callables out to the network executor and waits for them on one more pooled task
 * with a CountDownLatch. Each worker writes its result or error into the slot of its index and
 * counts the latch down. The waiter stops at the timeout, copies both arrays under the same lock
 * and posts a single onComplete to the main executor.
 */
package com.dalrevex.sdk.base.utils;

import com.dalrevex.sdk.common.utils.AppExecutors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks of one result type in parallel on the network pool and reports once, on the main
 * thread: results and errors by the index the task was added at (null where there is none), and
 * whether every task finished within the timeout.
 */
public class AsyncTaskExecutor<T> {

    private final Executor executor = AppExecutors.getInstance().networkIO();
    private final Executor mainThread = AppExecutors.getInstance().mainThread();
    private final List<Callable<? extends T>> tasks = new ArrayList<>();
    /**
     * Milliseconds; 30 s unless setTimeout changes it.
     */
    private long timeout = 30000;

    public interface ResultCallback<T> {
        void onComplete(boolean allCompleted, List<T> results, List<Throwable> errors);
    }

    public static <T> AsyncTaskExecutor<T> create() {
        return new AsyncTaskExecutor<>();
    }

    /** Adds a task; the executor's result type narrows to the task's, so chains start from create(). */
    @SuppressWarnings("unchecked")
    public <R extends T> AsyncTaskExecutor<R> addTask(Callable<R> task) {
        tasks.add(task);
        // Only the generic type changes; the same instance comes back, so tasks added earlier stay
        // in the batch.
        return (AsyncTaskExecutor<R>) this;
    }

    public AsyncTaskExecutor<T> setTimeout(long timeoutMillis) {
        this.timeout = timeoutMillis;
        return this;
    }

    /** Tasks still running at the timeout leave null in both lists. */
    @SuppressWarnings("unchecked")
    public void execute(final ResultCallback<T> callback) {
        final List<Callable<? extends T>> batch = new ArrayList<>(tasks);
        // Emptying the pending list lets a fresh batch be gathered while this one runs on its own
        // copy.
        tasks.clear();
        final Object[] results = new Object[batch.size()];
        final Throwable[] errors = new Throwable[batch.size()];
        // With no tasks the count starts at 0, so await returns true at once and the callback gets
        // two empty lists.
        final CountDownLatch latch = new CountDownLatch(batch.size());
        for (int i = 0; i < batch.size(); i++) {
            final int index = i;
            executor.execute(() -> {
                try {
                    Object result = batch.get(index).call();
                    synchronized (results) {
                        results[index] = result;
                    }
                } catch (Throwable t) {
                    synchronized (results) {
                        errors[index] = t;
                    }
                } finally {
                    latch.countDown();
                }
            });
        }
        executor.execute(() -> {
            boolean allCompleted = false;
            try {
                // False on timeout or interrupt. Example: with three tasks where the second
                // throws, results are [r0, null, r2], errors are [null, t, null], and the flag is
                // true. If the third is still running at the timeout, it leaves null in both lists
                // and the flag is false.
                allCompleted = latch.await(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            final boolean completed = allCompleted;
            final List<T> resultList;
            final List<Throwable> errorList;
            // The copy is made under the workers' lock, so tasks that finish late cannot change
            // the lists already handed on.
            synchronized (results) {
                resultList = new ArrayList<>(Arrays.asList((T[]) results));
                errorList = new ArrayList<>(Arrays.asList(errors));
            }
            mainThread.execute(() -> callback.onComplete(completed, resultList, errorList));
        });
    }
}
