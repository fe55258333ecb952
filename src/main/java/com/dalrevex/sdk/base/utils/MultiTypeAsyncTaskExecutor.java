/*
 * Runs a batch of tasks that may return different types, then reports every outcome at once
 * through a callback. addTask appends tasks to a list in order, and execute hands one coordinating
 * job to the background executor. That job pads the results list with nulls, submits each task to
 * the same executor, and waits on a latch until the timeout. It then posts to the main-thread
 * executor, which copies the results under the results lock, calls the callback and clears both
 * lists. Because of that final clear, each execute consumes the tasks added before it, and a later
 * run needs them added again.
 */
package com.dalrevex.sdk.base.utils;

import com.dalrevex.sdk.common.utils.AppExecutors;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 多类型异步任务执行器 - 支持不同类型返回值的任务
 * 使用场景：需要同时处理多个不同类型返回值的异步任务
 */
public class MultiTypeAsyncTaskExecutor {

    /**
     * Runs both the coordinating job and every task, so a single execute call occupies one thread
     * per task plus one more.
     */
    private final Executor executor;
    private final Executor mainThreadExecutor;
    private final List<Task> tasks;
    private final List<TaskResult> results;
    /**
     * Milliseconds passed to the latch wait; setTimeout replaces this default of 30 seconds.
     */
    private long timeout = 30000; // 默认超时时间

    /**
     * Erases each task's type parameter to Object, so tasks with different return types fit in one
     * list.
     */
    private interface Task {
        Object execute() throws Exception;
        String getTaskId();
    }


    /**
     * The outcome of one task: index is its position in the order it was added, and success is
     * true only when call returned without throwing.
     */
    public static class TaskResult {
        public String taskId;
        public Object data;
        public Throwable error;
        public boolean success;
        public int index;

        @SuppressWarnings("unchecked")
        public <T> T getData(Class<T> clazz) {
            // Returns null both when data is null and when its type does not match; for example,
            // Integer data read with getData(String.class) gives null.
            if (data != null && clazz.isInstance(data)) {
                return (T) data;
            }
            return null;
        }

        @SuppressWarnings("unchecked")
        public <T> T getData() {
            // The cast is unchecked, so choosing the wrong T only fails with ClassCastException
            // where the caller assigns the value.
            return (T) data;
        }

    }

    /**
     * This class's own single-method interface, distinct from java.util.concurrent.Callable,
     * though it can also throw checked exceptions.
     */
    public interface Callable<T> {
        T call() throws Exception;
    }

    /**
     * results is a copy in add order; a slot stays null when its task had not finished before the
     * wait ended.
     */
    public interface ResultCallback {
        void onComplete(boolean allCompleted, List<TaskResult> results);
    }

    /**
     * 构造函数
     *
     * @param executor           网络执行器
     * @param mainThreadExecutor 主线程执行器
     */
    public MultiTypeAsyncTaskExecutor(Executor executor, Executor mainThreadExecutor) {
        this.executor = executor;
        this.mainThreadExecutor = mainThreadExecutor;
        this.tasks = new ArrayList<>();
        this.results = new ArrayList<>();
    }
    
    /**
     * 构造函数 - 使用 AppExecutors
     *
     * @param appExecutors 应用执行器块
     */
    public MultiTypeAsyncTaskExecutor(AppExecutors appExecutors) {
        // Tasks run on networkIO and the callback is delivered on mainThread.
        this(appExecutors.networkIO(), appExecutors.mainThread());
    }

    /**
     * 构造函数 - 使用默认执行器
     */
    public MultiTypeAsyncTaskExecutor() {
        this(new AppExecutors());
    }

    /**
     * 添加指定类型的任务
     *
     * @param taskId   任务ID
     * @param callable 任务Callable
     * @param <T>      返回值类型
     * @return this
     */
    public <T> MultiTypeAsyncTaskExecutor addTask(String taskId, Callable<T> callable) {
        tasks.add(new TaskWrapper<>(taskId, callable));
        return this;
    }

    /**
     * 添加任务（自动生成ID）
     *
     * @param callable 任务Callable
     * @param <T>      返回值类型
     * @return this
     */
    public <T> MultiTypeAsyncTaskExecutor addTask(Callable<T> callable) {
        // The ID comes from the current task count: the first task gets task_0, and after two
        // named tasks the next gets task_2. IDs are not checked for uniqueness.
        String taskId = "task_" + tasks.size();
        return addTask(taskId, callable);
    }

