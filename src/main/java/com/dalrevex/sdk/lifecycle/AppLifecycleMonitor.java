/*
 * Tracks whether the app is in the foreground and fans Activity lifecycle and memory callbacks out
 * to registered AppLifecycleListener objects. A single shared instance registers itself with the
 * Application in init, after which the framework drives it. Starting an Activity increments
 * startedActivityCount and reports foreground on the change from not-foreground. Stopping the last
 * one posts backgroundRunnable on the main Handler, which reports background 500 ms later unless
 * another start cancels it. onTrimMemory with TRIM_MEMORY_UI_HIDDEN can report background sooner,
 * and the isAppInForeground flag keeps each transition from being reported twice.
 */
package com.dalrevex.sdk.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dalrevex.sdk.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 简化的应用生命周期监听器
 * 专注于应用前后台切换的监听和回调
 */
public class AppLifecycleMonitor implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    
    private static final String TAG = "AppLifecycleMonitor";
    /**
     * A stop of the last Activity followed by another start within this window, as when an
     * Activity is recreated, cancels the pending background report, so no background/foreground
     * pair is sent.
     */
    private static final long BACKGROUND_DELAY = 500; // 延迟检测后台的时间（毫秒）
    
    // 单例模式
    private static volatile AppLifecycleMonitor INSTANCE;
    
    /**
     * Also serves as the initialized flag: init returns early once it is non-null.
     */
    private Application application;
    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped; the delayed
     * background check is posted only when it reaches 0.
     */
    private int startedActivityCount = 0;
    /**
     * Starts false, so the first onActivityStarted after init reports foreground.
     */
    private boolean isAppInForeground = false;
    /**
     * Bound to the main looper, so backgroundRunnable runs on the main thread, where the Activity
     * callbacks that post and cancel it also run.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    
    // 监听器列表
    private List<AppLifecycleListener> listeners = new ArrayList<>();
    
    // 延迟检测后台的任务
    private Runnable backgroundRunnable = new Runnable() {
        @Override
        public void run() {
            // Both values are checked again when the task runs. A start after posting makes the
            // count non-zero, and a TRIM_MEMORY_UI_HIDDEN that already reported background leaves
            // isAppInForeground false, so this run sends nothing in either case.
            if (startedActivityCount == 0 && isAppInForeground) {
                isAppInForeground = false;
                notifyAppBackground();
                Logger.print(TAG, "App moved to background");
            }
        }
    };
    
    private AppLifecycleMonitor() {
        // 私有构造函数，防止外部实例化
    }
    
    /**
     * 获取单例实例
     */
    public static AppLifecycleMonitor getInstance() {
        // Double-checked locking. The volatile field makes the instance built inside the lock
        // visible to threads that skip the lock.
        if (INSTANCE == null) {
            synchronized (AppLifecycleMonitor.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AppLifecycleMonitor();
                }
            }
        }
        return INSTANCE;
    }
    
    /**
     * 初始化监听器
     */
    public void init(Application app) {
        // A second call, even with a different Application, is ignored, so the callbacks are
        // registered only once.
        if (application != null) {
            Logger.print(TAG, "Already initialized");
            return;
        }
        
        application = app;
        app.registerActivityLifecycleCallbacks(this);
        app.registerComponentCallbacks(this);
        
        Logger.print(TAG, "Initialized");
    }
    
    /**
     * 添加生命周期监听器
     */
    public void addListener(AppLifecycleListener listener) {
        // Rejects null and any listener already present by equals, so each listener is notified
        // once per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    
    /**
     * 移除生命周期监听器
     */
    public void removeListener(AppLifecycleListener listener) {
        // Removing null or an absent listener leaves the list unchanged.
        listeners.remove(listener);
    }
    
    /**
     * 判断应用是否在前台
     */
    public boolean isAppInForeground() {
        return isAppInForeground;
    }
    
    /**
     * 获取活动的 Activity 数量
     */
    public int getStartedActivityCount() {
        return startedActivityCount;
    }
    
    /**
     * ========== Activity 生命周期回调 ==========
     */
    
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.print(TAG, "onActivityCreated: " + activity.getClass().getSimpleName());
        // Creation does not change the started count; it is only logged and passed to listeners.
        notifyActivityCreated(activity);
    }
    
    @Override
    public void onActivityStarted(Activity activity) {
        // Counted before the foreground check, so a listener reading getStartedActivityCount
        // during onAppForeground sees at least 1.
        startedActivityCount++;
        // 取消延迟检测后台的任务
        handler.removeCallbacks(backgroundRunnable);
        
        // 如果从后台回到前台
        if (!isAppInForeground) {
            // Set before notifying, so listeners calling isAppInForeground during onAppForeground
            // see true.
            isAppInForeground = true;
            notifyAppForeground();
            Logger.print(TAG, "App moved to foreground");
        }
        
        Logger.print(TAG, "onActivityStarted: " + activity.getClass().getSimpleName() + 
                     ", count: " + startedActivityCount);
    }
    
    @Override
    public void onActivityResumed(Activity activity) {
        Logger.print(TAG, "onActivityResumed: " + activity.getClass().getSimpleName());
        notifyActivityResumed(activity);
    }
    
    @Override
    public void onActivityPaused(Activity activity) {
        Logger.print(TAG, "onActivityPaused: " + activity.getClass().getSimpleName());
        // Pause and resume are passed through without touching the count; only start and stop
        // drive the foreground state.
        notifyActivityPaused(activity);
    }
    
    @Override
    public void onActivityStopped(Activity activity) {
        // Example of a switch from Activity A to B: if B starts first, the count goes 1, 2, 1 and
        // no task is posted. If A stops first, it goes 1, 0, 1 and B's start removes the posted
        // task.
        startedActivityCount--;
        Logger.print(TAG, "onActivityStopped: " + activity.getClass().getSimpleName() + 
                     ", count: " + startedActivityCount);
        
        // 延迟检测是否进入后台
        if (startedActivityCount == 0) {
            // Each time the count reaches 0 a new delayed task is posted; only a later
            // onActivityStarted removes it.
            handler.postDelayed(backgroundRunnable, BACKGROUND_DELAY);
        }
    }
    
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Only logged; listeners have no matching callback. The same holds for
        // onConfigurationChanged.
        Logger.print(TAG, "onActivitySaveInstanceState: " + activity.getClass().getSimpleName());
    }
    
    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.print(TAG, "onActivityDestroyed: " + activity.getClass().getSimpleName());
        notifyActivityDestroyed(activity);
    }
    
    /**
     * ========== ComponentCallbacks2 回调 ==========
     */
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.print(TAG, "onConfigurationChanged");
    }
    
    @Override
    public void onLowMemory() {
        Logger.print(TAG, "onLowMemory - Memory is critically low!");
        // Low memory reaches listeners through onLowMemory only; the foreground state is not
        // touched.
        notifyLowMemory();
    }
    
    @Override
    public void onTrimMemory(int level) {
        Logger.print(TAG, "onTrimMemory: " + getTrimMemoryLevelName(level) + " (level: " + level + ")");
        
        // 根据内存级别进行处理
        switch (level) {
            // RUNNING_CRITICAL and COMPLETE both notify onAppMayBeKilled. UI_HIDDEN notifies
            // background at once, without the delay, unless it was already reported.
            case TRIM_MEMORY_RUNNING_MODERATE:
                // 运行中内存适度紧张
                break;
            case TRIM_MEMORY_RUNNING_LOW:
                // 运行中内存不足
                break;
            case TRIM_MEMORY_RUNNING_CRITICAL:
                // 运行时内存严重不足
                notifyAppMayBeKilled();
                break;
            case TRIM_MEMORY_UI_HIDDEN:
                // UI 已隐藏，应用在后台
                if (isAppInForeground) {
                    // Clears the flag before notifying but leaves startedActivityCount as it is,
                    // so a backgroundRunnable still pending finds isAppInForeground false and does
                    // nothing.
                    isAppInForeground = false;
                    notifyAppBackground();
                }
                break;
            case TRIM_MEMORY_BACKGROUND:
                // 应用在后台列表中
                break;
            case TRIM_MEMORY_MODERATE:
                // 内存适度紧张
                break;
            case TRIM_MEMORY_COMPLETE:
                // 应用可能被杀死
                notifyAppMayBeKilled();
                break;
        }
        
        // Runs after the switch for every level, including ones not listed above, so listeners get
        // onTrimMemory after any onAppMayBeKilled or onAppBackground sent for the same level.
        notifyTrimMemory(level);
    }
    
    /**
     * ========== 通知方法 ==========
     */
    
    private void notifyAppForeground() {
        // Each notify helper walks the listeners in the order they were added and catches
        // Exception per listener, logging only its message. One failing listener therefore does
        // not stop later ones from being called.
        for (AppLifecycleListener listener : listeners) {
            try {
                listener.onAppForeground();
            } catch (Exception e) {
                Logger.print(TAG, "Listener error in onAppForeground: " + e.getMessage());
            }
        }
    }
    
    private void notifyAppBackground() {
        for (AppLifecycleListener listener : listeners) {
            try {
                listener.onAppBackground();
            } catch (Exception e) {
                Logger.print(TAG, "Listener error in onAppBackground: " + e.getMessage());
            }
        }
    }
    
    private void notifyAppMayBeKilled() {
        for (AppLifecycleListener listener : listeners) {
            try {
                listener.onAppMayBeKilled();
            } catch (Exception e) {
                Logger.print(TAG, "Listener error in onAppMayBeKilled: " + e.getMessage());
            }
        }
    }
    
    private void notifyActivityCreated(Activity activity) {
        for (AppLifecycleListener listener : listeners) {
            try {
                listener.onActivityCreated(activity);
            } catch (Exception e) {
                Logger.print(TAG, "Listener error in onActivityCreated: " + e.getMessage());
            }
        }
    }
    
    private void notifyActivityResumed(Activity activity) {
        for (AppLifecycleListener listener : listeners) {
            try {
                listener.onActivityResumed(activity);
            } catch (Exception e) {
                Logger.print(TAG, "Listener error in onActivityResumed: " + e.getMessage());
            }
        }
    }
    
    private void notifyActivityPaused(Activity activity) {
        for (AppLifecycleListener listener : listeners) {
            try {
                listener.onActivityPaused(activity);
            } catch (Exception e) {
                Logger.print(TAG, "Listener error in onActivityPaused: " + e.getMessage());
            }
        }
    }
    
    private void notifyActivityDestroyed(Activity activity) {
        for (AppLifecycleListener listener : listeners) {
            try {
                listener.onActivityDestroyed(activity);
            } catch (Exception e) {
                Logger.print(TAG, "Listener error in onActivityDestroyed: " + e.getMessage());
            }
        }
    }
    
    private void notifyLowMemory() {
        for (AppLifecycleListener listener : listeners) {
            try {
                listener.onLowMemory();
            } catch (Exception e) {
                Logger.print(TAG, "Listener error in onLowMemory: " + e.getMessage());
            }
        }
    }
    
    private void notifyTrimMemory(int level) {
        for (AppLifecycleListener listener : listeners) {
            try {
                listener.onTrimMemory(level);
            } catch (Exception e) {
                Logger.print(TAG, "Listener error in onTrimMemory: " + e.getMessage());
            }
        }
    }
    
    /**
     * 获取内存级别的名称
     */
    private String getTrimMemoryLevelName(int level) {
        // Used only for the log line in onTrimMemory; levels outside these seven map to UNKNOWN.
        switch (level) {
            case TRIM_MEMORY_COMPLETE:
                return "TRIM_MEMORY_COMPLETE (应用可能被杀死)";
            case TRIM_MEMORY_MODERATE:
                return "TRIM_MEMORY_MODERATE (内存适度紧张)";
            case TRIM_MEMORY_BACKGROUND:
                return "TRIM_MEMORY_BACKGROUND (应用在后台列表中)";
            case TRIM_MEMORY_UI_HIDDEN:
                return "TRIM_MEMORY_UI_HIDDEN (UI 隐藏)";
            case TRIM_MEMORY_RUNNING_CRITICAL:
                return "TRIM_MEMORY_RUNNING_CRITICAL (运行时内存严重不足)";
            case TRIM_MEMORY_RUNNING_LOW:
                return "TRIM_MEMORY_RUNNING_LOW (运行时内存不足)";
            case TRIM_MEMORY_RUNNING_MODERATE:
                return "TRIM_MEMORY_RUNNING_MODERATE (运行时内存适度紧张)";
            default:
                return "UNKNOWN";
        }
    }
    
    /**
     * 应用生命周期监听器接口
     */
    public interface AppLifecycleListener {
        /**
         * 应用进入前台
         */
        void onAppForeground();
        
        /**
         * 应用进入后台
         */
        void onAppBackground();
        
        /**
         * Activity 创建
         */
        void onActivityCreated(Activity activity);
        
        /**
         * Activity 进入前台（Resumed）
         */
        void onActivityResumed(Activity activity);
        
        /**
         * Activity 退出前台（Paused）
         */
        void onActivityPaused(Activity activity);
        
        /**
         * Activity 销毁
         */
        void onActivityDestroyed(Activity activity);
        
        /**
         * 内存不足警告
         */
        void onLowMemory();
        
        /**
         * 内存级别变化
         */
        void onTrimMemory(int level);
        
        /**
         * 应用可能被杀死（内存严重不足）
         */
        void onAppMayBeKilled();
    }
    
    /**
     * 简化的生命周期监听器适配器
     * 提供默认空实现，方便只关注部分回调的使用者
     */
    public static abstract class SimpleAppLifecycleListener implements AppLifecycleListener {
        /**
         * Every method of this adapter is empty, so a subclass overrides only the callbacks it
         * needs, and the rest do nothing when the notify helpers call them.
         */
        @Override
        public void onAppForeground() {}
        
        @Override
        public void onAppBackground() {}
        
        @Override
        public void onActivityCreated(Activity activity) {}
        
        @Override
        public void onActivityResumed(Activity activity) {}
        
        @Override
        public void onActivityPaused(Activity activity) {}
        
        @Override
        public void onActivityDestroyed(Activity activity) {}
        
        @Override
        public void onLowMemory() {}
        
        @Override
        public void onTrimMemory(int level) {}
        
        @Override
        public void onAppMayBeKilled() {}
    }
}
