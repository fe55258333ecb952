/*
 * Demonstrates three ways to use AsyncTaskExecutor: create an instance, chain addTask calls, set a
 * timeout in milliseconds, then pass a ResultCallback to execute. Each callback reads results and
 * errors at the same index, so position i pairs a task's return value with the Throwable it
 * raised. The callback also branches on allCompleted to tell a full run from one cut short. The
 * private methods return fixed values and act as task bodies, either called inside lambdas or
 * passed as method references.
 */
package com.dalrevex.sdk.base.utils;

import java.util.List;

/**
 * 异步任务执行器使用示例
 */
public class AsyncTaskExecutorExample {
    
    /**
     * 基本使用示例
     */
    public void example1() {
        // The three sleeps add up to 4500 ms, so even if the tasks ran one after another they
        // would end inside the 5000 ms timeout set below.
        AsyncTaskExecutor.create()
                .addTask(() -> {
                    // 模拟耗时操作
                    Thread.sleep(1000);
                    return "Task 1 Result";
                })
                .addTask(() -> {
                    // 模拟耗时操作
                    Thread.sleep(2000);
                    return "Task 2 Result";
                })
                .addTask(() -> {
                    // 模拟耗时操作
                    Thread.sleep(1500);
                    return "Task 3 Result";
                })
                .setTimeout(5000) // 5秒超时
                .execute(new AsyncTaskExecutor.ResultCallback<String>() {
                    // The anonymous-class form of the callback, typed String to match what every
                    // task above returns.
                    @Override
                    public void onComplete(boolean allCompleted,
                                         List<String> results,
                                         List<Throwable> errors) {
                        if (allCompleted) {
                            System.out.println("所有任务完成");
                            // 处理结果
                            for (int i = 0; i < results.size(); i++) {
                                String result = results.get(i);
                                // A null error means the task at index i returned normally; in
                                // that case its result sits at the same index.
                                Throwable error = errors.get(i);
                                if (error == null) {
                                    System.out.println("任务 " + i + " 成功: " + result);
                                } else {
                                    System.out.println("任务 " + i + " 失败: " + error.getMessage());
                                }
                            }
                        } else {
                            // Reached when allCompleted is false; this branch does not read
                            // results or errors.
                            System.out.println("部分任务超时");
                            // 处理超时情况
                        }
                    }
                });
    }
    
    /**
     * 网络请求示例
     */
    public void example2() {
        // Declaring the variable with NetworkResponse fixes the type of create(), so each task
        // must return that type and the callback lists hold it.
        AsyncTaskExecutor<NetworkResponse> executor = AsyncTaskExecutor.create();
        
        // 添加多个网络请求任务
        String[] urls = {"url1", "url2", "url3"};
        for (String url : urls) {
            // The enhanced-for variable url is effectively final, so each lambda captures its own
            // URL rather than the last one.
            executor.addTask(() -> {
                // 模拟网络请求
                return fetchDataFromNetwork(url);
            });
        }
        
        executor.setTimeout(10000) // 10秒超时
                .execute((allCompleted, results, errors) -> {
                    int successCount = 0;
                    for (int i = 0; i < results.size(); i++) {
                        // Counts a slot only when it has no error and a non-null response; with
                        // three URLs and one failure this prints 成功: 2/3.
                        if (errors.get(i) == null && results.get(i) != null) {
                            successCount++;
                            // 处理成功的响应
                            handleResponse(results.get(i));
                        }
                    }
                    System.out.println("成功: " + successCount + "/" + results.size());
                });
    }
    
    /**
     * 简化的使用方式
     */
    public void example3() {
        // Method references fit because task1 to task3 take no arguments, return a value and may
        // throw Exception, like the lambdas in example1.
        AsyncTaskExecutor.create()
                .addTask(this::task1)
                .addTask(this::task2)
                .addTask(this::task3)
                .setTimeout(8000)
                .execute((allCompleted, results, errors) -> {
                    // 处理完成结果
                });
    }
    
    /**
     * Does not read url and returns a new empty NetworkResponse.
     */
    private NetworkResponse fetchDataFromNetwork(String url) throws Exception {
        // 网络请求实现
        return new NetworkResponse();
    }
    
    private String task1() throws Exception {
        return "Result 1";
    }
    
    private String task2() throws Exception {
        return "Result 2";
    }
    
    private String task3() throws Exception {
        return "Result 3";
    }
    
    private void handleResponse(NetworkResponse response) {
        // 处理响应
    }
    
    /**
     * Empty type used only as the result type of example2's tasks.
     */
    static class NetworkResponse {
        // 网络响应数据结构
    }
}