    /**
     * 设置超时时间
     *
     * @param timeoutMillis 超时时间（毫秒）
     * @return this
     */
    public MultiTypeAsyncTaskExecutor setTimeout(long timeoutMillis) {
        // No range check is made; with zero or a negative value the latch wait returns at once and
        // reports false unless every task has already finished.
        this.timeout = timeoutMillis;
        return this;
    }

    /**
     * 执行所有任务
     *
     * @param callback 结果回调
     */
    public void execute(final ResultCallback callback) {
        // With no tasks the callback still runs on the main-thread executor, with allCompleted
        // true and an empty list.
        if (tasks.isEmpty()) {
            notifyCallback(callback, true);
            return;
        }

        // One count per task; each task counts down once in its finally block, so a failed task
        // counts too.
        final CountDownLatch latch = new CountDownLatch(tasks.size());
        final AtomicInteger completedCount = new AtomicInteger(0);

        // The wait happens inside this job, so execute returns to its caller at once.
        executor.execute(() -> {
            // 初始化结果列表
            synchronized (results) {
                for (int i = 0; i < tasks.size(); i++) {
                    // Pre-filling with nulls lets each task set its own index in whatever order
                    // tasks finish.
                    results.add(null);
                }
            }

            // 执行所有任务
            for (int i = 0; i < tasks.size(); i++) {
                final Task task = tasks.get(i);
                final int index = i;

                executor.execute(() -> {
                    TaskResult taskResult = new TaskResult();
                    taskResult.taskId = task.getTaskId();
                    taskResult.index = index;
                    
                    try {
                        taskResult.data = task.execute();
                        taskResult.success = true;
                    } catch (Throwable t) {
                        taskResult.error = t;
                        taskResult.success = false;
                    } finally {
                        synchronized (results) {
                            // 超时后结果列表可能已被清理
                            if (index < results.size()) {
                                // When cleanup has already emptied the list, the index check fails
                                // and the result is dropped instead of throwing.
                                results.set(index, taskResult);
                            }
                        }
                        completedCount.incrementAndGet();
                        // Counting down after the result is stored means that, when the wait
                        // returns true, every slot already holds its TaskResult.
                        latch.countDown();
                    }
                });
            }

            // 等待所有任务完成或超时
            boolean allCompleted = false;
            try {
                // Returns false on timeout; tasks still running are not cancelled and keep going.
                allCompleted = latch.await(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // After an interrupt allCompleted stays false and the interrupt flag is set again
                // for the pool thread.
                Thread.currentThread().interrupt();
            }

            notifyCallback(callback, allCompleted);
        });
    }

    /**
     * 在主线程通知回调
     */
    private void notifyCallback(final ResultCallback callback, final boolean allCompleted) {
        mainThreadExecutor.execute(() -> {
            if (callback != null) {
                // The callback gets a copy, taken under the lock that late tasks write under, so
                // the clear in cleanup does not empty the list it holds.
                List<TaskResult> copy;
                synchronized (results) {
                    copy = new ArrayList<>(results);
                }
                callback.onComplete(allCompleted, copy);
            }
            // 清理资源
            cleanup();
        });
    }

    /**
     * 清理资源
     */
    private void cleanup() {
        tasks.clear();
        synchronized (results) {
            results.clear();
        }
    }

    /**
     * 释放资源
     */
    public void shutdown() {
        // Only clears the lists; it does not stop either executor.
        cleanup();
    }

    /**
     * 创建实例（使用默认执行器）
     */
    public static MultiTypeAsyncTaskExecutor create() {
        return new MultiTypeAsyncTaskExecutor();
    }
    
    /**
     * 创建实例（使用 AppExecutors）
     *
     * @param appExecutors 应用执行器块
     * @return 执行器实例
     */
    public static MultiTypeAsyncTaskExecutor create(AppExecutors appExecutors) {
        return new MultiTypeAsyncTaskExecutor(appExecutors);
    }

    /**
     * 创建实例（使用指定执行器）
     */
    public static MultiTypeAsyncTaskExecutor create(Executor executor, Executor mainThreadExecutor) {
        return new MultiTypeAsyncTaskExecutor(executor, mainThreadExecutor);
    }

    /**
     * 任务包装类
     */
    private static class TaskWrapper<T> implements Task {
        private final String taskId;
        private final Callable<T> callable;

        TaskWrapper(String taskId, Callable<T> callable) {
            this.taskId = taskId;
            this.callable = callable;
        }

        @Override
        public Object execute() throws Exception {
            // Exceptions from call propagate to the catch in execute, which stores them as the
            // task's error.
            return callable.call();
        }

        @Override
        public String getTaskId() {
            return taskId;
        }
    }
}
