/*
 * Connects a game to the SDK's services, delegating most work to managers, plugins and
 * UnionHttpApi: startup, activity lifecycle forwarding, login and account binding, payment
 * routing, web pages, event and game logs, permissions, device information and ads. A native
 * library is loaded when the class loads. C++ requests arrive in doApi, which maps an api name and
 * a JSON payload onto the public methods and answers through doCallback, either at once or later
 * through adapter dispatchers that wrap results in Resp JSON. signIn refuses to run until
 * initSDK's callback has reported success, because isInit gates it. Permission and PST flows keep
 * pending state in fields or in Pst, and onActivityResult and onRequestPermissionsResult complete
 * them.
 */
package com.dalrevex.sdk.base.api;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.base.channel.ChannelManager;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.base.log.InstallLog;
import com.dalrevex.sdk.base.plugin.PluginAdjust;
import com.dalrevex.sdk.base.plugin.PluginAdmob;
import com.dalrevex.sdk.base.plugin.PluginApplovin;
import com.dalrevex.sdk.base.plugin.PluginAppsFlyer;
import com.dalrevex.sdk.base.plugin.PluginFacebook;
import com.dalrevex.sdk.base.plugin.PluginFirebase;
import com.dalrevex.sdk.base.plugin.PluginManager;
import com.dalrevex.sdk.base.plugin.PluginPlayGames;
import com.dalrevex.sdk.base.plugin.PluginTopOn;
import com.dalrevex.sdk.base.plugin.PluginVK;
import com.dalrevex.sdk.base.storage.EUStorage;
import com.dalrevex.sdk.base.storage.UIDataStorage;
import com.dalrevex.sdk.bean.GooglePurchase;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionConfig;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.bean.UnionEventParams;
import com.dalrevex.sdk.bean.UnionFileInfo;
import com.dalrevex.sdk.bean.UnionIpInfo;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.bean.UnionProgress;
import com.dalrevex.sdk.bean.UnionQuestionnaire;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionShareData;
import com.dalrevex.sdk.bean.UnionShareInfo;
import com.dalrevex.sdk.bean.UnionSku;
import com.dalrevex.sdk.bean.UnionStatus;
import com.dalrevex.sdk.bean.UnionTranslate;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.bean.UnionVersion;
import com.dalrevex.sdk.common.interfaces.AdListener;
import com.dalrevex.sdk.common.interfaces.AdLoadListener;
import com.dalrevex.sdk.common.interfaces.AuthDispatcherSuccess;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.interfaces.UnionListener;
import com.dalrevex.sdk.common.utils.AppUtils;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.Clazz;
import com.dalrevex.sdk.common.utils.ClickLocker;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.SDKUtils;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.common.utils.permission.AppSettingDialogFragment;
import com.dalrevex.sdk.common.utils.permission.Permissions;
import com.dalrevex.sdk.common.utils.permission.RationaleDialogFragment;
import com.dalrevex.sdk.db.DataRepository;
import com.dalrevex.sdk.event.HeartbeatLogManager;
import com.dalrevex.sdk.event.LogManager;
import com.dalrevex.sdk.event.SDKEventManager;
import com.dalrevex.sdk.feature.ActivityIntent;
import com.dalrevex.sdk.feature.FeatureLaunch;
import com.dalrevex.sdk.feature.LoginFloatViewManager;
import com.dalrevex.sdk.feature.SandboxFloatDragView;
import com.dalrevex.sdk.functions.Action;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;
import com.dalrevex.sdk.http.request.BindWithAccount;
import com.dalrevex.sdk.http.request.ChangePassword;
import com.dalrevex.sdk.http.request.CheckPstRequest;
import com.dalrevex.sdk.http.request.ForgotPassword;
import com.dalrevex.sdk.http.request.GamePointLog;
import com.dalrevex.sdk.http.request.GetAnnouncementDetail;
import com.dalrevex.sdk.http.request.GetAnnouncementList;
import com.dalrevex.sdk.http.request.LoginWithBindThird;
import com.dalrevex.sdk.http.request.OnlyBindThird;
import com.dalrevex.sdk.http.request.QuestionnaireRequest;
import com.dalrevex.sdk.http.request.SendGuardCode;
import com.dalrevex.sdk.http.request.SetCloudCustomData;
import com.dalrevex.sdk.http.request.ShareConfigData;
import com.dalrevex.sdk.http.request.SignInWithAccount;
import com.dalrevex.sdk.http.request.SignInWithThird;
import com.dalrevex.sdk.http.request.ThirdSignInRequest;
import com.dalrevex.sdk.http.request.TranslateInfo;
import com.dalrevex.sdk.http.request.UpdateVersion;
import com.dalrevex.sdk.http.request.UploadRoleInfo;
import com.dalrevex.sdk.http.request.VipRequest;
import com.dalrevex.sdk.http.utils.HeaderFactory;
import com.dalrevex.sdk.http.utils.netdiagnosis.NetDiag;
import com.dalrevex.sdk.http.utils.netdiagnosis.storage.NetDiagStorage;
import com.dalrevex.sdk.pst.Pst;
import com.dalrevex.sdk.pst.bean.PstResult;
import com.dalrevex.sdk.pst.ui.PstActivity;
import com.dalrevex.sdk.share.ShareLinkPicture;
import com.dalrevex.sdk.share.SharePicture;
import com.dalrevex.sdk.storage.CommonStorage;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.dalrevex.sdk.storage.LanguageStorage;
import com.dalrevex.sdk.view.dialog.AgeSelectDialog;
import com.dalrevex.sdk.view.dialog.UnionPrivacyPolicyDialog;
import com.dalrevex.sdk.view.dialog.UnionPstResultDialog;
import com.dalrevex.sdk.view.dialog.UnionUpdateAppDialog;
import com.dalrevex.sdk.views.ViewManager;
import com.dalrevex.sdk.webview.WebViewDialogManager;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

// ================================================ SDK基类 ================================================

public class SDKBase extends QuickLogin implements SDKApi {
    /**
     * Pending completion for the system settings screen opened by showAppSettingDialog;
     * onActivityResult fires it once for REQUEST_CODE_APP_SETTING_PERMISSION and then clears it,
     * and a second dialog before that replaces the first one's handler.
     */
    private Dispatcher<None> appSettingDispatcher;
    /**
     * Set to false at the start of every initSDK call and to true only when the init callback's
     * onSuccess runs, so a re-init marks the SDK uninitialized again; signIn checks it and getInfo
     * reports it as sdk_init_status.
     */
    public boolean isInit;
    /**
     * Application on which the lifecycle listener was last registered; initSDK compares against it
     * so repeated calls with the same Application do not stack duplicate listeners.
     */
    private Application lifecycleApplication;
    /**
     * Callbacks of the latest requestPermissions call, handed to Permissions when the host
     * forwards onRequestPermissionsResult and cleared right after, so each stored set is used for
     * at most one delivered result.
     */
    private Permissions.PermissionCallbacks permissionCallbacks;
    /**
     * Shared locker built with 800L; each gated method passes its own key to allowClick, and when
     * it refuses, the method returns without toasting and without calling its dispatcher. Both
     * showSwitchAccount overloads use the same key, as do both share overloads.
     */
    protected final ClickLocker locker = new ClickLocker(800L);

    static {
        // Runs once at class initialization; both Exception and Error are caught and logged so the
        // class still loads, but the native callBack then has no implementation and the JVM throws
        // UnsatisfiedLinkError if it is invoked.
        try {
            System.loadLibrary("union-sdk");
        } catch (Exception e) {
            Logger.print("SDKBase - static System.loadLibrary exception", e);
        } catch (Error e) {
            Logger.print("SDKBase - static System.loadLibrary error", e);
        }
    }

    /**
     * Implemented in the native library loaded above; Java code reaches it only through
     * doCallback, which guarantees that message and result are never null.
     */
    public native static void callBack(String apiName, int code, String message, String result);

    /**
     * Single exit point for every reply to the C++ side: doApi, the ad listeners and the
     * doApiCallback adapters all end here, and the apiName echoed back lets the native side match
     * each reply to its request. A null or empty message or result becomes "" before the native
     * call.
     */
    public static void doCallback(String apiName, int code, String message, String result) {
        if (TextUtils.isEmpty(message)) {
            message = "";
        }
        if (TextUtils.isEmpty(result)) {
            result = "";
        }
        Logger.print("UnionCpp - doCallback", apiName, code, message, result); // cpp 回传信息
        callBack(apiName, code, message, result);
    }

    /**
     * SDK版本
     * 集成时只需要修改版本号即可
     */
    @Override
    public String getSdkVersion() {
        // initSDK throws IllegalArgumentException when this value is empty; it is also passed to
        // Device.init and reported by getInfo, getAll and doApi's getSdkVersion case.
        return "";
    }

    // ================================================= 启动流程 =================================================

    /**
     * SDK初始化方法
     *
     * @param application 上下文环境
     */
    @Override
    public void initSDK(final Application application, final Activity activity, final Dispatcher<JsonObject> dispatcher) {
        // Does not report success by itself: the wrapped callback is handed to PluginManager's
        // init methods or EUStorage.init, and only their later onSuccess sets isInit and reaches
        // the game. The setup steps run in a fixed order inside one try block.
        Logger.print("Method - initSDK", application, activity, dispatcher);

        // Cleared first so that, until the new init succeeds, signIn refuses and sdk_init_status
        // reads "0".
        isInit = false;

        // Wraps the game's dispatcher, adding the isInit update and logging; the same instance is
        // used for the main-thread rejection, the catch block and every plugin or EU init step
        // that accepts it.
        final DispatcherCallback<JsonObject> callback = new DispatcherCallback<JsonObject>() {
            @Override
            public void onSuccess(String msg, JsonObject data) {
                /*
                  初始化结果返回
                 */
                isInit = true;
                Logger.print("SDKBase - initSDK - onSuccess", isInit);
                DispatcherManager.getInstance().onSuccess(dispatcher, msg, data);
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.print("SDKBase - initSDK - onFailure", code, msg);
                DispatcherManager.getInstance().onFailure(dispatcher, code, msg);
            }

            @Override
            public void onError(Exception e) {
                Logger.print("SDKBase - initSDK - onError", e);
                DispatcherManager.getInstance().onError(dispatcher, e);
            }
        };

        // Off the main thread, the game gets failure code -1 through the callback, nothing else
        // runs and isInit stays false.
        if (!SDKUtils.isMainThread()) {
            DispatcherManager.getInstance().onFailure(callback, -1, "初始化失败: Please call this method in the main thread");
            return;
        }

        // Any exception from here on stops the remaining steps and is reported as failure -1 with
        // the exception message appended; steps that already ran, such as the launch counters,
        // keep their effects.
        try {
            // 是否沙盒模式
            Logger.setDebugModel(MetaData.getInstance(activity).isSandbox());
            Logger.print("Method - initSDK", "com.dalrevex.sdk.core", "4.1.16", " SDK Version", getSdkVersion());

            // 记录首次启动时间
            if (Cache.getInstance().getFileCache(activity).readLong(UnionConstants.CACHE_KEY_FIRST_OPEN_DATE) < 0) {
                // The first-open time is written only while the stored value reads below zero, so
                // the first recorded value survives later launches; it is kept in seconds
                // (milliseconds divided by 1000).
                Cache.getInstance().getFileCache(activity).writeLong(UnionConstants.CACHE_KEY_FIRST_OPEN_DATE, System.currentTimeMillis() / 1000);
            }
            // 启动次数
            int openTimes = Cache.getInstance().getFileCache(activity).readInt(UnionConstants.CACHE_KEY_OPENED_TIMES);
            // A stored count of 0 or less becomes 1 and anything higher is incremented, so a
            // stored 4 becomes 5 on this launch.
            Cache.getInstance().getFileCache(activity).writeInt(UnionConstants.CACHE_KEY_OPENED_TIMES, openTimes <= 0 ? 1 : openTimes + 1);
            // 记录上次启动时间
            Cache.getInstance().getFileCache(activity).writeLong(UnionConstants.CACHE_KEY_LAST_OPEN_DATE, System.currentTimeMillis() / 1000);

            // 适配API 28以上WebView 在多个进程的时候，必须单独进行设置
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From API 28, WebView data directories cannot be shared between processes and
                // setDataDirectorySuffix must be called before any WebView is used in the process;
                // only processes whose name differs from the package name get a suffix, so the
                // main process keeps the default directory.
                String processName = AppUtils.getProcessName(activity);
                if (!application.getPackageName().equals(processName)) {
                    WebView.setDataDirectorySuffix(processName);
                }
            }

            // Checked after the counters and WebView setup have already run; the throw lands in
            // the catch below and becomes an init failure.
            if (getSdkVersion().isEmpty()) {
                throw new IllegalArgumentException("SDK version is not set");
            }

            // 注册生命周期监听
            final LifecycleCallback lifecycleCallback = LifecycleCallback.CREATE;
            // LifecycleCallback.CREATE is the shared instance whose current activity doApi later
            // reads, so it must be initialized here before any C++ request can be served.
            lifecycleCallback.init(activity, application);
            // registerActivityLifecycleCallbacks exists from API 14 on. The listener is added once
            // for the application, not again on a later initSDK call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && lifecycleApplication != application) {
                // The anonymous listener fires for every activity in the application, not only the
                // game's. Created and destroyed drive PluginPlayGames, resumed and paused drive
                // PluginAdjust, resumed and stopped drive LogManager and HeartbeatLogManager, and
                // destroyed also reaches HeartbeatLogManager, while lifecycleCallback receives
                // every event except paused.
                lifecycleApplication = application;
                application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        lifecycleCallback.onActivityCreated(activity, savedInstanceState);
                        PluginPlayGames.getInstance().onCreate(activity);
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        lifecycleCallback.onActivityStarted(activity);
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        lifecycleCallback.onActivityResumed(activity);
                        PluginAdjust.getInstance().onResume(activity);
                        LogManager.getInstance().onResume(activity);
                        HeartbeatLogManager.getInstance().onResume(activity);


                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        // Paused is forwarded only to PluginAdjust; lifecycleCallback and the log
                        // managers get no paused event.
                        PluginAdjust.getInstance().onPause(activity);
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        lifecycleCallback.onActivityStopped(activity);
                        LogManager.getInstance().onStop(activity);
                        HeartbeatLogManager.getInstance().onStop(activity);
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                        lifecycleCallback.onActivitySaveInstanceState(activity, outState);
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        lifecycleCallback.onActivityDestroyed(activity);
                        PluginPlayGames.getInstance().onDestroy(activity);

                        HeartbeatLogManager.getInstance().onDestroy(activity);
                    }
                });
            }

            // 初始化 device 信息
            Device.init(application.getApplicationContext(), getSdkVersion());

            // 初始化网络模块
            UnionHttpApi.init(application.getApplicationContext());
            // 初始化游戏配置
            ConfigStorage.initCfg(activity);

            //新的方式埋点事件
            if (SDKEventManager.getInstance().newTrackEventEnable()) {
                // The newer event pipeline is initialized only when SDKEventManager reports it
                // enabled; otherwise it is left uninitialized.
                SDKEventManager.getInstance().init(activity);
            }

            // Uses the application context, so the database is not tied to the lifetime of the
            // launching activity.
            FeatureLaunch.loadAppDatabase(application.getApplicationContext());

            // WAM GB 设置设备 ID
            if (MetaData.getInstance(activity).isWamGb()) {
                Device.setEfunDeviceId();
            }

            // 初始化插件（不含 TopOn）
            PluginManager.getInstance().initPluginWithoutTopOn(activity, callback);

            // 插件预加载
            PluginManager.getInstance().preLoad(application);

            // 数据上传（安装和激活）
            LogManager.getInstance().uploadInstalls(activity, new InstallLog(application.getApplicationContext()));
            // 数据上传（心跳）
            HeartbeatLogManager.getInstance().startOrSkipUploadHeartbeatLogs(activity);

            // 登录成功后关联第三方 ID
            AuthManager.setLoginSuccessDispatcher(new AuthDispatcherSuccess<UnionUser>() {
                // Login-success hook kept by AuthManager: the three-argument form links the
                // third-party id in param with the user id through PluginManager, and the
                // two-argument form only logs.
                @Override
                public void onSuccess(String msg, String param, UnionUser data) {
                    Logger.print("Method - setLoginSuccessDispatcher onSuccess", "onSuccess url: " + msg + " _ " + param + " -- " + data);

                    // Prefers the activity captured from the initSDK call; when that is null it
                    // falls back to lifecycleCallback's current activity, but only if
                    // lifecycleCallback has an application context.
                    if (activity != null) {
                        PluginManager.getInstance().relationThirdId(activity, param, data.getUserId());
                    } else {
                        if (lifecycleCallback.getApplicationContext() != null) {
                            PluginManager.getInstance().relationThirdId(lifecycleCallback.getCurrentActivity(), param, data.getUserId());
                        }
                    }

                }

                @Override
                public void onSuccess(String msg, UnionUser data) {
                    Logger.print("Method - setLoginSuccessDispatcher onSuccess", "onSuccess: " + msg + " _ " + data);
                }
            });

            // 初始化本地数据
            UIDataStorage.init(activity);

            // 欧盟用户走授权流程
            String euType = MetaData.getInstance(activity).getValue("UNION_EU_TYPE");
            // Only the metadata value "1" selects the consent path: EUStorage.init then receives
            // the callback and, in place of this method, decides storage grants, the install
            // update and ad plugin start. Any other value grants both storage flags, re-uploads
            // the install record and starts the ad plugins at once with the same callback.
            if (!TextUtils.isEmpty(euType) && TextUtils.equals(euType, "1")) {
                EUStorage.init(application, activity, callback);
            } else {
                Device.setIsGrantedAdStorage(true);
                Device.setIsGrantedAnalyticsStorage(true);
                // 更新安装上报
                LogManager.getInstance().updateUploadInstalls(application, new InstallLog(application));
                // 初始化广告插件
                PluginManager.getInstance().initPluginAdvertising(activity, callback);
            }

            // 检测版本更新
            UnionHttpApi.updateApp(application, new UpdateVersion(Device.get(11)), new DispatcherSuccess<UnionVersion>() {
                // A null version response is ignored; update types 1 and 2 show
                // UnionUpdateAppDialog on the init activity, and any other value shows nothing.
                @Override
                public void onSuccess(String msg, UnionVersion data) {
                    if (data == null) {
                        return;
                    }
                    if (data.updateType == 1 || data.updateType == 2) {
                        new UnionUpdateAppDialog(activity, data).show();
                    }
                }
            }, new TypeToken<Resp<UnionVersion>>() {
            });

            // 清空网络诊断数据
            NetDiagStorage.getInstance(activity).clear();
            // 延迟启动网络诊断
            new Handler().postDelayed(new Runnable() {
                // The stored diagnosis data is cleared synchronously before this; new Handler()
                // binds to the current thread's looper, which is the main looper because of the
                // check above, so diagnosis starts on the main thread 1000 ms later.
                @Override
                public void run() {
                    NetDiag.getInstance().initNetDiagnosis(activity);
                }
            }, 1000L);

            // 执行启动 Intent
            ActivityIntent.executeIntent(activity);

            // Uses the same sandbox metadata flag that switched Logger's debug mode earlier,
            // adding the floating marker in sandbox mode and removing it otherwise.
            if (MetaData.getInstance(activity).isSandbox()) {
                // 打开沙箱模式悬浮标
                SandboxFloatDragView.get().add();
            } else {
                SandboxFloatDragView.get().remove();
            }
        } catch (Exception e) {
            // Failure is reported as -1 with "初始化失败: " plus the exception message; isInit stays
            // false unless a callback already passed to a plugin reports success.
            DispatcherManager.getInstance().onFailure(callback, -1, "初始化失败: " + e.getMessage());
        }
    }

    /**
     * 一般放入Application 代理方法里面
     *
     * @param context
     * @return 最终生效的 context
     */
    @Override
    public Context attachBaseContext(Context context) {
        // Returns the given context unchanged; only logs.
        Logger.print("Method - attachBaseContext", context);
        return context;
    }

    /**
     * 以下方法需要在 Activity 对应的生命周期中调用。
     */
    @Override
    public void onStart(Activity activity) {
        // These Activity hooks reach only ChannelManager; the application-level listener
        // registered in initSDK drives the plugins and log managers separately.
        Logger.print("Method - onStart", activity);
        ChannelManager.getInstance().onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        Logger.print("Method - onResume", activity);
        ChannelManager.getInstance().onResume(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        Logger.print("Method - onRestart", activity);
        ChannelManager.getInstance().onRestart(activity);
    }

    @Override
    public void onPause(Activity activity) {
        Logger.print("Method - onPause", activity);
        ChannelManager.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        Logger.print("Method - onStop", activity);
        ChannelManager.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        Logger.print("Method - onDestroy", activity);
        ChannelManager.getInstance().onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        Logger.print("Method - onNewIntent", activity);
        ChannelManager.getInstance().onNewIntent(activity, intent);
    }

    /**
     * Every result is first offered to PluginManager, WebViewDialogManager and ChannelManager in
     * that order, whatever its code; the SDK's own request codes are handled afterwards.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Logger.print("Method - onActivityResult", requestCode, resultCode, data);
        PluginManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        WebViewDialogManager.getInstance().onActivityResult(requestCode, resultCode, data);
        ChannelManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);

        // A PST result is acted on only when resultCode equals RESULT_CODE_PST. For the two listed
        // game ids a result dialog opens on the activity Pst stored in pstHelper; otherwise the
        // dispatcher Pst stored is completed. Any other result code leaves that dispatcher
        // uncalled.
        if (requestCode == UnionConstants.REQUEST_CODE_PST) { // PST Activity 回调
            if (resultCode == UnionConstants.RESULT_CODE_PST) {
                String gameId = MetaData.getInstance(activity).getGameId();
                if (!TextUtils.isEmpty(gameId) && (gameId.equals("10001") || gameId.equals("10063"))) {
                    new UnionPstResultDialog(Pst.getActivity()).show();
                } else {
                    DispatcherManager.getInstance().onComplete(Pst.getDispatcher());
                }
            }
        } else if (requestCode == UnionConstants.REQUEST_CODE_APP_SETTING_PERMISSION) { // 跳转系统权限设置页返回
            // Fires the handler set in showAppSettingDialog, which re-checks the permissions, then
            // clears it so a later return from settings cannot fire it twice.
            DispatcherManager.getInstance().onSuccess(appSettingDispatcher, "success", new None());
            appSettingDispatcher = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.print("Method - onRequestPermissionsResult", requestCode, permissions, grantResults);
        // The callbacks stored by requestPermissions are consumed once and dropped, so any later
        // result that reaches this method is forwarded with null callbacks.
        Permissions.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionCallbacks);
        permissionCallbacks = null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.print("Method - onWindowFocusChanged", hasFocus);
    }

    @Override
    public void onAttachedToWindow() {
        Logger.print("Method - onAttachedToWindow");
    }

    @Override
    public void onDetachedFromWindow() {
        Logger.print("Method - onDetachedFromWindow");
    }

    @Override
    public void dispatchTouchEvent(Activity activity, MotionEvent event) {
        // Records action, coordinates and wall-clock milliseconds for the heartbeat log; the
        // method returns nothing, so it never consumes the event.
        HeartbeatLogManager.getInstance().saveMotionEvent(event.getAction(), event.getX(), event.getY(), System.currentTimeMillis());
    }

    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        Logger.print("Method - onKeyDown", activity, keyCode, event);
        // The return value is ChannelManager's answer, which the host should return from its own
        // onKeyDown.
        return ChannelManager.getInstance().onKeyDown(activity, keyCode, event);
    }

    // ================================================= 监听 =================================================

    @Override
    public void setUnionListener(UnionListener listener) {
        Logger.print("Method - setUnionListener", listener);
        // Stored in DispatcherManager, the object through which this class sends every dispatcher
        // result.
        DispatcherManager.getInstance().setUnionListener(listener);
    }

    // ================================================= 支付 =================================================

    /**
     * 获取商品详情
     *
     * @param activity
     * @param skuIds
     * @param dispatcher
     */
    @Override
    public void getProductIdDetails(Activity activity, List<String> skuIds, final Dispatcher<Map<String, UnionSku>> dispatcher) {
        // Only logs; doApi calls this overload when the payload has no disableLoading value.
        Logger.print("Method - getProductIdDetails", activity, skuIds, dispatcher);
    }

    @Override
    public void getProductIdDetails(Activity activity, List<String> skuIds, boolean disableLoading, final Dispatcher<Map<String, UnionSku>> dispatcher) {
        // Only logs; doApi calls this overload when disableLoading is present, passing true only
        // for the value "1".
        Logger.print("Method - getProductIdDetails", activity, skuIds, disableLoading, disableLoading);
    }

    /**
     * 订阅
     *
     * @param activity
     * @param unionPay
     * @param dispatcher
     */
    @Override
    public void subscribe(Activity activity, UnionPay unionPay, final Dispatcher<JsonObject> dispatcher) {
        // Only logs; doApi reaches it with a UnionPay built from the JSON payload.
        Logger.print("Method - subscribe", activity, unionPay, dispatcher);
    }

    /**
     * 游戏调用此方法进行支付
     *
     * @param activity
     * @param unionPay
     * @param dispatcher
     */
    @Override
    public void purchase(final Activity activity, final UnionPay unionPay, final Dispatcher<JsonObject> dispatcher) {
        // Gated by the locker. When the config requests the age popup and CommonStorage.isNeedAge
        // is set, AgeSelectDialog decides the outcome: its first action fails the dispatcher with
        // "Age not selected", its second continues into pstCheck. Otherwise pstCheck runs at once.
        Logger.print("Method - purchase", activity, unionPay, dispatcher);
        if (locker.allowClick("purchase")) {
            if (ConfigStorage.getCfg().getIsNeedJpAgePopup() && CommonStorage.isNeedAge) {
                new AgeSelectDialog(activity, new Action() {
                    @Override
                    public void run() throws Throwable {
                        DispatcherManager.getInstance().onFailure(dispatcher, -1, "Age not selected");
                    }
                }, new Action() {
                    @Override
                    public void run() throws Throwable {
                        pstCheck(activity, unionPay, dispatcher);
                    }
                }).show();
            } else {
                pstCheck(activity, unionPay, dispatcher);
            }
        }
    }

    /**
     * Routes a purchase by the UNION_PACKAGE_TYPE metadata: "1" asks the server which payment path
     * to use, "2" goes to purchaseChannel, and an empty or any other value goes to
     * purchaseDefault.
     */
    private void pstCheck(final Activity activity, final UnionPay unionPay, final Dispatcher<JsonObject> dispatcher) {
        String packageType = MetaData.getInstance(activity).getValue("UNION_PACKAGE_TYPE");
        if (!TextUtils.isEmpty(packageType)) {
            if (TextUtils.equals(packageType, "1")) {
                // A null payment stops only the type "1" path: a toast is shown, and the
                // dispatcher is not called.
                if (unionPay == null) {
                    Toaster.show(activity, "unionPResult is null,please try it again.");
                    return;
                }
                // 显示loading
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewManager.showLoading(activity);
                    }
                });
                UnionHttpApi.checkPst(activity, new CheckPstRequest(unionPay.getSkuId(), unionPay.getAmount(), unionPay.getCurrency(), unionPay.getServerId(), unionPay.getServerName(), unionPay.getRoleId(), unionPay.getRoleName()), new DispatcherCallback<PstResult>() {
                    @Override
                    public void onSuccess(String msg, PstResult result) {
                        // 隐藏loading
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ViewManager.dismissLoading();
                            }
                        });
                        // Decision on the server's psts value: "2" opens web payment, "3" goes to
                        // the PST channel picker, and a null result, an empty value or any other
                        // value falls back to purchaseDefault. For example, psts "3" calls
                        // pstHelper with this result.
                        if (result == null || TextUtils.isEmpty(result.psts)) {
                            purchaseDefault(activity, unionPay, dispatcher);
                            return;
                        }
                        switch (result.psts) {
                            case "2":
                                purchaseWebPayment(activity, unionPay, dispatcher);
                                break;
                            case "3":
                                pstHelper(activity, unionPay, result, dispatcher);
                                break;
                            default:
                                purchaseDefault(activity, unionPay, dispatcher);
                                break;
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        Logger.print("SDKBase", "onFailure", msg);
                        // 隐藏loading
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ViewManager.dismissLoading();
                            }
                        });
                        // A failed or erroring check still proceeds with purchaseDefault, so the
                        // purchase goes ahead even when the routing request fails.
                        purchaseDefault(activity, unionPay, dispatcher);
                    }

                    @Override
                    public void onError(Exception e) {
                        Logger.print("SDKBase", "onError", e);
                        // 隐藏loading
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ViewManager.dismissLoading();
                            }
                        });
                        purchaseDefault(activity, unionPay, dispatcher);
                    }
                }, new TypeToken<Resp<PstResult>>() {
                });
            } else if (TextUtils.equals(packageType, "2")) {
                purchaseChannel(activity, unionPay, dispatcher);
            } else {
                purchaseDefault(activity, unionPay, dispatcher);
            }
        } else {
            purchaseDefault(activity, unionPay, dispatcher);
        }
    }

    @Override
    public void purchaseDefault(Activity activity, UnionPay unionPay, final Dispatcher<JsonObject> dispatcher) {
        Logger.print("Method - a", activity, unionPay, dispatcher);
    }

    @Override
    public void purchaseWebPayment(Activity activity, UnionPay unionPay, final Dispatcher<JsonObject> dispatcher) {
        // Builds the web-pay URL from the config's gtUrl plus sixteen query parameters and opens
        // it in the WebView dialog. A missing config or an empty gtUrl only toasts; the dispatcher
        // is used only when encoding fails, and a successful open reports nothing to it.
        Logger.print("Method - b", activity, unionPay, dispatcher);
        if (locker.allowClick("b")) {
            if (ConfigStorage.getCfg() == null) {
                Toaster.show(activity, "Sorry, please close the game and open it again");
                return;
            }
            if (TextUtils.isEmpty(ConfigStorage.getCfg().getGtUrl())) {
                Toaster.show(activity, "Sorry, Something is wrong, please close the game and open it again");
                return;
            }
            String userId = AuthManager.currentLoginUser(activity).getUserId();
            String token = AuthManager.currentLoginUser(activity).getToken();
            String gameId = MetaData.getInstance(activity).getGameId();
            String language = Device.getLanguage();
            String platform = MetaData.getInstance(activity).getValue("UNION_PLATFORM");
            // The double is turned into text by concatenation, so 9.99 gives "9.99" and 10 gives
            // "10.0".
            String amount = unionPay.getAmount() + "";
            // Always empty, so the skuDesc parameter is sent as an empty value.
            String productName = "";
            String appId = MetaData.getInstance(activity).getValue("UNION_APP_ID");

            String currency = unionPay.getCurrency();
            String cpOrderId = unionPay.getCpOrderId();
            String ext = unionPay.getExt();
            String productId = unionPay.getSkuId();

            String roleId = unionPay.getRoleId();
            String roleName = unionPay.getRoleName();
            String serverId = unionPay.getServerId();
            String serverName = unionPay.getServerName();

            // URLEncoder applies form encoding, so a space becomes "+"; a null field makes encode
            // throw, and the catch turns that into onError with no page opened.
            try {
                userId = URLEncoder.encode(userId, "UTF-8");
                token = URLEncoder.encode(token, "UTF-8");
                gameId = URLEncoder.encode(gameId, "UTF-8");
                language = URLEncoder.encode(language, "UTF-8");
                platform = URLEncoder.encode(platform, "UTF-8");
                amount = URLEncoder.encode(amount, "UTF-8");
                productName = URLEncoder.encode(productName, "UTF-8");

                appId = URLEncoder.encode(appId, "UTF-8");
                currency = URLEncoder.encode(currency, "UTF-8");
                cpOrderId = URLEncoder.encode(cpOrderId, "UTF-8");
                ext = URLEncoder.encode(ext, "UTF-8");
                productId = URLEncoder.encode(productId, "UTF-8");

                roleId = URLEncoder.encode(roleId, "UTF-8");
                roleName = URLEncoder.encode(roleName, "UTF-8");
                serverId = URLEncoder.encode(serverId, "UTF-8");
                serverName = URLEncoder.encode(serverName, "UTF-8");
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
                DispatcherManager.getInstance().onError(dispatcher, e);
                return;
            }

            StringBuilder payUrlSb = new StringBuilder();
            payUrlSb.append(ConfigStorage.getCfg().getGtUrl());
            // Chooses the separator from gtUrl: "pay?a=1" gets "&userId=..." appended, while "pay"
            // gets "?userId=...".
            if (ConfigStorage.getCfg().getGtUrl().contains("?")) {
                payUrlSb.append(String.format(
                        "&userId=%s&authorization=%s&gameId=%s&language=%s"
                                + "&platform=%s&amount=%s&skuId=%s&skuDesc=%s"
                                + "&appId=%s&currency=%s&cpOrderId=%s&ext=%s"
                                + "&serverId=%s&serverName=%s&roleId=%s&roleName=%s",
                        userId, token, gameId, language, platform, amount, productId, productName,
                        appId, currency, cpOrderId, ext, serverId, serverName, roleId, roleName));
            } else {
                payUrlSb.append(String.format(
                        "?userId=%s&authorization=%s&gameId=%s&language=%s"
                                + "&platform=%s&amount=%s&skuId=%s&skuDesc=%s"
                                + "&appId=%s&currency=%s&cpOrderId=%s&ext=%s"
                                + "&serverId=%s&serverName=%s&roleId=%s&roleName=%s",
                        userId, token, gameId, language, platform, amount, productId, productName,
                        appId, currency, cpOrderId, ext, serverId, serverName, roleId, roleName));
            }

            String payUrl = payUrlSb.toString();
            // 链接含登录凭证，不写入日志
            Log.d("TAG", "purchase: open web payment");
            WebViewDialogManager.getInstance().openUrl(activity, payUrl);
        }
    }

    /**
     * 渠道支付。如果需要渠道支付，则覆写该方法
     * 当包的打包类型为 2 时调用
     *
     * @param activity
     * @param unionPay
     * @param dispatcher
     */
    @Override
    public void purchaseChannel(Activity activity, UnionPay unionPay, final Dispatcher<JsonObject> dispatcher) {
        // Reached from pstCheck when the package type is "2"; only logs here.
        Logger.print("Method - c", activity, unionPay, dispatcher);
    }

    // ================================================= 登录 =================================================

    /**
     * 登录认证
     *
     * @param activity
     * @param iDispatcherCallback
     */
    @Override
    public void signIn(final Activity activity, final Dispatcher<UnionUser> iDispatcherCallback) {
        // A set ignoreSignIn flag returns silently with no callback at all; unlike that, a missing
        // init reports -1 to the dispatcher. With a stored access token the token is validated
        // with the server; without one, defaultLogin runs the visitor path.
        Logger.print("Method - signIn", activity, iDispatcherCallback);
        if (CommonStorage.ignoreSignIn) {
            Logger.print("SDKBase", "signIn", "账号注销了，忽略快捷登录");
            return;
        }
        if (!isInit) {
            DispatcherManager.getInstance().onFailure(iDispatcherCallback, -1, "请在SDK初始化回调成功后再调用此接口");
            return;
        }
        if (locker.allowClick("signIn")) {
            SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_start");
            // The start event is tracked before the locker check decides anything else, once per
            // allowed call, whichever branch follows.
            if (AuthManager.accessTokenIsExist(activity)) { // 本地有登录信息
                final DispatcherCallback<UnionUser> dispatcher = new DispatcherCallback<UnionUser>() {
                    @Override
                    public void onSuccess(String msg, UnionUser data) {
                        // The register event is tracked only for newly created accounts.
                        // canSilentReward is then set so that the next trackRole call runs
                        // reissueRewardsSilently once.
                        if (data.isCreate()) {
                            SDKTrackManager.getInstance().trackRegisterEvent(activity);
                        }
                        SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_success");
                        DispatcherManager.getInstance().onSuccess(iDispatcherCallback, msg, data);
                        // 静默发放完成标记
                        CommonStorage.canSilentReward = true;
                        // A null config counts as "not review status 2", so the floating view is
                        // shown unless the status is 2 or UNION_LOGIN_FLOAT_TYPE is "1".
                        if (ConfigStorage.getCfg() == null || (ConfigStorage.getCfg() != null && ConfigStorage.getCfg().getReviewStatus() != 2)) {
                            if (!TextUtils.equals(MetaData.getInstance(activity).getValue("UNION_LOGIN_FLOAT_TYPE"), "1")) {
                                // 展示悬浮球
                                LoginFloatViewManager.getInstance().showFloatingView();
                            }

                        }

                        // 登录记录存储
                        DataRepository.getInstance(activity).updateLoginRecordToken(data.getUserId(), data.getToken());

                        // Runs after the game's dispatcher has already received success, so the
                        // code request and its tracking cannot change the login result.
                        PluginPlayGames.getInstance().getCode(activity, new DispatcherSuccess<String>() {
                            @Override
                            public void onSuccess(String msg, String data) {
                                Log.e("TAG", "onSuccess: " + msg + " - " + data);
                                SDKTrackManager.getInstance().trackParamOnlyLog(activity, "play_games_services_code", "pgs_code", data);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Code 101 after a visitor login retries defaultLogin and returns before
                        // tracking, so the game gets the retry's result. Other 101s, -1 and 1 open
                        // the account switch dialog; 1023 and 1050 show the server message. For
                        // example, code 1 after an account login opens the dialog, is tracked and
                        // then fails with code 1.
                        String loginType = Cache.getInstance().getFileCache(activity.getApplicationContext()).readString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE);
                        if (code == 101 && TextUtils.equals(loginType, UnionConstants.LOGIN_TYPE_VISITOR)) {
                            defaultLogin(activity, true, iDispatcherCallback);
                            return;
                        } else if (code == 101 || code == -1 || code == 1) {
                            FeatureLaunch.launchAccountSwitchDialog(activity, false, null);
                        } else if (code == 1023 || code == 1050) {
                            FeatureLaunch.launchPromptDialog(activity, msg);
                        }
                        SDKTrackManager.getInstance().trackFailureEvent(activity, "sdk_login_failure", code, msg);
                        DispatcherManager.getInstance().onFailure(iDispatcherCallback, code, msg);
                    }

                    @Override
                    public void onError(Exception e) {
                        // Every exception is tracked under ERROR_CODE_NETWORK_ERROR, whatever its
                        // actual type.
                        SDKTrackManager.getInstance().trackFailureEvent(activity, "sdk_login_error", UnionConstants.ERROR_CODE_NETWORK_ERROR, e.getMessage());
                        DispatcherManager.getInstance().onError(iDispatcherCallback, e);
                    }
                };
                // The token request and the visitor path share the same game dispatcher, so the
                // game receives one result whichever branch runs.
                UnionHttpApi.signInWithAccessToken(activity, new DispatcherWithLoading<>(activity, dispatcher), new TypeToken<Resp<UnionUser>>() {
                });
            } else {
                defaultLogin(activity, true, iDispatcherCallback);
            }
        }
    }

    /**
     * 第三方登录
     *
     * @param activity
     * @param type
     * @param iDispatcherCallback
     */
    @Override
    public void signInWithThird(final Activity activity, final String type, final Dispatcher<UnionUser> iDispatcherCallback) {
        // Only the four listed type strings are accepted, matched case-sensitively; any other
        // string toasts without calling the dispatcher, and a null type throws from equals.
        Logger.print("Method - signInWithThird", activity, type, iDispatcherCallback);

        if (type.equals("facebook") ||
                type.equals("google") ||
                type.equals("pgs") ||
                type.equals("vk")) {
            if (locker.allowClick("signInWithThird")) {
                // Records the type as the latest login type, which signIn's failure handling and
                // getInfo's latest_login_type read, before passing success to the game.
                final DispatcherCallback<UnionUser> dispatcher = new DispatcherCallback<UnionUser>() {
                    @Override
                    public void onSuccess(String msg, UnionUser data) {
                        Cache.getInstance().getFileCache(activity.getApplicationContext()).writeString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE, type);

                        DispatcherManager.getInstance().onSuccess(iDispatcherCallback, msg, data);

                        PluginPlayGames.getInstance().getCode(activity, new DispatcherSuccess<String>() {
                            @Override
                            public void onSuccess(String msg, String data) {
                                Log.e("TAG", "onSuccess: " + msg + " - " + data);
                                SDKTrackManager.getInstance().trackParamOnlyLog(activity, "play_games_services_code", "pgs_code", data);
                            }
                        });
                    }


                    @Override
                    public void onFailure(int code, String msg) {
                        DispatcherManager.getInstance().onFailure(iDispatcherCallback, code, msg);
                    }


                    @Override
                    public void onError(Exception e) {
                        DispatcherManager.getInstance().onError(iDispatcherCallback, e);
                    }
                };

                // Turns the plugin's login result into a server request: "pgs" sends the "code"
                // value wrapped as a JSON object with key code, "vk" sends "openId" as open_id,
                // and the other two types send openId and openUserInfo through signInWithThird.
                DispatcherCallback<JsonObject> callback = new DispatcherCallback<JsonObject>() {
                    @Override
                    public void onSuccess(String msg, JsonObject data) {
                        Log.e("TAG", "onSuccess: " + data);
                        if (TextUtils.equals("pgs", type)) {
                            LoginWithBindThird bindThird = new LoginWithBindThird(type, "{\"code\":\"" + data.get("code").getAsString() + "\"}");
                            UnionHttpApi.signInWithBindThird(activity, bindThird, new DispatcherWithLoading<>(activity, dispatcher), new TypeToken<Resp<UnionUser>>() {
                            });
                        } else if (TextUtils.equals("vk", type)) {
                            LoginWithBindThird bindThird = new LoginWithBindThird(type, "{\"open_id\":\"" + data.get("openId").getAsString() + "\"}");
                            UnionHttpApi.signInWithBindThird(activity, bindThird, new DispatcherWithLoading<>(activity, dispatcher), new TypeToken<Resp<UnionUser>>() {
                            });
                        } else {
                            String openId = data.get("openId").getAsString();
                            String openUserInfo = data.get("openUserInfo").getAsString();
                            SignInWithThird signInWithThird = new SignInWithThird(type, openId, openUserInfo);
                            UnionHttpApi.signInWithThird(activity, signInWithThird, new DispatcherWithLoading<>(activity, dispatcher), new TypeToken<Resp<UnionUser>>() {
                            });
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Plugin failures and errors go through the inner dispatcher so that they
                        // reach the game the same way as server failures; the latest login type is
                        // written only on success.
                        DispatcherManager.getInstance().onFailure(dispatcher, code, msg);
                    }

                    @Override
                    public void onError(Exception e) {
                        DispatcherManager.getInstance().onError(dispatcher, e);
                    }
                };
                // The type was already validated, so the default branch receives only "pgs".
                switch (type) {
                    case "facebook":
                        PluginFacebook.getInstance().login(activity, callback);
                        break;
                    case "google":
                        PluginFirebase.getInstance().login(activity, callback);
                        break;
                    case "vk":
                        PluginVK.getInstance().login(activity, callback);
                        break;
                    default:
                        PluginPlayGames.getInstance().login(activity, callback);
                        break;
                }
            }

        } else {
            Toaster.show(activity, type + " Login is not support yet");
        }
    }


    /**
     * Same plugin selection as signInWithThird but without the type check, locker or server
     * exchange, so the caller gets the plugin's raw JsonObject; any string other than the three
     * named cases goes to PluginPlayGames.
     */
    public void signInThirdInfo(final Activity activity, final String type, final Dispatcher<JsonObject> dispatcher) {
        switch (type) {
            case "facebook":
                PluginFacebook.getInstance().login(activity, dispatcher);
                break;
            case "google":
                PluginFirebase.getInstance().login(activity, dispatcher);
                break;
            case "vk":
                PluginVK.getInstance().login(activity, dispatcher);
                break;
            default:
                PluginPlayGames.getInstance().login(activity, dispatcher);
                break;
        }
    }

    /**
     * 获取Facebook Friends 列表
     *
     * @param activity
     * @param dispatcher
     */
    public void getFriendsList(final Activity activity, final Dispatcher<JsonObject> dispatcher) {
        // Hands the request straight to PluginFacebook; no locker and no login check.
        PluginFacebook.getInstance().getFriendList(activity, dispatcher);
    }


    /**
     * 账号登录
     *
     * @param activity
     * @param username
     * @param password
     * @param dispatcher
     */
    @Override
    public void signInWithAccount(final Activity activity, final String username, final String password, final Dispatcher<UnionUser> dispatcher) {
        // The log line includes the username but not the password; an empty field only toasts and
        // the dispatcher is not called.
        Logger.print("Method - signInWithAccount", activity, username, dispatcher);
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            Toaster.show(activity, "username or password is empty");
            return;
        }
        if (locker.allowClick("signInWithAccount")) {
            // On success, LOGIN_TYPE_ACCOUNT becomes the latest login type before the game is
            // told.
            final DispatcherCallback<UnionUser> callback = new DispatcherCallback<UnionUser>() {
                @Override
                public void onSuccess(String msg, UnionUser data) {
                    Cache.getInstance().getFileCache(activity.getApplicationContext()).writeString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE, UnionConstants.LOGIN_TYPE_ACCOUNT);
                    DispatcherManager.getInstance().onSuccess(dispatcher, msg, data);
                }


                @Override
                public void onFailure(int code, String msg) {
                    DispatcherManager.getInstance().onFailure(dispatcher, code, msg);
                }


                @Override
                public void onError(Exception e) {
                    DispatcherManager.getInstance().onError(dispatcher, e);
                }
            };
            UnionHttpApi.loginByUsernameAndPwd(activity, new SignInWithAccount(username, password), new DispatcherWithLoading<>(activity, callback), new TypeToken<Resp<UnionUser>>() {
            });
        }
    }

    /**
     * 账号登出
     *
     * @param activity
     * @param iDispatcherCallback
     */
    @Override
    public void logout(final Activity activity, final Dispatcher<None> iDispatcherCallback) {
        Logger.print("Method - logout", activity, iDispatcherCallback);
        if (locker.allowClick("logout")) {
            // Logout is handled entirely by UnionHttpApi; this method clears no local state itself
            // and passes the server's result through.
            UnionHttpApi.logout(activity, new DispatcherWithLoading<>(activity, iDispatcherCallback), new TypeToken<Resp<None>>() {
            });
        }
    }

    /**
     * 账号绑定
     *
     * @param activity
     * @param type
     * @param iDispatcherCallback
     */
    @Override
    public void bindWithThird(final Activity activity, final String type, final Dispatcher<UnionUser> iDispatcherCallback) {
        // Same type check and plugin selection as signInWithThird, but results go straight to the
        // game's dispatcher through onlyBindThird, and the latest login type is not changed.
        Logger.print("Method - bindWithThird", activity, type, iDispatcherCallback);

        if (type.equals("facebook")
                || type.equals("google")
                || type.equals("pgs")
                || type.equals("vk")) {
            if (locker.allowClick("bindWithThird")) {
                DispatcherCallback<JsonObject> callback = new DispatcherCallback<JsonObject>() {
                    @Override
                    public void onSuccess(String msg, JsonObject data) {
                        if (TextUtils.equals("pgs", type)) {
                            // "pgs" uses the four-argument request with empty openId and user info
                            // and only the code; "vk" uses ThirdSignInRequest with the openId
                            // alone.
                            OnlyBindThird onlyBindThird = new OnlyBindThird(type, "", "", data.get("code").getAsString());
                            UnionHttpApi.onlyBindThird(activity, onlyBindThird, new DispatcherWithLoading<>(activity, iDispatcherCallback), new TypeToken<Resp<UnionUser>>() {
                            });

                        } else if (TextUtils.equals("vk", type)) {
                            ThirdSignInRequest signInRequest = new ThirdSignInRequest(type, data.get("openId").getAsString());
                            UnionHttpApi.onlyBindThird(activity, signInRequest, new DispatcherWithLoading<>(activity, iDispatcherCallback), new TypeToken<Resp<UnionUser>>() {
                            });

                        } else {
                            String openId = data.get("openId").getAsString();
                            String openUserInfo = data.get("openUserInfo").getAsString();
                            UnionHttpApi.onlyBindThird(activity, new OnlyBindThird(type, openId, openUserInfo), new DispatcherWithLoading<>(activity, iDispatcherCallback), new TypeToken<Resp<UnionUser>>() {
                            });
                        }
                    }


                    @Override
                    public void onFailure(int code, String msg) {
                        DispatcherManager.getInstance().onFailure(iDispatcherCallback, code, msg);
                    }


                    @Override
                    public void onError(Exception e) {
                        DispatcherManager.getInstance().onError(iDispatcherCallback, e);
                    }
                };
                switch (type) {
                    case "facebook":
                        PluginFacebook.getInstance().login(activity, callback);
                        break;
                    case "google":
                        PluginFirebase.getInstance().login(activity, callback);
                        break;
                    case "vk":
                        PluginVK.getInstance().login(activity, callback);
                        break;
                    default:
                        PluginPlayGames.getInstance().login(activity, callback);
                        break;
                }
            }

        } else {
            Toaster.show(activity, type + " Binding is not support yet");
        }
    }

    /**
     * 账号绑定
     *
     * @param activity
     * @param username
     * @param password
     * @param guardCode
     * @param dispatcher
     */
    @Override
    public void bindWithAccount(final Activity activity, final String username, final String password, final String guardCode, final Dispatcher<UnionUser> dispatcher) {
        // All three fields are required; the password is kept out of the log line, and an empty
        // field toasts without calling the dispatcher.
        Logger.print("Method - bindWithAccount", activity, username, guardCode, dispatcher);
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(guardCode)) {
            Toaster.show(activity, "username or password or captcha is empty");
            return;
        }
        if (locker.allowClick("bindWithAccount")) {
            UnionHttpApi.bindWithUsernameAndPwd(activity, new BindWithAccount(username, password, guardCode), new DispatcherWithLoading<>(activity, dispatcher), new TypeToken<Resp<UnionUser>>() {
            });
        }
    }

    /**
     * 请求邮箱验证码
     *
     * @param activity
     * @param email
     * @param dispatcher
     */
    @Override
    public void sendGuardCode(Activity activity, String email, Dispatcher<None> dispatcher) {
        Logger.print("Method - sendGuardCode", activity, email, dispatcher);

        if (TextUtils.isEmpty(email)) {
            Toaster.show(activity, "Email is empty");
            return;
        }
        if (locker.allowClick("sendGuardCode")) {
            // The purpose is fixed to "bind_email"; doApi fills the email argument from its
            // "username" field.
            UnionHttpApi.sendCaptchaToEmail(activity, new SendGuardCode(email, "bind_email"), new DispatcherWithLoading<>(activity, dispatcher), new TypeToken<Resp<None>>() {
            });
        }
    }

    /**
     * 忘记密码（即重置密码）
     *
     * @param activity
     * @param username
     * @param password
     * @param captcha
     * @param iDispatcherCallback
     */
    @Override
    public void forgotPassword(final Activity activity, final String username, final String password, final String captcha, final Dispatcher<None> iDispatcherCallback) {
        Logger.print("Method - forgotPassword", activity, username, captcha, iDispatcherCallback);
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(captcha)) {
            Toaster.show(activity, "username or password or captcha is empty");
            return;
        }
        if (locker.allowClick("forgotPassword")) {
            UnionHttpApi.forgotPassword(activity, new ForgotPassword(username, password, captcha), new DispatcherWithLoading<>(activity, iDispatcherCallback), new TypeToken<Resp<None>>() {
            });
        }
    }

    /**
     * 修改密码
     *
     * @param activity
     * @param password
     * @param newPassword
     * @param iDispatcherCallback
     */
    @Override
    public void changePassword(final Activity activity, final String password, final String newPassword, final Dispatcher<None> iDispatcherCallback) {
        Logger.print("Method - changePassword", activity, iDispatcherCallback);
        // An empty field toasts and the dispatcher is not called.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(newPassword)) {
            Toaster.show(activity, "password or newPassword is empty");
            return;
        }
        // An unchanged password succeeds at once with "Successfully", skipping both the network
        // and the locker; for example "abc" to "abc" never reaches the server.
        if (password.equals(newPassword)) { // 密码无变更
            DispatcherManager.getInstance().onSuccess(iDispatcherCallback, "Successfully", new None());
            return;
        }

        if (locker.allowClick("changePassword")) {
            UnionHttpApi.changePassword(activity, new ChangePassword(password, newPassword), new DispatcherWithLoading<>(activity, iDispatcherCallback), new TypeToken<Resp<None>>() {
            });
        }
    }

    /**
     * 游客登录
     *
     * @param activity
     * @param dispatcher
     */
    @Override
    public void signInWithVisitor(Activity activity, Dispatcher<UnionUser> dispatcher) {
        Logger.print("Method - signInWithVisitor", activity, dispatcher);
        if (locker.allowClick("signInWithVisitor")) {
            // Unlike signIn, this path checks neither isInit nor ignoreSignIn; doApi's
            // "defaultLogin" and "signInWithVisitor" cases both end here.
            defaultLogin(activity, true, dispatcher);
        }
    }

    @Override
    public void showSwitchAccount(Activity activity) {
        Logger.print("Method - showSwitchAccount", activity);
        if (locker.allowClick("showSwitchAccount")) {
            // Opens the dialog with true and no dispatcher; the overload below passes the caller's
            // dispatcher and shares this locker key.
            FeatureLaunch.launchAccountSwitchDialog(activity, true, null);
        }
    }

    public void showSwitchAccount(Activity activity, Dispatcher<UnionUser> dispatcher) {
        Logger.print("Method - showSwitchAccount", activity, dispatcher);
        if (locker.allowClick("showSwitchAccount")) {
            FeatureLaunch.launchAccountSwitchDialog(activity, true, dispatcher);
        }
    }

    @Override
    public void showBindAccount(Activity activity) {
        Logger.print("Method", "showBindAccount", activity);
        if (locker.allowClick("showBindAccount")) {
            FeatureLaunch.launchAccountBindDialog(activity, true, null);
        }
    }

    @Override
    public void showBindPhone(Activity activity) {
        Logger.print("Method", "showBindPhone", activity);
        if (locker.allowClick("showBindPhone")) {
            FeatureLaunch.launchPhoneBindDialog(activity);
        }
    }

    // ================================================= 用户中心 =================================================

    /**
     * PST 支付
     *
     * @param activity
     * @param unionPResult
     * @param dispatcher
     */
    public void pstHelper(Activity activity, UnionPay unionPResult, PstResult pstResult, final Dispatcher<JsonObject> dispatcher) {
        // Pst's activity and dispatcher are replaced before the locker check, so even a throttled
        // call changes what onActivityResult later completes. Without channels, or if the activity
        // cannot be started, the purchase falls back to purchaseDefault; otherwise PstActivity is
        // started with request code REQUEST_CODE_PST.
        Logger.print("Method - pstHelper", activity, unionPResult, pstResult, dispatcher);
        Pst.setActivity(activity);
        Pst.setDispatcher(dispatcher);
        if (!locker.allowClick("pstHelper")) {
            return;
        }
        // A null result, null channels and an empty channel list all count as unavailable.
        if (pstResult == null || pstResult.channels == null || pstResult.channels.isEmpty()) {
            Log.e("TAG", "pstChannel is not available");
            purchaseDefault(activity, unionPResult, dispatcher);
            return;
        }
        try {
            Intent intent = new Intent(activity, PstActivity.class);
            intent.putExtra("unionPResult", unionPResult);
            intent.putExtra("pstResult", pstResult);
            activity.startActivityForResult(intent, UnionConstants.REQUEST_CODE_PST);
        } catch (Exception e) {
            Log.e("TAG", "start PstActivity error", e);
            purchaseDefault(activity, unionPResult, dispatcher);
        }
    }

    /**
     * 获取分享信息
     *
     * @param activity
     * @param data
     * @param dispatcher
     */
    @Override
    public void getSharedMessage(Activity activity, ShareConfigData data, Dispatcher<UnionShareInfo> dispatcher) {
        // Requires a current user with a stored access token, otherwise it only toasts; the
        // dispatcher is passed without a loading wrapper.
        Logger.print("Method - getSharedMessage", activity, data, dispatcher);
        if (AuthManager.currentLoginUser(activity) == null || !AuthManager.accessTokenIsExist(activity)) {
            Toaster.show(activity, "Sorry, please login again");
            return;
        }
        if (locker.allowClick("getSharedMessage")) {
            UnionHttpApi.getShareMessage(activity, data, dispatcher, new TypeToken<Resp<UnionShareInfo>>() {
            });
        }
    }

    /**
     * 预约奖励
     *
     * @param activity
     * @param iDispatcherCallback
     */
    @Deprecated
    public void preRegister(final Activity activity, final Dispatcher<JsonObject> iDispatcherCallback) {
        // Uses the role AuthManager last stored, which may be null.
        Logger.print("Method - preRegister", activity, iDispatcherCallback);
        getPreOrderReward(activity, getRole(), iDispatcherCallback);
    }

    /**
     * 预约奖励
     *
     * @param activity
     * @param role
     * @param iDispatcherCallback
     */
    @Override
    @Deprecated
    public void preRegister(Activity activity, UnionRole role, Dispatcher<JsonObject> iDispatcherCallback) {
        Logger.print("Method - preRegister", activity, role, iDispatcherCallback);
        getPreOrderReward(activity, role, iDispatcherCallback);
    }


    public void getPreOrderReward(final Activity activity, Dispatcher<JsonObject> iDispatcherCallback) {
        Logger.print("Method - getPreOrderReward", activity, iDispatcherCallback);
        getPreOrderReward(activity, getRole(), iDispatcherCallback);
    }

    @Override
    public void getPreOrderReward(final Activity activity, UnionRole role, Dispatcher<JsonObject> iDispatcherCallback) {
        // Only logs; both preRegister overloads, the roleless overload and doApi's
        // getPreOrderReward and preRegister cases all end here.
        Logger.print("Method - getPreOrderReward", activity, role, iDispatcherCallback);
    }


    /**
     * 获取 cs 的 un read 状态
     *
     * @param activity
     * @param dispatcher
     */
    @Override
    public void getCsUnReadStatus(final Activity activity, final Dispatcher<JsonObject> dispatcher) {
        Logger.print("Method - getCsUnReadStatus", activity, dispatcher);
        if (locker.allowClick("getCsUnReadStatus")) {
            UnionHttpApi.getUnReadStatus(activity, new DispatcherWithLoading<>(activity, dispatcher), new TypeToken<Resp<JsonObject>>() {
            });
        }
    }

    /**
     * 打开客服页面(对应支持多语言)
     *
     * @param activity
     */
    public void startCustomService(Activity activity) {
        Logger.print("Method - startCustomService", activity);
        startCustomService(activity, getRole());
    }

    /**
     * 打开客服页面(对应支持多语言)
     *
     * @param activity
     */
    @Override
    public void startCustomService(Activity activity, UnionRole unionRole) {
        Logger.print("Method - startCustomService", activity, unionRole);
        startCustomService(activity, unionRole, "");
    }

    /**
     * 打开客服页面(对应支持多语言)
     *
     * @param activity
     */
    public void startCustomService(Activity activity, UnionRole unionRole, String type) {
        Logger.print("Method - startCustomService", activity, unionRole, type);

        // The role is persisted before the config and login checks, so even a call that fails them
        // updates the stored role; a null role leaves the stored one unchanged.
        if (unionRole != null) {
            AuthManager.persistedUnionRole(activity, unionRole);
        }
        if (ConfigStorage.getCfg() == null) {
            Toaster.show(activity, "Sorry, please close the game and open it again");
            return;
        }
        if (TextUtils.isEmpty(ConfigStorage.getCfg().getCsUrl())) {
            Toaster.show(activity, "Sorry, Something is wrong, please close the game and open it again");
            return;
        }
        if (AuthManager.currentLoginUser(activity) == null || !AuthManager.accessTokenIsExist(activity)) {
            Toaster.show(activity, "Sorry, please login again");
            return;
        }
        if (locker.allowClick("startCustomService")) {
            // Only the type "report" opens the workOrder/report page; the two shorter overloads
            // pass "", which opens the default page.
            if (TextUtils.equals("report", type)) {
                WebViewDialogManager.getInstance().openCs(activity, "workOrder/report");
            } else {
                WebViewDialogManager.getInstance().openCs(activity);
            }
        }
    }

    /**
     * 内容分享
     *
     * @param activity
     * @param type       分享平台
     * @param shareData  分享数据
     * @param dispatcher 手动触发回调
     */
    @Override
    public void share(Activity activity, String type, SharePicture shareData, Dispatcher<None> dispatcher) {
        Logger.print("Method - share", activity, type, shareData, dispatcher);
        if (locker.allowClick("share")) {

            // Both share overloads hand the data to PluginManager unchanged and use the same
            // locker key.
            PluginManager.getInstance().share(activity, type, shareData, dispatcher);
        }
    }

    /**
     * 内容分享
     *
     * @param activity
     * @param type       分享渠道
     * @param shareData  分享数据
     * @param dispatcher 手动触发回调
     */
    public void share(Activity activity, String type, UnionShareData shareData, Dispatcher<None> dispatcher) {
        Logger.print("Method - share", activity, type, shareData, dispatcher);
        if (locker.allowClick("share")) {
            PluginManager.getInstance().share(activity, type, shareData, dispatcher);
        }
    }

    /**
     * 获取公告总览信息
     *
     * @param activity
     * @param dispatcher
     */
    @Override
    public void getAnnouncement(final Activity activity, final Dispatcher<JsonObject> dispatcher) {
        Logger.print("Method - getAnnouncement", activity, dispatcher);
        if (locker.allowClick("getAnnouncement")) {
            UnionHttpApi.getAnnouncement(activity, new DispatcherWithLoading<>(activity, dispatcher), new TypeToken<Resp<JsonObject>>() {
            });
        }
    }

    /**
     * 查询服务器公告列表
     *
     * @param activity
     * @param serverId
     * @param pageIndex
     * @param pageSize   每页的大小
     * @param dispatcher 返回公告列表
     */
    @Override
    public void getAnnouncementList(final Activity activity, final String serverId, final int pageIndex, final int pageSize, final Dispatcher<JsonObject> dispatcher) {
        Logger.print("Method - getAnnouncementList", activity, serverId, pageIndex, pageSize, dispatcher);
        if (locker.allowClick("getAnnouncementList")) {
            // The request takes pageSize before pageIndex, the opposite of this method's parameter
            // order; doApi reads both with optInt, so a missing key sends 0.
            UnionHttpApi.getAnnouncementList(activity, new GetAnnouncementList(serverId, pageSize, pageIndex), new DispatcherWithLoading<>(activity, dispatcher), new TypeToken<Resp<JsonObject>>() {
            });
        }
    }


    /**
     * 查询公告详情
     *
     * @param activity
     * @param serverId
     * @param messageId
     * @param dispatcher
     */
    @Override
    public void getAnnouncementDetail(final Activity activity, final String serverId, final int messageId, final Dispatcher<JsonObject> dispatcher) {
        Logger.print("Method - getAnnouncementDetail", activity, serverId, messageId, dispatcher);
        if (locker.allowClick("getAnnouncementDetail")) {
            UnionHttpApi.getAnnouncementDetail(activity, new GetAnnouncementDetail(serverId, messageId), new DispatcherWithLoading<>(activity, dispatcher), new TypeToken<Resp<JsonObject>>() {
            });
        }
    }


    // ================================================= 数据上传 =================================================

    /**
     * 设置用户自定义数据到云端
     *
     * @param activity
     * @param data
     * @param iDispatcherCallback
     */
    @Override
    public void setCloudCustomData(Activity activity, String data, Dispatcher<None> iDispatcherCallback) {
        Logger.print("Method - setCloudCustomData", activity, data, iDispatcherCallback);
        // Empty data returns silently without calling the dispatcher; the request is sent without
        // a loading wrapper.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        if (locker.allowClick("setCloudCustomData")) {
            UnionHttpApi.setCloudCustomData(activity, new SetCloudCustomData(data), iDispatcherCallback, new TypeToken<Resp<None>>() {
            });
        }
    }

    /**
     * 设置语言
     * 语言格式需包含 "_"，如 kr_ko
     *
     * @param activity
     * @param language
     */
    @Override
    public void setLanguage(Activity activity, String language) {
        Logger.print("Method - setLanguage", activity, language);
        // The value must contain "_", as in kr_ko; "en" is rejected with a toast. UIDataStorage is
        // re-initialized after saving so its local data follow the new language.
        if (TextUtils.isEmpty(language) || !language.contains("_")) {
            Toaster.show(activity, "Language format is invalid");
            return;
        }

        LanguageStorage.setGameLanguage(activity, language);
        // 刷新下语言本地数据拉取
        UIDataStorage.init(activity);
    }

    /**
     * 获取语言
     *
     * @param activity
     * @return
     */
    @Override
    public String getLanguage(Activity activity) {
        Logger.print("Method - getLanguage", activity);
        return LanguageStorage.getGameLanguage(activity);
    }

    /**
     * 玩家角色上报
     *
     * @param activity
     * @param role
     * @param parameters
     */
    @Override
    public void trackRole(Activity activity, UnionRole role, HashMap<String, String> parameters) {
        // A null role is only logged. The role is then cached in LogManager and AuthManager,
        // uploaded, linked in PluginFirebase and PluginApplovin, used for the activities dialog,
        // used to trigger a silent reward once per login and stored in the login record, in that
        // order.
        Logger.print("Method - trackRole", activity, role, parameters);
        // 防止传入 null
        if (role == null) {
            Logger.print("trackRole", "Role is empty, pass in a valid role object");
            return;
        }

        // 缓存 UnionRole
        LogManager.getInstance().setRole(role);
        AuthManager.persistedUnionRole(activity, role);

        // 上传 role 信息
        String uiVersion = "";
        // Only a non-empty UI_VERSION entry is used: {"UI_VERSION":"2"} sends "2", and without it
        // the upload sends "".
        if (parameters != null && !parameters.isEmpty()) {
            for (String key : parameters.keySet()) {
                if (key.equals("UI_VERSION") && !TextUtils.isEmpty(parameters.get(key))) {
                    uiVersion = parameters.get(key);
                }
            }
        }
        UploadRoleInfo request = new UploadRoleInfo(role.getServerId(), role.getServerName(), role.getRoleId(), role.getRoleName(), uiVersion, AuthManager.currentLoginUser(activity).getUserId());
        UnionHttpApi.uploadRoleInfo(activity, request, new DispatcherSuccess<None>() {
            @Override
            public void onSuccess(String msg, None data) {
                Log.i("UnionSDK", "Game Role success");
            }
        }, new TypeToken<Resp<None>>() {
        });

        // 关联 role 到 firebase
        PluginFirebase.getInstance().relationRole(activity);

        // The id passed is the user id and role id joined by "-", for example "u1-r9".
        PluginApplovin.getInstance().relationThirdId(activity, "", AuthManager.currentLoginUser(activity).getUserId() + "-" + role.getRoleId());


        // 提交 role 获取 活动列表
        if (!TextUtils.isEmpty(role.getRoleId())) {
            // The activities dialog is skipped when the role id is empty.
            FeatureLaunch.launchActivitiesDialog(activity, role);
        }

        // 静默发放处理
        if (CommonStorage.canSilentReward) {
            // canSilentReward is set by signIn's success path and cleared here, so only the first
            // trackRole after each login reissues rewards.
            reissueRewardsSilently(activity);
            CommonStorage.canSilentReward = false;
        }

        // 存储role信息
        DataRepository.getInstance(activity).updateLoginRecordRole(AuthManager.currentLoginUser(activity).getUserId(), role);
    }

    public void reissueRewardsSilently(Activity activity) {
        // Only logs; called from trackRole once per login and from doApi.
        Logger.print("Method - reissueRewardsSilently", activity);
    }

    /**
     * 添加测试设备(已废弃)
     *
     * @param advertingIds
     */
    @Override
    @Deprecated
    public void addTestingDevices(List<String> advertingIds) {
    }

    /**
     * 埋点事件上传
     *
     * @param context
     * @param eventName 事件名
     * @return
     */
    @Override
    public void logEvent(Context context, String eventName) {
        Logger.print("Method - logEvent", context, eventName);
        logEvent(context, eventName, null);
    }

    /**
     * 埋点事件上传
     *
     * @param context
     * @param eventName  事件名
     * @param parameters 埋点参数
     * @return
     */
    @Override
    public void logEvent(Context context, String eventName, UnionEventParams parameters) {
        Logger.print("Method - logEvent", context, eventName, parameters);
        // Event names in SDK_EVENT_LIST are reserved for the SDK's own tracking and are dropped
        // here, so the game cannot send them through this API.
        if (UnionConstants.SDK_EVENT_LIST.contains(eventName)) {
            Logger.print("Method - logEvent", "传入的是 SDK 默认点位，跳过不上报");
            return;
        }

        SDKTrackManager.getInstance().trackEvent(context, eventName, parameters);
    }

    /**
     * 埋点事件上传
     *
     * @param context
     * @param eventName 事件名
     * @return
     */
    @Override
    public void logEventOnlySelf(Context context, String eventName) {
        Logger.print("Method - logEventOnlySelf", context, eventName);
        // Behaves exactly like logEvent here, including the reserved-name filter.
        logEvent(context, eventName);
    }

    /**
     * 埋点事件上传
     *
     * @param context
     * @param eventName  事件名
     * @param parameters 埋点参数
     * @return
     */
    @Override
    public void logEventOnlySelf(Context context, String eventName, UnionEventParams parameters) {
        Logger.print("Method - logEventOnlySelf", context, eventName);
        logEvent(context, eventName, parameters);
    }

    // ================================================= 设备信息 =================================================

    /**
     * GetDeviceId
     *
     * @param context
     * @return
     */
    @Override
    public String getDeviceId(Context context) {
        Logger.print("Method - getDeviceId", context);
        // Returns Device.get(4), the same value sent as device_id by gameLog, getInfo and getAll.
        return Device.get(4);
    }

    /**
     * 获取广告ID(GAID优先，华为渠道 GAID 为空时取 OAID)
     *
     * @param context
     * @return
     */
    @Override
    public String getAdvertisingId(Context context) {
        Logger.print("Method - getAdvertisingId", context);
        // Falls back to Device.get(8) only when UNION_PLATFORM matches the literal here
        // case-insensitively and Device.get(3) is empty; otherwise returns Device.get(3) even when
        // it is empty.
        String gaid = Device.get(3);
        if ("huawei".equalsIgnoreCase(MetaData.getInstance(context).getValue("UNION_PLATFORM")) && TextUtils.isEmpty(gaid)) {
            return Device.get(8);
        }
        return gaid;
    }

    /**
     * 获取AndroidId
     *
     * @param context
     * @return
     */
    @Override
    public String getAndroidId(Context context) {
        Logger.print("Method - getAndroidId", context);
        return Device.get(2);
    }

    /**
     * 获取渠道号
     *
     * @param context
     * @return
     */
    @Override
    public String getPlatform(Context context) {
        Logger.print("Method - getPlatform", context);
        // Reads UNION_PLATFORM metadata directly; getInfo's latest_login_type mapping also calls
        // this.
        return MetaData.getInstance(context).getValue("UNION_PLATFORM");
    }

    // ================================================= 其他 =================================================

    /**
     * 打开隐私条款
     */
    @Override
    public void startPrivacyPolicy(final Activity activity, final Dispatcher<String> dispatcher) {
        Logger.print("Method - startPrivacyPolicy", activity, dispatcher);
        // Needs a loaded config; the dispatcher is handed to UnionPrivacyPolicyDialog, which
        // decides when to call it.
        if (ConfigStorage.getCfg() == null) {
            Toaster.show(activity, "Sorry, please close the game and open it again");
            return;
        }
        new UnionPrivacyPolicyDialog(activity, dispatcher).show();
    }

    /**
     * 上传 firebase cloud message token
     * 此方法由游戏开发者在合适的地方调用即可
     *
     * @param activity
     * @param iDispatcherCallback
     */
    @Override
    public void uploadCloudMessageToken(Activity activity, Dispatcher<None> iDispatcherCallback) {
        Logger.print("Method - uploadCloudMessageToken", activity, iDispatcherCallback);
        // 当前 未登录
        UnionUser user = AuthManager.currentLoginUser(activity);
        // Sends the current user's id with the application context, so the upload does not keep
        // the activity.
        if (user == null || !AuthManager.accessTokenIsExist(activity)) {
            Toaster.show(activity, "Sorry, please login again");
            return;
        }
        // 当前 已登录
        if (locker.allowClick("uploadCloudMessageToken")) {
            PluginManager.getInstance().uploadFirebaseToken(activity.getApplicationContext(), user.getUserId(), iDispatcherCallback);
        }
    }

    /**
     * 注销账号
     *
     * @param activity
     */
    @Override
    public void showCancellationAccount(final Activity activity) {
        // Logged and locked under "revokeAccount"; requires a current user with an access token.
        Logger.print("Method - revokeAccount", activity);
        if (AuthManager.currentLoginUser(activity) == null || !AuthManager.accessTokenIsExist(activity)) {
            Toaster.show(activity, "Sorry, please login again");
            return;
        }
        if (locker.allowClick("revokeAccount")) {
            FeatureLaunch.launchAccountCancellationDialog(activity);
        }
    }

    /**
     * 在 WebView 中打开链接
     *
     * @param activity
     * @param url
     */
    public void openUrl(Activity activity, String url) {
        Logger.print("Method - openUrl", activity, url);
        // getRole may return null, in which case the three-argument method neither persists a role
        // nor can append role parameters.
        openUrl(activity, url, getRole());
    }

    /**
     * 在 WebView 中打开链接
     *
     * @param activity
     * @param url
     */
    @Override
    public void openUrl(Activity activity, String url, UnionRole role) {
        Logger.print("Method - openUrl", activity, url, role);

        // A non-null role is persisted before the login check, so it is stored even when the URL
        // is never opened.
        if (role != null) {
            AuthManager.persistedUnionRole(activity, role);
        }

        // 构建url，解析其中的变量
        UnionUser user = AuthManager.currentLoginUser(activity);

        if (user == null || !AuthManager.accessTokenIsExist(activity)) {
            Toaster.show(activity, "Sorry, please login again");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            Toaster.show(activity, "Url is empty");
            return;
        }
        if (locker.allowClick("openUrl")) {
            // 问卷调查，当传入的url是问卷链接时，拼接参数
            if (url.startsWith("http://questionnaire") || url.startsWith("https://questionnaire")) {
                // Only http or https URLs whose host starts with "questionnaire" get the extra
                // parameters. The role must be non-null here, since a null role throws inside the
                // try and shows a toast in place of the page; only the server and role names are
                // URL-encoded.
                try {
                    url += (url.contains("?") ? "&token=" : "?token=") + AuthManager.currentLoginUser(activity).getSourceToken()
                            + "&user_id=" + user.getUserId()
                            + "&server_id=" + role.getServerId() + "&role_id=" + role.getRoleId()
                            + "&server_name=" + URLEncoder.encode(role.getServerName(), "UTF-8")
                            + "&role_name=" + URLEncoder.encode(role.getRoleName(), "UTF-8")
                            + "&language=" + getLanguage(activity)
                            + "&open_source=sdk";
                } catch (Exception e) {
                    Logger.print("SDKBase", "openUrl", e);
                    Toaster.show(activity, e.getMessage());
                    return;
                }
            }

            Logger.print("Method - openUrl", url);
            WebViewDialogManager.getInstance().openUrl(activity, url);
        }
    }


    /**
     * 删除文件
     *
     * @param resourceVersion
     * @param fileName
     */
    public void deleteFile(Activity activity, String resourceVersion, String fileName, Dispatcher<Integer> dispatcher) {
        // Logged under "notifyFile"; forwards with an empty localRes.
        Logger.print("Method - notifyFile", activity, resourceVersion, fileName, dispatcher);
        notifyFile(activity, "", resourceVersion, fileName, dispatcher);
    }

    public void getFile(Activity activity, Dispatcher<List<UnionFileInfo>> dispatcher) {
        Logger.print("Method - getFile", activity, dispatcher);
        // Always succeeds with an empty list.
        DispatcherManager.getInstance().onSuccess(dispatcher, "success", new ArrayList<>());
    }

    public void copyFile(Activity activity, String targetFilePath, String fileUri, Dispatcher<File> dispatcher) {
        Logger.print("Method - copyFile", activity, targetFilePath, fileUri, dispatcher);
    }

    public void notifyFile(Activity activity, String localRes, Dispatcher<Integer> dispatcher) {
        Logger.print("Method - notifyFile", activity, localRes, "", "", dispatcher);
        // Forwards with empty resourceVersion and fileName.
        notifyFile(activity, localRes, "", "", dispatcher);
    }

    public void notifyFile(Activity activity, String localRes, String resourceVersion, String fileName, Dispatcher<Integer> dispatcher) {
        Logger.print("Method - notifyFile", activity, localRes, resourceVersion, fileName, dispatcher);
    }

    public void updateFile(Activity activity, String resourceVersion, String fileName, int action, Dispatcher<Integer> dispatcher) {
        Logger.print("Method - updateFile", activity, resourceVersion, fileName, action, dispatcher);
    }

    public void queryFileDownloadProgress(Context context, String resourceVersion, String fileName, Dispatcher<UnionProgress> dispatcher) {
        Logger.print("Method - queryFileDownloadProgress", context, resourceVersion, fileName, dispatcher);
    }

    // ================================================= 游戏日志 =================================================

    /**
     * 游戏打点日志上传
     *
     * @param activity
     * @param logData json 格式的日志内容
     */
    @Override
    public void gameLog(Activity activity, String logData) {
        // Parses the game's JSON into a map, fills any missing role fields and create_time,
        // overwrites a fixed set of SDK fields, optionally adds device details and uploads the
        // result as one entry; the upload outcome is not reported to the game.
        Logger.print("Method", "gameLog", activity, logData);
        Map<String, Object> map = GsonUtils.parseToHashMap(logData);
        if (map == null || map.isEmpty()) {
            Logger.print("Method", "gameLog", "map为空或者size为0");
            return;
        }
        GamePointLog gamePointLog = new GamePointLog();
        // The config's game cluster wins; the map's game_cluster is used only when the config
        // value is empty.
        if (!TextUtils.isEmpty(ConfigStorage.getCfg().getGameCluster())) {
            gamePointLog.gameCluster = ConfigStorage.getCfg().getGameCluster();
        } else if (map.get("game_cluster") != null) {
            gamePointLog.gameCluster = "" + map.get("game_cluster");
        }
        // 未传入时使用当前角色信息
        if (map.get("role_id") == null && AuthManager.currentLoginRole() != null && !TextUtils.isEmpty(AuthManager.currentLoginRole().getRoleId())) {
            // Each role field is filled only when the key is absent or null in the map and the
            // stored role has a non-empty value; an empty string sent by the game is kept.
            map.put("role_id", AuthManager.currentLoginRole().getRoleId());
        }
        if (map.get("role_name") == null && AuthManager.currentLoginRole() != null && !TextUtils.isEmpty(AuthManager.currentLoginRole().getRoleName())) {
            map.put("role_name", AuthManager.currentLoginRole().getRoleName());
        }
        if (map.get("server_id") == null && AuthManager.currentLoginRole() != null && !TextUtils.isEmpty(AuthManager.currentLoginRole().getServerId())) {
            map.put("server_id", AuthManager.currentLoginRole().getServerId());
        }
        if (map.get("server_name") == null && AuthManager.currentLoginRole() != null && !TextUtils.isEmpty(AuthManager.currentLoginRole().getServerName())) {
            map.put("server_name", AuthManager.currentLoginRole().getServerName());
        }
        if (map.get("create_time") == null) {
            // Defaults to the current time in milliseconds, as text.
            map.put("create_time", "" + System.currentTimeMillis());
        }
        UnionUser user = AuthManager.currentLoginUser(activity);
        if (user != null) {
            map.put("g_account_id", user.getUserId());
        }
        // These keys are written after the game's values, so any same-named fields in the log are
        // overwritten.
        map.put("platform", MetaData.getInstance(activity).getPlatform());
        map.put("device_id", Device.get(4));
        map.put("os", Device.get(26));
        // Lower-cased here, while getInfo and getAll return the network type as Device gives it.
        map.put("net_type", Device.getNetworkType(activity).toLowerCase());
        map.put("sdk_version", Device.get(13));
        map.put("app_version", Device.get(10));
        map.put("version_code", Device.get(11));
        map.put("goat_app_id", MetaData.getInstance(activity).getValue("UNION_APP_ID"));
        // 需要附加设备信息
        if (map.get("additional_device_info") != null && (Boolean) map.get("additional_device_info")) {
            // Reached only when the flag is true; because it is cast to Boolean, it must arrive as
            // a JSON boolean. It is removed so it is not uploaded, while an explicit false stays
            // in the map.
            map.remove("additional_device_info");
            map.put("timezone", Device.getTimeZone());
            map.put("client_language", Locale.getDefault().getLanguage());
            map.put("sdk_language", getLanguage(activity));
            map.put("client_countrycode", Locale.getDefault().getCountry());
            map.put("last_open_phone_ts", Device.get(24));
            map.put("cpu_model", Device.get(19));
            map.put("cpu_core", Device.get(20));
            map.put("cpu_hz", Device.get(21));
            map.put("ram", Device.get(27));
            map.put("disk", Device.get(28));
            map.put("os_version", Build.VERSION.RELEASE);
            map.put("device_name", Build.MODEL);
            map.put("board_model", Build.BOARD);
            map.put("phone_model", Build.MODEL);
            map.put("phone_brand", Build.BRAND);
            map.put("manufacturer", Build.MANUFACTURER);
            map.put("net_op", Device.get(18));
            map.put("imei", Device.get(6));
            map.put("gaid", Device.get(3));
            map.put("android_id", Device.get(2));
            map.put("package_name", activity.getPackageName());
            map.put("cpu_support_abi", Device.get(29));
            map.put("real_ratio", Device.get(15));
        }
        // One map per upload; the success handler is empty and failures are not observed.
        gamePointLog.logs.add(map);
        UnionHttpApi.uploadPointLog(activity, gamePointLog, new DispatcherSuccess<None>() {
            @Override
            public void onSuccess(String msg, None data) {
            }
        }, new TypeToken<Resp<None>>() {
        });
    }

    /**
     * 获取问卷信息
     *
     * @param activity
     * @param url
     * @param dispatcher
     */
    @Override
    public void getQuestionnaireInfo(Activity activity, String url, Dispatcher<UnionQuestionnaire> dispatcher) {
        // Passes the dispatcher directly, with no locker and no loading wrapper.
        UnionHttpApi.questionnaireCheck(activity, new QuestionnaireRequest(url), dispatcher, new TypeToken<Resp<UnionQuestionnaire>>() {
        });
    }

    /**
     * 获取用户状态
     *
     * @param activity
     * @param role
     * @param dispatcher
     */
    @Override
    public void getUserStatus(Activity activity, UnionRole role, Dispatcher<UnionStatus> dispatcher) {
        // The role is dereferenced at once, so callers must pass a non-null one.
        VipRequest vipRequest = new VipRequest();
        vipRequest.roleId = role.getRoleId();
        vipRequest.roleName = role.getRoleName();
        vipRequest.serverId = role.getServerId();
        vipRequest.serverName = role.getServerName();
        UnionHttpApi.getUserStatus(activity, vipRequest, dispatcher, new TypeToken<Resp<UnionStatus>>() {
        });
    }

    // ================================================= 权限 =================================================

    public boolean hasPermission(Activity activity, List<String> permissions) {
        // Converts the list and uses the varargs check below.
        return hasPermission(activity, permissions.toArray(new String[0]));
    }

    @Override
    public boolean hasPermission(Activity activity, String... permissions) {
        for (String permission : permissions) {
            Logger.print("Method - hasPermission permission", activity, permission);
        }
        Logger.print("Method - hasPermission", activity, permissions);
        // Below API 23 runtime permissions do not exist, so true is returned before even the
        // null-activity check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Logger.print("SDKBase", "hasPermissions: API version < M, returning true by default");
            return true;
        }
        if (activity == null) {
            throw new IllegalArgumentException("Can't check permissions for null context");
        }
        // Returns false at the first permission that is not granted; for example, one granted
        // permission followed by one denied gives false.
        for (String permission : permissions) {
            // An empty permission list returns true.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean somePermissionPermanentlyDenied(Activity activity, List<String> permissions) {
        Logger.print("Method - somePermissionPermanentlyDenied", activity, permissions);
        // Delegates the permanent-denial check to Permissions.
        return Permissions.somePermissionPermanentlyDenied(activity, permissions);
    }

    /**
     * 引导用户前往系统设置页开启权限
     *
     * @param activity
     * @param rationale
     * @param permissions
     * @param callback
     */
    public void showAppSettingDialog(final Activity activity, String rationale, final List<String> permissions, final Permissions.PermissionCallbacks callback) {
        // After the locker check, nothing happens if a RationaleDialogFragment is already showing.
        // The settings dialog uses REQUEST_CODE_APP_SETTING_PERMISSION, so the host must forward
        // onActivityResult here for the handler set below to fire.
        Logger.print("Method - showAppSettingDialog", activity, rationale, permissions, callback);
        if (!locker.allowClick("showAppSettingDialog")) {
            return;
        }
        FragmentManager fragmentManager = activity.getFragmentManager();
        // Looks up the fragment by tag and type, so a different fragment under that tag does not
        // block the dialog.
        if (fragmentManager.findFragmentByTag("RationaleDialogFragment") instanceof RationaleDialogFragment) {
            Logger.print("SDKBase", "showAppSettingDialog", "Found existing fragment, not showing rationale.");
            return;
        }
        // 从设置页返回后检查权限结果
        appSettingDispatcher = new DispatcherSuccess<None>() {
            // Runs after the user returns from settings: every listed permission must be granted
            // to report granted, otherwise the whole list is reported denied.
            @Override
            public void onSuccess(String msg, None data) {
                if (hasPermission(activity, permissions.toArray(new String[0]))) {
                    if (callback != null) {
                        callback.onPermissionsGranted(permissions);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onPermissionsDenied(permissions);
                }
            }
        };
        // showAllowingStateLoss lets the dialog be committed even after the activity has saved its
        // state.
        AppSettingDialogFragment.newInstance(Resource.getStringValue(activity, "union_common_btn_confirm"),
                Resource.getStringValue(activity, "union_common_btn_cancel"), rationale, 0,
                UnionConstants.REQUEST_CODE_APP_SETTING_PERMISSION, permissions.toArray(new String[0]))
                .showAllowingStateLoss(fragmentManager, "AppSettingDialogFragment");
    }

    public void requestPermissions(Activity activity, String permission, Permissions.PermissionCallbacks callback) {
        // Wraps the single permission in a one-element list.
        requestPermissions(activity, Collections.singletonList(permission), callback);
    }

    public void requestPermissions(Activity activity, String rationale, List<String> permissions, Permissions.PermissionCallbacks callback) {
        // The rationale is not passed on; this overload behaves exactly like the list overload.
        requestPermissions(activity, permissions, callback);
    }

    @Override
    public void requestPermissions(Activity activity, List<String> permissions, Permissions.PermissionCallbacks callback) {
        Logger.print("Method - requestPermissions", activity, permissions, callback);
        if (locker.allowClick("requestPermissions")) {
            // Stored before the check so both outcomes use it; on the already-granted path the
            // field stays set until the next onRequestPermissionsResult clears it.
            permissionCallbacks = callback;
            if (hasPermission(activity, permissions.toArray(new String[0]))) {
                Logger.print("SDKBase", "requestPermissions notifyAlreadyHasPermissions", "");
                Permissions.notifyAlreadyHasPermissions(permissionCallbacks, UnionConstants.REQUEST_CODE_PERMISSION, permissions.toArray(new String[0]));
                return;
            }
            // Requests with REQUEST_CODE_PERMISSION and an empty rationale; the result must come
            // back through onRequestPermissionsResult.
            Permissions.requestPermissions(activity, "", UnionConstants.REQUEST_CODE_PERMISSION, permissions.toArray(new String[0]));
        }
    }

    // ================================================= 账号状态 =================================================

    /**
     * 冻结账号：登出并提示
     *
     * @param activity
     * @param content    提示内容
     * @param dispatcher
     */
    @Override
    public void frozenAccount(final Activity activity, final String content, final Dispatcher<None> dispatcher) {
        // Logs out, and on success shows the given text as a toast before reporting success;
        // failures and errors are passed on with no toast.
        Logger.print("Method - frozenAccount", activity, content, dispatcher);
        if (locker.allowClick("frozenAccount")) {
            UnionHttpApi.logout(activity, new DispatcherWithLoading<>(activity, new DispatcherCallback<None>() {
                @Override
                public void onSuccess(String msg, None data) {
                    Toaster.show(activity, content);
                    DispatcherManager.getInstance().onSuccess(dispatcher, msg, data);
                }

                @Override
                public void onFailure(int code, String msg) {
                    DispatcherManager.getInstance().onFailure(dispatcher, code, msg);
                }

                @Override
                public void onError(Exception e) {
                    DispatcherManager.getInstance().onError(dispatcher, e);
                }
            }), new TypeToken<Resp<None>>() {
            });
        }
    }

    /**
     * 打开网页支付页面
     *
     * @param activity
     * @param unionPay
     * @param dispatcher
     */
    @Override
    public void pageHelper(Activity activity, UnionPay unionPay, Dispatcher<None> dispatcher) {
        // Each failed precondition both toasts and fails the dispatcher with -1 and the same text.
        // When recharge is disabled the method returns with no callback, and a successful open
        // reports nothing either.
        Logger.print("Method - pageHelper", activity, unionPay, dispatcher);
        if (!locker.allowClick("pageHelper")) {
            return;
        }
        UnionConfig cfg = ConfigStorage.getCfg();
        if (cfg == null) {
            Toaster.show(activity, "Sorry, please close the game and open it again");
            DispatcherManager.getInstance().onFailure(dispatcher, -1, "Sorry, please close the game and open it again");
            return;
        }
        if (TextUtils.isEmpty(ConfigStorage.getCfg().getGtPyUrl())) {
            Toaster.show(activity, "Sorry, Something is wrong, please close the game and open it again");
            DispatcherManager.getInstance().onFailure(dispatcher, -1, "Sorry, Something is wrong, please close the game and open it again");
            return;
        }
        UnionUser user = AuthManager.currentLoginUser(activity);
        if (user == null || !AuthManager.accessTokenIsExist(activity)) {
            Toaster.show(activity, "Sorry, please login again");
            DispatcherManager.getInstance().onFailure(dispatcher, -1, "Sorry, please login again");
            return;
        }
        // Uses the same isCanRecharge flag that getWebOpenStatus reports.
        if (cfg.isCanRecharge()) {
            String pageUrl;
            try {
                // Appends "&l=" or "?l=" depending on whether the URL already has a query; only
                // the server, role and SKU names are URL-encoded, and the amount is a double
                // turned into text, so 4.99 gives "4.99".
                pageUrl = cfg.getGtPyUrl() + (cfg.getGtPyUrl().contains("?") ? "&l=" : "?l=") + LanguageStorage.getGameLanguage(activity)
                        + "&m=1&g=" + MetaData.getInstance(activity).getGameId()
                        + "&u=" + user.getUserId()
                        + "&sid=" + unionPay.getServerId()
                        + "&rid=" + unionPay.getRoleId()
                        + "&sn=" + URLEncoder.encode(unionPay.getServerName(), "UTF-8")
                        + "&rn=" + URLEncoder.encode(unionPay.getRoleName(), "UTF-8")
                        + "&rl=" + unionPay.getRoleLevel()
                        + "&sku_id=" + unionPay.getSkuId()
                        + "&sku_name=" + URLEncoder.encode(unionPay.getSkuDesc(), "UTF-8")
                        + "&currency=" + unionPay.getCurrency()
                        + "&amount=" + unionPay.getAmount();
            } catch (Exception e) {
                DispatcherManager.getInstance().onFailure(dispatcher, -1, e.getMessage());
                return;
            }
            Log.e("TAG", "pageHelper: " + pageUrl);
            WebViewDialogManager.getInstance().openUrl(activity, pageUrl);
        }
    }

    // ================================================= IP 信息 =================================================

    @Override
    public void getIpInfo(Activity activity, Dispatcher<UnionIpInfo> dispatcher) {
        Logger.print("Method - getIpInfo", activity, dispatcher);
        // Always asks for fresh data.
        getCountryInfo(activity, true, dispatcher);
    }

    /**
     * 获取国家信息
     *
     * @param activity
     * @param realTime   false 时优先使用缓存
     * @param dispatcher
     */
    @Override
    public void getCountryInfo(final Activity activity, boolean realTime, final Dispatcher<UnionIpInfo> dispatcher) {
        Logger.print("Method - getCountryInfo", activity, realTime, dispatcher);
        // The locker check runs before the cache lookup, so even a cached answer can be throttled.
        if (!locker.allowClick("getCountryInfo")) {
            return;
        }
        try {
            if (!realTime) {
                // With realTime false, a non-empty cached value answers at once; otherwise the
                // request goes out.
                String cache = Cache.getInstance().getFileCache(activity).readString("cache_country_info");
                if (!TextUtils.isEmpty(cache)) {
                    DispatcherManager.getInstance().onSuccess(dispatcher, "success", GsonUtils.parse(cache, UnionIpInfo.class));
                    return;
                }
            }
            DispatcherCallback<UnionIpInfo> callback = new DispatcherCallback<UnionIpInfo>() {
                @Override
                public void onSuccess(String msg, UnionIpInfo data) {
                    // Each network success refreshes the cache that realTime false reads.
                    Cache.getInstance().getFileCache(activity).writeString("cache_country_info", GsonUtils.toJson(data));
                    DispatcherManager.getInstance().onSuccess(dispatcher, msg, data);
                }

                @Override
                public void onFailure(int code, String msg) {
                    DispatcherManager.getInstance().onFailure(dispatcher, code, msg);
                }

                @Override
                public void onError(Exception e) {
                    DispatcherManager.getInstance().onError(dispatcher, e);
                }
            };
            UnionHttpApi.getIpInfo(activity, new DispatcherWithLoading<>(activity, callback), new TypeToken<Resp<UnionIpInfo>>() {
            });
        } catch (Exception e) {
            // Exceptions, such as a cached value that fails to parse, are only logged, and the
            // dispatcher is not called.
            Logger.print("Method - getCountryInfo", e);
        }
    }

    // ================================================= 归因奖励 =================================================

    public void attributionReward(Activity activity, Dispatcher<None> dispatcher) {
        Logger.print("Method - attributionReward", activity, dispatcher);
        attributionReward(activity, getRole(), dispatcher);
    }

    @Override
    public void attributionReward(Activity activity, UnionRole role, Dispatcher<None> dispatcher) {
        Logger.print("Method - attributionReward", activity, role, dispatcher);
        // Only a null role falls back to the stored login role, which must have a role id and
        // server id; a role passed in is not validated. doApi always builds a non-null role, so it
        // never uses this fallback.
        if (role == null) {
            role = AuthManager.currentLoginRole();
            if (role == null || TextUtils.isEmpty(role.getRoleId()) || TextUtils.isEmpty(role.getServerId())) {
                DispatcherManager.getInstance().onFailure(dispatcher, -1, "Role is empty, pass in a valid role object");
                return;
            }
        }
        // The validated or given role goes to PluginManager, which reports to the dispatcher.
        PluginManager.getInstance().attributionReward(activity, role, dispatcher);
    }

    // ================================================= 个人中心 =================================================

    public void startProfile(Activity activity) {
        Logger.print("Method - startProfile", activity);
        // Passes the stored role, which may be null; the checks below then show "role is empty".
        startProfile(activity, getRole());
    }

    /**
     * 打开个人中心，参数以 Base64 编码的 json 附加在 p 上
     *
     * @param activity
     * @param role
     */
    public void startProfile(Activity activity, UnionRole role) {
        // Checks config, user center URL, role, role id, server id and login in that order, each
        // failure only toasting; then it persists the role and opens the user center with the
        // profile data in parameter p.
        Logger.print("Method - startProfile", activity, role);
        if (!locker.allowClick("startProfile")) {
            return;
        }
        UnionConfig cfg = ConfigStorage.getCfg();
        if (cfg == null) {
            Toaster.show(activity, "Sorry, please close the game and open it again");
            return;
        }
        if (TextUtils.isEmpty(cfg.getUserCenterUrl())) {
            Toaster.show(activity, "Sorry, Something is wrong, please close the game and open it again");
            return;
        }
        if (role == null) {
            Toaster.show(activity, "role is empty");
            return;
        }
        if (TextUtils.isEmpty(role.getRoleId())) {
            Toaster.show(activity, "role id is empty");
            return;
        }
        if (TextUtils.isEmpty(role.getServerId())) {
            Toaster.show(activity, "server id is empty");
            return;
        }
        UnionUser user = AuthManager.currentLoginUser(activity);
        if (user == null || !AuthManager.accessTokenIsExist(activity)) {
            Toaster.show(activity, "Sorry, please login again");
            return;
        }
        AuthManager.persistedUnionRole(activity, role);
        String userCenterUrl = cfg.getUserCenterUrl();
        String profileUrl;
        try {
            // Starts from HeaderFactory's map for this activity and adds the role and user fields
            // to it.
            Map map = HeaderFactory.create(activity);
            map.put("roleId", role.getRoleId());
            if (!TextUtils.isEmpty(role.getRoleName())) {
                // Names are URL-encoded with "+" turned into "%20", so "Red Fox" becomes
                // "Red%20Fox"; empty names are left out of the map.
                map.put("roleName", URLEncoder.encode(role.getRoleName(), "UTF-8").replace("+", "%20"));
            }
            map.put("serverId", role.getServerId());
            if (!TextUtils.isEmpty(role.getServerName())) {
                map.put("serverName", URLEncoder.encode(role.getServerName(), "UTF-8").replace("+", "%20"));
            }
            map.put("euType", String.valueOf(CommonStorage.inEu));
            map.put("userId", user.getUserId());
            map.put("unionId", user.getUnionId());
            map.put("gtId", user.getUserId());
            map.put("reviewStatus", "" + cfg.getReviewStatus());
            // The map is serialized to JSON, encoded as UTF-8 bytes and then Base64-encoded; p
            // joins with "&" or "?" depending on whether the URL already has a query.
            byte[] bytes = GsonUtils.toJson(map).getBytes(StandardCharsets.UTF_8);
            profileUrl = userCenterUrl + (userCenterUrl.contains("?") ? "&" : "?") + "p=" + Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            Toaster.show(activity, e.getMessage());
            return;
        }
        Logger.print("Method - startProfile", profileUrl);
        WebViewDialogManager.getInstance().openUrl(activity, profileUrl);
    }

    // ================================================= 埋点 =================================================

    /**
     * 获取系统信息
     *
     * @param activity
     * @param key
     * @return
     */
    @Override
    public String getSystemInfo(Activity activity, String key) {
        Logger.print("Method - getSystemInfo", activity, key);
        // Same lookup as getSdkInfo; both call getInfo.
        return getInfo(activity, key);
    }

    /**
     * 获取 sdk 相关信息
     *
     * @param activity
     * @param key
     * @return
     */
    @Override
    public String getSdkInfo(Activity activity, String key) {
        Logger.print("Method - getSdkInfo", activity, key);
        return getInfo(activity, key);
    }

    /**
     * 获取系统信息
     */
    private String getInfo(Activity activity, String key) {
        // Unknown keys return "", and a null key throws because switch on a String dereferences
        // it. getAll produces a JSON object with every key here except ad_info, so a key added
        // here also needs adding there.
        switch (key) {
            case "domain":
                return getDomain(activity);
            case "sdk_version":
                return getSdkVersion();
            case "language":
                return getLanguage(activity);
            case "terms_url":
            case "server_path":
                // terms_url and server_path return the same config value, as do the two privacy
                // keys; with no config both give "".
                return ConfigStorage.getCfg() != null ? ConfigStorage.getCfg().getTeamOfServiceUrl() : "";
            case "privacy_url":
            case "privacy_path":
                return ConfigStorage.getCfg() != null ? ConfigStorage.getCfg().getPrivacyAgreementUrl() : "";
            case "open_status":
                return getWebOpenStatus(activity) ? "1" : "0";
            case "latest_login_type":
                String loginType = Cache.getInstance().getFileCache(activity.getApplicationContext()).readString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE);
                // Only a visitor login type is remapped, by exact, case-sensitive match of the
                // platform value against four literals; other platforms keep the visitor type.
                // getAll repeats this mapping.
                if (TextUtils.equals(loginType, UnionConstants.LOGIN_TYPE_VISITOR)) {
                    if (TextUtils.equals(getPlatform(activity), "Huawei")) {
                        loginType = UnionConstants.LOGIN_TYPE_HUAWEI;
                    } else if (TextUtils.equals(getPlatform(activity), "honor")) {
                        loginType = UnionConstants.LOGIN_TYPE_HONOR;
                    } else if (TextUtils.equals(getPlatform(activity), "yuanyou")) {
                        loginType = UnionConstants.LOGIN_TYPE_YUAN_YOU;
                    } else if (TextUtils.equals(getPlatform(activity), "ldmnq")) {
                        loginType = UnionConstants.LOGIN_TYPE_LEI_DIAN;
                    }
                }
                return loginType;
            case "platform":
                return MetaData.getInstance(activity).getValue("UNION_PLATFORM");
            case "sdk_init_status":
                return isInit ? "1" : "0";
            case "review_status":
                return ConfigStorage.getCfg() != null ? String.valueOf(ConfigStorage.getCfg().getReviewStatus()) : "0";
            case "is_union_sdk":
                // Always "0".
                return "0";
            case "goat_app_id":
                return MetaData.getInstance(activity).getValue("UNION_APP_ID");
            case "package_name":
                return activity.getPackageName();
            case "device_id":
                return Device.get(4);
            case "timezone":
                return Device.getTimeZone();
            case "client_language":
                return Locale.getDefault().getLanguage();
            case "last_open_phone_ts":
                return Device.get(24);
            case "cpu_model":
                return Device.get(19);
            case "cpu_core":
                return Device.get(20);
            case "cpu_hz":
                return Device.get(21);
            case "ram":
                return Device.get(27);
            case "disk":
                return Device.get(28);
            case "real_ratio":
                return Device.get(15);
            case "os_type":
                return Device.get(26);
            case "os_version":
                return Build.VERSION.RELEASE;
            case "board_model":
                return Build.BOARD;
            case "client_country_code":
                return Locale.getDefault().getCountry();
            case "phone_model":
                return Build.MODEL;
            case "phone_brand":
                return Build.BRAND;
            case "manufacturer":
                return Build.MANUFACTURER;
            case "net_op":
                return Device.get(18);
            case "net_type":
                return Device.getNetworkType(activity);
            case "android_id":
                return Device.get(2);
            case "gaid":
                return Device.get(3);
            case "version_code":
                return Device.get(11);
            case "version_name":
                return Device.get(10);
            case "cpu_supported_abi":
                return Device.get(29);
            case "app_set_id":
                return Device.get(30);
            case "env":
                return MetaData.getInstance(activity).getValue("UNION_ENV");
            case "ad_info":
                return getAdInfo(activity);
            case "all":
                return getAll(activity);
        }
        return "";
    }

    /**
     * 获取 Domain 信息
     *
     * @param activity
     * @return
     */
    private String getDomain(Activity activity) {
        Logger.print("Method - getDomain", activity);
        String[] domains = Resource.getStringArrayValue(activity, "api_url");
        String urlTemp = Resource.getStringValue(activity, "union_base_url");
        // Both placeholders are removed as plain text, not formatted.
        String firstUrlSuffix = urlTemp.replace("https://%1$s.", "").replace("%2$s", "");
        return domains.length > 0 && !TextUtils.isEmpty(domains[0]) ? domains[0] : firstUrlSuffix;
    }

    /**
     * 获取所有信息
     *
     * @param activity
     * @return
     */
    private String getAll(Activity activity) {
        // Each value is computed the same way as in getInfo, except that ad_info is not included.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("domain", getDomain(activity));
        jsonObject.addProperty("sdk_version", getSdkVersion());
        jsonObject.addProperty("language", getLanguage(activity));
        jsonObject.addProperty("terms_url", ConfigStorage.getCfg() != null ? ConfigStorage.getCfg().getTeamOfServiceUrl() : "");
        jsonObject.addProperty("server_path", ConfigStorage.getCfg() != null ? ConfigStorage.getCfg().getTeamOfServiceUrl() : "");
        jsonObject.addProperty("privacy_url", ConfigStorage.getCfg() != null ? ConfigStorage.getCfg().getPrivacyAgreementUrl() : "");
        jsonObject.addProperty("privacy_path", ConfigStorage.getCfg() != null ? ConfigStorage.getCfg().getPrivacyAgreementUrl() : "");
        jsonObject.addProperty("open_status", getWebOpenStatus(activity) ? "1" : "0");
        jsonObject.addProperty("platform", MetaData.getInstance(activity).getValue("UNION_PLATFORM"));
        // Must stay in step with the latest_login_type case in getInfo.
        String loginType = Cache.getInstance().getFileCache(activity.getApplicationContext()).readString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE);
        if (TextUtils.equals(loginType, UnionConstants.LOGIN_TYPE_VISITOR)) {
            if (TextUtils.equals(getPlatform(activity), "Huawei")) {
                loginType = UnionConstants.LOGIN_TYPE_HUAWEI;
            } else if (TextUtils.equals(getPlatform(activity), "honor")) {
                loginType = UnionConstants.LOGIN_TYPE_HONOR;
            } else if (TextUtils.equals(getPlatform(activity), "yuanyou")) {
                loginType = UnionConstants.LOGIN_TYPE_YUAN_YOU;
            } else if (TextUtils.equals(getPlatform(activity), "ldmnq")) {
                loginType = UnionConstants.LOGIN_TYPE_LEI_DIAN;
            }
        }
        jsonObject.addProperty("latest_login_type", loginType);
        jsonObject.addProperty("sdk_init_status", isInit ? "1" : "0");
        jsonObject.addProperty("review_status", ConfigStorage.getCfg() != null ? String.valueOf(ConfigStorage.getCfg().getReviewStatus()) : "0");
        jsonObject.addProperty("is_union_sdk", "0");
        jsonObject.addProperty("goat_app_id", MetaData.getInstance(activity).getValue("UNION_APP_ID"));
        jsonObject.addProperty("package_name", activity.getPackageName());
        jsonObject.addProperty("device_id", Device.get(4));
        jsonObject.addProperty("timezone", Device.getTimeZone());
        jsonObject.addProperty("client_language", Locale.getDefault().getLanguage());
        jsonObject.addProperty("client_country_code", Locale.getDefault().getCountry());
        jsonObject.addProperty("last_open_phone_ts", Device.get(24));
        jsonObject.addProperty("cpu_model", Device.get(19));
        jsonObject.addProperty("cpu_supported_abi", Device.get(29));
        jsonObject.addProperty("cpu_core", Device.get(20));
        jsonObject.addProperty("cpu_hz", Device.get(21));
        jsonObject.addProperty("ram", Device.get(27));
        jsonObject.addProperty("disk", Device.get(28));
        jsonObject.addProperty("real_ratio", Device.get(15));
        jsonObject.addProperty("os_type", Device.get(26));
        jsonObject.addProperty("os_version", Build.VERSION.RELEASE);
        jsonObject.addProperty("board_model", Build.BOARD);
        jsonObject.addProperty("phone_model", Build.MODEL);
        jsonObject.addProperty("phone_brand", Build.BRAND);
        jsonObject.addProperty("manufacturer", Build.MANUFACTURER);
        jsonObject.addProperty("net_type", Device.getNetworkType(activity));
        jsonObject.addProperty("net_op", Device.get(18));
        jsonObject.addProperty("android_id", Device.get(2));
        jsonObject.addProperty("gaid", Device.get(3));
        jsonObject.addProperty("app_set_id", Device.get(30));
        jsonObject.addProperty("env", MetaData.getInstance(activity).getValue("UNION_ENV"));
        jsonObject.addProperty("version_name", Device.get(10));
        jsonObject.addProperty("version_code", Device.get(11));
        return jsonObject.toString();
    }

    /**
     * 是否可以唤起 WebView 或者开启某个功能
     *
     * @param activity
     * @return
     */
    @Override
    public boolean getWebOpenStatus(Activity activity) {
        Logger.print("Method - getWebOpenStatus", activity);
        // True only when the config is loaded and allows recharge; doApi returns it as a JSON
        // boolean.
        return ConfigStorage.getCfg() != null && ConfigStorage.getCfg().isCanRecharge();
    }


    /**
     * 谷歌内购
     */
    public void getOOAPShopList(final Activity activity, Dispatcher<List<GooglePurchase>> dispatcher) {
        Logger.print("Method - getOOAPShopList", activity, dispatcher);
    }


    public void doOOAPConsume(Activity activity, List<GooglePurchase> googlePurchaseList, Dispatcher<List<GooglePurchase>> dispatcher) {
        Logger.print("Method - doOOAPConsume", activity, googlePurchaseList, dispatcher);
        // Uses the stored role, which may be null.
        doOOAPConsume(activity, getRole(), googlePurchaseList, dispatcher);
    }


    public void doOOAPConsume(Activity activity, UnionRole unionRole, List<GooglePurchase> googlePurchaseList, Dispatcher<List<GooglePurchase>> dispatcher) {
        Logger.print("Method - doOOAPConsume", activity, unionRole, googlePurchaseList, dispatcher);
    }

    /**
     * @param activity
     * @param type
     * @param dispatcher
     */
    public void startStore(Activity activity, String type, Dispatcher<None> dispatcher) {
        Logger.print("Method - startStore", activity, type, dispatcher);
    }

    /**
     * 上传心跳日志
     *
     * @param activity
     */
    public void uploadHbLogs(final Activity activity) {
        Logger.print("Method - uploadHbLogs", activity);
    }


    /**
     * 判断 Google Play 服务是否可用
     *
     * @return 1 可用    0 不可用
     */
    public int hasGooglePlayServices(final Activity activity) {
        Logger.print("Method - hasGooglePlayServices", activity);
        // The class-presence check keeps the GoogleApiAvailability call from running when that
        // dependency is not packaged; it returns an int so doApi can send "1" or "0".
        if (Clazz.isDependency("com.google.android.gms.common.GoogleApiAvailability")) {
            int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
            if (resultCode == ConnectionResult.SUCCESS) {
                Logger.print("isGooglePlayServices---->1");
                return 1;
            }
            Logger.print("isGooglePlayServices---->0");
        }
        return 0;
    }

    /**
     * 打开 google 的订阅管理
     */
    public void openStoreSubscriptions(Activity activity, String skuId) {
        Logger.print("Method - openStoreSubscriptions", activity, skuId);
    }


    /**
     * 设置skuList
     */
    public void setSkuList(Context activity, List<String> skuList) {
        Logger.print("Method - setSkuList", activity, skuList);
    }

    public void setFirebaseCrashlyticsUserId(String userId) {
        Logger.print("Method - setFirebaseCrashlyticsUserId", userId);
        // All three Crashlytics methods first check that the Crashlytics class is present and
        // otherwise do nothing.
        if (Clazz.isDependency("com.google.firebase.crashlytics.FirebaseCrashlytics")) {
            FirebaseCrashlytics.getInstance().setUserId(userId);
        }
    }

    public void setFirebaseCrashlyticsCustomKey(String key, String value) {
        Logger.print("Method - setFirebaseCrashlyticsCustomKey", key, value);
        if (Clazz.isDependency("com.google.firebase.crashlytics.FirebaseCrashlytics")) {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        }
    }


    public void setFirebaseCrashlyticsLog(String message) {
        Logger.print("Method - setFirebaseCrashlyticsLog", message);
        if (Clazz.isDependency("com.google.firebase.crashlytics.FirebaseCrashlytics")) {
            FirebaseCrashlytics.getInstance().log(message);
        }
    }

    /**
     * 获取翻译信息
     *
     * @param activity
     * @param language
     * @param content
     * @param dispatcher
     */
    @Override
    public void getTranslateInfo(Activity activity, String language, String content, Dispatcher<UnionTranslate> dispatcher) {
        // An empty language falls back to the game language; only the part before the first "_" is
        // kept, and "zh" gets the device locale's country appended with "-".
        Logger.print("Method - getTranslateInfo", activity, language, content, dispatcher);
        if (!locker.allowClick("getTranslateInfo")) {
            return;
        }

        String languageReal = language;
        if (TextUtils.isEmpty(language)) {
            languageReal = getLanguage(activity);
        }
        // For example "kr_ko" becomes "kr", and "zh_cn" becomes "zh" before the step below.
        if (languageReal.contains("_")) {
            String[] languageSplit = languageReal.split("_", -1);
            if (languageSplit.length > 0) {
                languageReal = languageSplit[0];
            }
        }

        // With a device locale country of TW, "zh" becomes "zh-TW"; an empty country gives "zh-".
        if (languageReal.equals("zh")) { // 中文语言定制
            languageReal = languageReal + "-" + Locale.getDefault().getCountry();
        }

        // The first request field is always sent empty.
        UnionHttpApi.getTranslateInfo(activity, new TranslateInfo("", languageReal, content), new DispatcherWithLoading<>(activity, dispatcher), new TypeToken<Resp<UnionTranslate>>() {
        });
    }

    /**
     * 停止收集心跳信息
     *
     * @param activity
     */
    @Override
    public void stopHbLogs(Activity activity) {
        // Only logs; closeHBLogs is the call that stops LogManager's heartbeat.
        Logger.print("Method - stopHbLogs", activity);
    }

    /**
     * 停止心跳上报
     *
     * @param activity
     */
    @Override
    public void closeHBLogs(Activity activity) {
        Logger.print("Method - closeHBLogs", activity);
        // Stops the heartbeat in LogManager.
        LogManager.getInstance().stopHeartbeat();
    }

    public void qcStartHome() {
        Logger.print("Method - qcStartHome");
    }

    public void qcStartSorry() {
        Logger.print("Method - qcStartHome");
    }

    public void qcStartBoard(int gid) {
        Logger.print("Method - qcStartBoard", gid);
    }

    public void qcStartFeed(long feedId, boolean clingByPush) {
        Logger.print("Method - qcStartFeed", feedId, clingByPush);
    }

    // ================================================= 广告 =================================================

    /**
     * 设置预加载广告
     *
     * @param activity
     * @param fireBaseKeyList 广告标识列表
     */
    public void setPreAdList(Activity activity, List<String> fireBaseKeyList) {
        Logger.print("Method - setPreAdList", activity, fireBaseKeyList);
        setPreAdList(activity, fireBaseKeyList, getRole());

    }

    /**
     * 设置预加载广告
     *
     * @param list 广告标识列表
     */
    public void setPreAdList(Activity activity, List<String> list, final UnionRole role) {
        Logger.print("Method - setPreAdList", activity, list, role);

        // The ad network is chosen the same way in every ad method: PluginApplovin if enabled,
        // else PluginTopOn if enabled, else PluginAdmob without checking whether it is enabled.
        if (PluginApplovin.getInstance().enable(activity)) {
            PluginApplovin.getInstance().setPreLoadAdList(activity, list, role);
        } else if(PluginTopOn.getInstance().enable(activity)){
            PluginTopOn.getInstance().setPreLoadAdList(activity, list, role);
        } else {
            PluginAdmob.getInstance().setPreLoadAdList(activity, list, role);
        }
    }

    /**
     * 设置预加载广告个数
     *
     * @param number
     */
    public void setMaxPreLoadAdNumber(Activity activity, int number) {
        Logger.print("Method - setMaxPreLoadAdNumber", activity, number);

        if (PluginApplovin.getInstance().enable(activity)) {
            PluginApplovin.getInstance().setMaxPreLoadAdNumber(activity, number);
        } else if(PluginTopOn.getInstance().enable(activity)){
            PluginTopOn.getInstance().setMaxPreLoadAdNumber(activity, number);
        } else {
            PluginAdmob.getInstance().setMaxPreLoadAdNumber(activity, number);
        }
    }

    /**
     * 设置自动加载广告
     *
     * @param isAuto
     */
    public void setAutoLoadAd(Activity activity, boolean isAuto) {
        Logger.print("Method - setAutoLoadAd", activity, isAuto);

        if (PluginApplovin.getInstance().enable(activity)) {
            PluginApplovin.getInstance().setAutoLoadAd(activity, isAuto);
        } else if(PluginTopOn.getInstance().enable(activity)){
            PluginTopOn.getInstance().setAutoLoadAd(activity, isAuto);
        } else {
            PluginAdmob.getInstance().setAutoLoadAd(activity, isAuto);
        }
    }

    /**
     * 加载广告（手动加载广告）
     *
     * @param fireBaseKey
     */
    public void loadAd(Activity activity, final String fireBaseKey, final AdLoadListener listener) {
        Logger.print("Method - loadAd", activity, fireBaseKey, listener);

        loadAd(activity, fireBaseKey, getRole(), listener);
    }

    /**
     * 加载广告（手动加载广告）
     *
     * @param fireBaseKey
     * @param role
     */
    public void loadAd(Activity activity, final String fireBaseKey, final UnionRole role, final AdLoadListener listener) {
        Logger.print("Method - loadAd", activity, fireBaseKey, role, listener);

        if (PluginApplovin.getInstance().enable(activity)) {
            PluginApplovin.getInstance().loadAd(activity, fireBaseKey, role, listener);
        } else if(PluginTopOn.getInstance().enable(activity)){
            PluginTopOn.getInstance().loadAd(activity, fireBaseKey, role, listener);
        } else {
            PluginAdmob.getInstance().loadAd(activity, fireBaseKey, role, listener);
        }
    }

    /**
     * 显示广告
     *
     * @param fireBaseKey
     */
    public void showAd(Activity activity, final String fireBaseKey, final AdListener adListener) {
        Logger.print("Method - showAd", activity, fireBaseKey, adListener);

        showAd(activity, fireBaseKey, getRole(), adListener);
    }

    /**
     * 显示广告
     *
     * @param fireBaseKey
     * @param role
     */
    public void showAd(Activity activity, final String fireBaseKey, final UnionRole role, final AdListener adListener) {
        Logger.print("Method - showAd", activity, fireBaseKey, role, adListener);

        if (PluginApplovin.getInstance().enable(activity)) {
            PluginApplovin.getInstance().showAd(activity, fireBaseKey, role, adListener);
        } else if(PluginTopOn.getInstance().enable(activity)){
            PluginTopOn.getInstance().showAd(activity, fireBaseKey, role, adListener);
        } else {
            PluginAdmob.getInstance().showAd(activity, fireBaseKey, role, adListener);
        }
    }

    /**
     * 加载广告并显示
     *
     * @param fireBaseKey
     */
    public void loadAdToShow(Activity activity, final String fireBaseKey, final AdListener adListener) {
        Logger.print("Method - loadAdToShow", activity, fireBaseKey, adListener);

        loadAdToShow(activity, fireBaseKey, getRole(), adListener);
    }

    /**
     * 加载广告并显示
     *
     * @param fireBaseKey
     * @param role
     */
    public void loadAdToShow(Activity activity, final String fireBaseKey, final UnionRole role, final AdListener adListener) {
        Logger.print("Method - loadAdToShow", activity, fireBaseKey, role, adListener);

        if (PluginApplovin.getInstance().enable(activity)) {
            PluginApplovin.getInstance().loadAdToShow(activity, fireBaseKey, role, adListener);
        } else if(PluginTopOn.getInstance().enable(activity)){
            PluginTopOn.getInstance().loadAdToShow(activity, fireBaseKey, role, adListener);
        } else {
            PluginAdmob.getInstance().loadAdToShow(activity, fireBaseKey, role, adListener);
        }
    }

    /**
     * 广告是否就绪
     *
     * @param fireBaseKey
     * @return
     */
    public boolean isAdReady(Activity activity, final String fireBaseKey) {
        Logger.print("Method - isAdReady", activity, fireBaseKey);

        // Unlike the other ad methods, PluginAdmob must also report enabled; with no enabled
        // network the answer is false.
        if (PluginApplovin.getInstance().enable(activity)) {
            return PluginApplovin.getInstance().isAdReady(activity, fireBaseKey);
        } else if(PluginTopOn.getInstance().enable(activity)){
            return PluginTopOn.getInstance().isAdReady(activity, fireBaseKey);
        }else if (PluginAdmob.getInstance().enable(activity)) {
            return PluginAdmob.getInstance().isAdReady(activity, fireBaseKey);
        }
        return false;
    }

    /**
     * 获取广告相关信息（Applovin 启用时）
     *
     * @return
     */
    private String getAdInfo(Activity activity) {
        Logger.print("Method - getAdInfo", activity);
        // Only PluginApplovin supplies ad info; otherwise "" is returned.
        if (PluginApplovin.getInstance().enable(activity)) {
            return PluginApplovin.getInstance().getAdInfo(activity);
        } else {
            return "";
        }
    }

    // ================================================= adjust =================================================

    /**
     * 处理延时的 adjust url
     *
     * @param uri
     * @param activity
     */
    public void adjustAppWillOpenUrl(Uri uri, Context activity) {
        // Only logs; PluginAdjust already receives resume and pause from the listener registered
        // in initSDK.
        Logger.print("Method - adjustAppWillOpenUrl", uri, activity);
    }

    /**
     * 在游戏 onResume 周期内调用
     */
    public void adjustOnResume() {
        Logger.print("Method - adjustOnResume");
    }

    /**
     * 在游戏 onPause 周期内调用
     */
    public void adjustOnPause() {
        Logger.print("Method - adjustOnPause");
    }

    public void getConversionData(Activity activity, Dispatcher<String> dispatcher) {
        // Delegates to PluginAppsFlyer, which reports to the dispatcher.
        PluginAppsFlyer.getInstance().getConversionData(activity, dispatcher);
    }

    // ================================================ JNI ================================================

    // 接收 C++ 调度请求，根据 apiName 区分处理
    public void doApi(final String apiName, final String jsonData) {
        // Needs a current activity from the shared lifecycle callback, otherwise it answers -1
        // "Context is missing". Async calls reply later through doApiCallback or the ad listeners
        // under the same apiName; getters reply at once through generateJson. Void calls send no
        // reply, and unknown names do nothing.
        Log.d("UnionCpp", "Java doApi : " + apiName);
        final Activity activity = LifecycleCallback.CREATE.getCurrentActivity();
        if (activity == null) {
            doCallback(apiName, -1, "Context is missing", "");
            return;
        }

        JSONObject json;
        try {
            json = new JSONObject(jsonData);
            switch (apiName) {
                case "getCountryInfo":
                    // Only the value "0" requests cached data; a missing key reads as "" and so
                    // asks for fresh data.
                    getCountryInfo(activity, !TextUtils.equals(json.optString("realTime"), "0"), doApiCallback(apiName));
                    break;
                case "getAnnouncementList":
                    // optInt gives 0 for a missing key, so absent paging values are sent as 0.
                    getAnnouncementList(activity, json.optString("serverId"), json.optInt("pageIndex"), json.optInt("pageSize"), doApiCallback(apiName));
                    break;
                case "uploadHbLogs":
                    uploadHbLogs(activity);
                    break;
                case "bindWithThird":
                    bindWithThird(activity, json.optString("type"), doApiCallback(apiName));
                    break;
                case "doOOAPConsume":
                    // Every role-building case parses roleLevel and vipLevel with
                    // Integer.parseInt; a missing key reads as "", parseInt throws, and the outer
                    // catch answers -1, so the native side must send numeric strings.
                    UnionRole role = new UnionRole();
                    role.setServerId(json.optString("serverId"));
                    role.setServerName(json.optString("serverName"));
                    role.setRoleId(json.optString("roleId"));
                    role.setRoleName(json.optString("roleName"));
                    role.setRoleLevel(Integer.parseInt(json.optString("roleLevel")));
                    role.setVipLevel(Integer.parseInt(json.optString("vipLevel")));
                    // The purchase list arrives as a JSON string inside the payload and is parsed
                    // with Gson.
                    List<GooglePurchase> googlePurchaseList = GsonUtils.parse(json.optString("googlePurchaseList"), new TypeToken<List<GooglePurchase>>() {
                    }.getType());
                    doOOAPConsume(activity, role, googlePurchaseList, doApiCallback(apiName));
                    break;
                case "reissueRewardsSilently":
                    reissueRewardsSilently(activity);
                    break;
                case "startCustomService":
                    role = new UnionRole();
                    role.setServerId(json.optString("serverId"));
                    role.setServerName(json.optString("serverName"));
                    role.setRoleId(json.optString("roleId"));
                    role.setRoleName(json.optString("roleName"));
                    role.setRoleLevel(Integer.parseInt(json.optString("roleLevel")));
                    role.setVipLevel(Integer.parseInt(json.optString("vipLevel")));
                    startCustomService(activity, role);
                    break;
                case "signInWithAccount":
                    signInWithAccount(activity, json.optString("username"), json.optString("password"), doApiCallback(apiName));
                    break;
                case "uploadCloudMessageToken":
                    uploadCloudMessageToken(activity, doApiCallback(apiName));
                    break;
                case "isAdReady":
                    // The ad id comes from "identify", and the answer holds a JSON boolean under
                    // isAdReady.
                    doCallback(apiName, 0, "successful", generateJson("isAdReady", isAdReady(activity, json.optString("identify"))));
                    break;
                case "stopHbLogs":
                    stopHbLogs(activity);
                    break;
                case "startStore":
                    startStore(activity, json.optString("type"), doApiCallback(apiName));
                    break;
                case "frozenAccount":
                    frozenAccount(activity, json.optString("message"), doApiCallback(apiName));
                    break;
                case "getSdkInfo":
                    // The answer's key is the requested info name, so info "language" answers with
                    // key language and the current language as its value.
                    doCallback(apiName, 0, "successful", generateJson(json.optString("info"), getSdkInfo(activity, json.optString("info"))));
                    break;
                case "openUrl":
                    role = new UnionRole();
                    role.setServerId(json.optString("serverId"));
                    role.setServerName(json.optString("serverName"));
                    role.setRoleId(json.optString("roleId"));
                    role.setRoleName(json.optString("roleName"));
                    role.setRoleLevel(Integer.parseInt(json.optString("roleLevel")));
                    role.setVipLevel(Integer.parseInt(json.optString("vipLevel")));
                    openUrl(activity, json.optString("url"), role);
                    break;
                case "getAdvertisingId":
                    doCallback(apiName, 0, "successful", generateJson("advertisingId", getAdvertisingId(activity)));
                    break;
                case "attributionReward":
                    role = new UnionRole();
                    role.setServerId(json.optString("serverId"));
                    role.setServerName(json.optString("serverName"));
                    role.setRoleId(json.optString("roleId"));
                    role.setRoleName(json.optString("roleName"));
                    role.setRoleLevel(Integer.parseInt(json.optString("roleLevel")));
                    role.setVipLevel(Integer.parseInt(json.optString("vipLevel")));
                    attributionReward(activity, role, doApiCallback(apiName));
                    break;
                case "getDeviceId":
                    doCallback(apiName, 0, "successful", generateJson("deviceId", getDeviceId(activity)));
                    break;
                // 适用广告的请求，统一采用以下方式
                case "loadAd":
                    role = new UnionRole();
                    role.setServerId(json.optString("serverId"));
                    role.setServerName(json.optString("serverName"));
                    role.setRoleId(json.optString("roleId"));
                    role.setRoleName(json.optString("roleName"));
                    role.setRoleLevel(Integer.parseInt(json.optString("roleLevel")));
                    role.setVipLevel(Integer.parseInt(json.optString("vipLevel")));
                    // Ad listeners can answer several times for one request, each reply carrying a
                    // callBackType that tells the events apart.
                    loadAd(activity, json.optString("identify"), role, getAdLoadListener(apiName));
                    break;
                case "logout":
                    logout(activity, doApiCallback(apiName));
                    break;
                case "getPreOrderReward":
                case "preRegister":
                    role = new UnionRole();
                    role.setServerId(json.optString("serverId"));
                    role.setServerName(json.optString("serverName"));
                    role.setRoleId(json.optString("roleId"));
                    role.setRoleName(json.optString("roleName"));
                    role.setRoleLevel(Integer.parseInt(json.optString("roleLevel")));
                    role.setVipLevel(Integer.parseInt(json.optString("vipLevel")));
                    getPreOrderReward(activity, role, doApiCallback(apiName));
                    break;
                case "showAd":
                    role = new UnionRole();
                    role.setServerId(json.optString("serverId"));
                    role.setServerName(json.optString("serverName"));
                    role.setRoleId(json.optString("roleId"));
                    role.setRoleName(json.optString("roleName"));
                    role.setRoleLevel(Integer.parseInt(json.optString("roleLevel")));
                    role.setVipLevel(Integer.parseInt(json.optString("vipLevel")));
                    showAd(activity, json.optString("identify"), role, getAdListener(apiName));
                    break;
                case "signIn":
                    signIn(activity, doApiCallback(apiName));
                    break;
                case "setPreAdList":
                    // The identify list arrives as a JSON string and is parsed before the role is
                    // built.
                    List<String> list = GsonUtils.parse(json.optString("identifyList"), new TypeToken<List<String>>() {
                    }.getType());

                    role = new UnionRole();
                    role.setServerId(json.optString("serverId"));
                    role.setServerName(json.optString("serverName"));
                    role.setRoleId(json.optString("roleId"));
                    role.setRoleName(json.optString("roleName"));
                    role.setRoleLevel(Integer.parseInt(json.optString("roleLevel")));
                    role.setVipLevel(Integer.parseInt(json.optString("vipLevel")));
                    setPreAdList(activity, list, role);
                    break;
                case "bindWithAccount":
                    bindWithAccount(activity, json.optString("username"), json.optString("password"), json.optString("captcha"), doApiCallback(apiName));
                    break;
                case "defaultLogin":
                    // Same behavior as the signInWithVisitor case below.
                    signInWithVisitor(activity, doApiCallback(apiName));
                    break;
                case "getProductIdDetails":
                    List<String> skuIdList = GsonUtils.parse(json.optString("skuList"), new TypeToken<List<String>>() {
                    }.getType());
                    String disableLoading = json.optString("disableLoading");
                    // An absent or empty disableLoading picks the shorter overload; otherwise only
                    // "1" means true.
                    if (TextUtils.isEmpty(disableLoading)) {
                        getProductIdDetails(activity, skuIdList, doApiCallback(apiName));
                    } else {
                        getProductIdDetails(activity, skuIdList, TextUtils.equals(disableLoading, "1"), doApiCallback(apiName));
                    }
                    break;
                case "cancellationAccount":
                    showCancellationAccount(activity);
                    break;
                case "getTranslateInfo":
                    getTranslateInfo(activity, json.optString("targetLanguage"), json.optString("content"), doApiCallback(apiName));
                    break;
                case "getSharedMessage":
                    // 分享数据信息
                    ShareConfigData data = new ShareConfigData(json.optString("shareName"), json.optString("roleId"));
                    getSharedMessage(activity, data, doApiCallback(apiName));
                    break;
                case "startProfile":
                    role = new UnionRole();
                    role.setServerId(json.optString("serverId"));
                    role.setServerName(json.optString("serverName"));
                    role.setRoleId(json.optString("roleId"));
                    role.setRoleName(json.optString("roleName"));
                    role.setRoleLevel(Integer.parseInt(json.optString("roleLevel")));
                    role.setVipLevel(Integer.parseInt(json.optString("vipLevel")));
                    startProfile(activity, role);
                    break;
                case "loadAdToShow":
                    role = new UnionRole();
                    role.setServerId(json.optString("serverId"));
                    role.setServerName(json.optString("serverName"));
                    role.setRoleId(json.optString("roleId"));
                    role.setRoleName(json.optString("roleName"));
                    role.setRoleLevel(Integer.parseInt(json.optString("roleLevel")));
                    role.setVipLevel(Integer.parseInt(json.optString("vipLevel")));
                    loadAdToShow(activity, json.optString("identify"), role, getAdListener(apiName));
                    break;
                case "getPlatform":
                    doCallback(apiName, 0, "successful", generateJson("platform", getPlatform(activity)));
                    break;
                case "closeHBLogs":
                    closeHBLogs(activity);
                    break;
                case "signInWithVisitor":
                    signInWithVisitor(activity, doApiCallback(apiName));
                    break;
                case "getOOAPShopList":
                    getOOAPShopList(activity, doApiCallback(apiName));
                    break;
                case "setFirebaseCrashlyticsLog":
                    setFirebaseCrashlyticsLog(json.optString("message"));
                    break;
                case "":
                    break;
                case "sendGuardCode":
                    // The email is read from the "username" field.
                    sendGuardCode(activity, json.optString("username"), doApiCallback(apiName));
                    break;
                case "share":
                    ShareLinkPicture sharePicture = GsonUtils.parse(json.optString("shareData"), ShareLinkPicture.class);
                    share(activity, json.optString("type"), sharePicture, doApiCallback(apiName));
                    break;
                case "getSystemInfo":
                    doCallback(apiName, 0, "successful", generateJson(json.optString("info"), getSystemInfo(activity, json.optString("info"))));
                    break;
                case "setLanguage":
                    setLanguage(activity, json.optString("language"));
                    break;
                case "getLanguage":
                    doCallback(apiName, 0, "successful", generateJson("language", getLanguage(activity)));
                    break;
                case "getIpInfo":
                    getIpInfo(activity, doApiCallback(apiName));
                    break;
                case "subscribe":
                    // 支付信息
                    UnionPay unionPay = new UnionPay();
                    // The price is parsed with Double.parseDouble; a missing price throws and the
                    // outer catch answers -1. The same holds for pageHelper and purchase.
                    unionPay.setAmount(Double.parseDouble(json.optString("price")));
                    unionPay.setCurrency(json.optString("currency"));
                    unionPay.setExt(json.optString("ext"));
                    unionPay.setCpOrderId(json.optString("cpOrderId"));
                    unionPay.setSkuDesc(json.optString("skuDesc"));
                    unionPay.setSkuId(json.optString("skuId"));
                    unionPay.setServerId(json.optString("serverId"));
                    unionPay.setServerName(json.optString("serverName"));
                    unionPay.setRoleId(json.optString("roleId"));
                    unionPay.setRoleName(json.optString("roleName"));
                    subscribe(activity, unionPay, doApiCallback(apiName));
                    break;
                case "getAnnouncementDetail":
                    // The detail id is read from "announcementId" with optInt, so a missing key
                    // sends 0.
                    getAnnouncementDetail(activity, json.optString("serverId"), json.optInt("announcementId"), doApiCallback(apiName));
                    break;
                case "forgotPassword":
                    forgotPassword(activity, json.optString("username"), json.optString("password"), json.optString("captcha"), doApiCallback(apiName));
                    break;
                case "trackRole":
                    role = new UnionRole();
                    role.setServerId(json.optString("serverId"));
                    role.setServerName(json.optString("serverName"));
                    role.setRoleId(json.optString("roleId"));
                    role.setRoleName(json.optString("roleName"));
                    role.setRoleLevel(Integer.parseInt(json.optString("roleLevel")));
                    role.setVipLevel(Integer.parseInt(json.optString("vipLevel")));
                    // Parameters arrive as a JSON string; the parsed map is used only for
                    // UI_VERSION in trackRole.
                    HashMap<String, String> parameters = GsonUtils.parse(json.optString("parameters"), new TypeToken<HashMap<String, String>>() {
                    }.getType());
                    trackRole(activity, role, parameters);
                    break;
                case "getWebOpenStatus":
                    // Uses the boolean generateJson, so openStatus is a JSON true or false.
                    doCallback(apiName, 0, "successful", generateJson("openStatus", getWebOpenStatus(activity)));
                    break;
                case "setSkuList":
                    skuIdList = GsonUtils.parse(json.optString("skuList"), new TypeToken<List<String>>() {
                    }.getType());
                    setSkuList(activity, skuIdList);
                    break;
                case "changePassword":
                    changePassword(activity, json.optString("password"), json.optString("newPassword"), doApiCallback(apiName));
                    break;
                case "pageHelper":
                    // 支付信息
                    unionPay = new UnionPay();
                    unionPay.setAmount(Double.parseDouble(json.optString("price")));
                    unionPay.setCurrency(json.optString("currency"));
                    unionPay.setExt(json.optString("ext"));
                    unionPay.setCpOrderId(json.optString("cpOrderId"));
                    unionPay.setSkuDesc(json.optString("skuDesc"));
                    unionPay.setSkuId(json.optString("skuId"));
                    unionPay.setServerId(json.optString("serverId"));
                    unionPay.setServerName(json.optString("serverName"));
                    unionPay.setRoleId(json.optString("roleId"));
                    unionPay.setRoleName(json.optString("roleName"));
                    pageHelper(activity, unionPay, doApiCallback(apiName));
                    break;
                case "startPrivacyPolicy":
                    startPrivacyPolicy(activity, doApiCallback(apiName));
                    break;
                case "logEventOnlySelf":
                    if (TextUtils.isEmpty(json.optString("parameters"))) {
                        logEventOnlySelf(activity, json.optString("eventName"));
                    } else {
                        UnionEventParams params = GsonUtils.parse(json.optString("parameters"), UnionEventParams.class);
                        logEventOnlySelf(activity, json.optString("eventName"), params);
                    }
                    break;
                case "getAndroidId":
                    doCallback(apiName, 0, "successful", generateJson("androidId", getAndroidId(activity)));
                    break;
                case "getCsUnReadStatus":
                    getCsUnReadStatus(activity, doApiCallback(apiName));
                    break;
                case "hasGooglePlayServices":
                    doCallback(apiName, 0, "successful", generateJson("hasGooglePlayServices", String.valueOf(hasGooglePlayServices(activity))));
                    break;
                case "setFirebaseCrashlyticsCustomKey":
                    setFirebaseCrashlyticsCustomKey(json.optString("key"), json.optString("value"));
                    break;
                case "setMaxPreLoadAdNumber":
                    // The preload count is read from the "identify" field and parsed as an int.
                    setMaxPreLoadAdNumber(activity, Integer.parseInt(json.optString("identify")));
                    break;
                case "setCloudCustomData":
                    // The custom data is read from the "info" field.
                    setCloudCustomData(activity, json.optString("info"), doApiCallback(apiName));
                    break;
                case "signInWithThird":
                    signInWithThird(activity, json.optString("type"), doApiCallback(apiName));
                    break;
                case "setFirebaseCrashlyticsUserId":
                    setFirebaseCrashlyticsUserId(json.optString("userId"));
                    break;
                case "purchase":
                    // 支付信息
                    unionPay = new UnionPay();
                    unionPay.setAmount(Double.parseDouble(json.optString("price")));
                    unionPay.setCurrency(json.optString("currency"));
                    unionPay.setExt(json.optString("ext"));
                    unionPay.setCpOrderId(json.optString("cpOrderId"));
                    unionPay.setSkuDesc(json.optString("skuDesc"));
                    unionPay.setSkuId(json.optString("skuId"));
                    unionPay.setServerId(json.optString("serverId"));
                    unionPay.setServerName(json.optString("serverName"));
                    unionPay.setRoleId(json.optString("roleId"));
                    unionPay.setRoleName(json.optString("roleName"));
                    purchase(activity, unionPay, doApiCallback(apiName));
                    break;
                case "getAnnouncement":
                    getAnnouncement(activity, doApiCallback(apiName));
                    break;
                case "openStoreSubscriptions":
                    openStoreSubscriptions(activity, json.optString("skuId"));
                    break;
                case "logEvent":
                    if (TextUtils.isEmpty(json.optString("parameters"))) {
                        logEvent(activity, json.optString("eventName"));
                    } else {
                        UnionEventParams params = GsonUtils.parse(json.optString("parameters"), UnionEventParams.class);
                        logEvent(activity, json.optString("eventName"), params);
                    }
                    break;
                case "getSdkVersion":
                    doCallback(apiName, 0, "successful", generateJson("version", getSdkVersion()));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.print("error:", e);
            // Parse errors and exceptions thrown during dispatch both answer -1 with the exception
            // message, which doCallback turns into "" when null.
            doCallback(apiName, -1, e.getMessage(), "");
        }
    }

    /**
     * 实现广告加载监听，并且根据应答信息判断 code 及 result
     * 封装为 Resp 使用，所有广告加载的监听按照此标准返回即可
     *
     * @param apiName
     * @return
     */
    private AdLoadListener getAdLoadListener(final String apiName) {
        // Each event serializes a Resp to JSON, re-parses it with org.json to add callBackType and
        // sends the text. Start and success answer code 0 with "success"; failure answers -1 with
        // "msg" while the Resp inside still has code 0 and carries the error text.
        return new AdLoadListener() {
            @Override
            public void onAdLoadStart() {
                try {
                    String data = GsonUtils.toJson(new Resp<String>(0, "", ""));
                    JSONObject object = new JSONObject(data);
                    object.put("callBackType", "onAdLoadStart");
                    doCallback(apiName, 0, "success", object.toString());
                } catch (Exception e) {
                    doCallback(apiName, -1, e.getMessage(), null);
                }
            }

            @Override
            public void onAdLoadSuccess(String name) {
                try {
                    String data = GsonUtils.toJson(new Resp<String>(0, "", name));
                    JSONObject object = new JSONObject(data);
                    object.put("callBackType", "onAdLoadSuccess");
                    doCallback(apiName, 0, "success", object.toString());
                } catch (Exception e) {
                    doCallback(apiName, -1, e.getMessage(), null);
                }
            }

            @Override
            public void onAdLoadFail(String error) {
                try {
                    String data = GsonUtils.toJson(new Resp<String>(0, "", error));
                    JSONObject object = new JSONObject(data);
                    object.put("callBackType", "onAdLoadFail");
                    // The outer code is -1 but the embedded Resp code stays 0, so the native side
                    // must read callBackType or the outer code to detect failure.
                    doCallback(apiName, -1, "msg", object.toString());
                } catch (Exception e) {
                    doCallback(apiName, -1, e.getMessage(), null);
                }
            }
        };
    }

    /**
     * 实现广告监听，并且根据应答信息判断 code 及 result
     * 封装为 Resp 使用，所有广告的监听按照此标准返回即可
     *
     * @param apiName
     * @return
     */
    private AdListener getAdListener(final String apiName) {
        // Same pattern as the load listener: start, end, close and click send an empty payload,
        // reward carries the reward event, and failure answers -1 with "msg" and the error as
        // payload.
        return new AdListener() {
            @Override
            public void onAdPlayStart() {
                try {
                    String data = GsonUtils.toJson(new Resp<String>(0, "", null));
                    JSONObject object = new JSONObject(data);
                    object.put("callBackType", "onAdPlayStart");
                    doCallback(apiName, 0, "success", object.toString());
                } catch (Exception e) {
                    doCallback(apiName, -1, e.getMessage(), null);
                }
            }

            @Override
            public void onAdPlayEnd() {
                try {
                    String data = GsonUtils.toJson(new Resp<String>(0, "", null));
                    JSONObject object = new JSONObject(data);
                    object.put("callBackType", "onAdPlayEnd");
                    doCallback(apiName, 0, "success", object.toString());
                } catch (Exception e) {
                    doCallback(apiName, -1, e.getMessage(), null);
                }
            }

            @Override
            public void onAdPlayClose() {
                try {
                    String data = GsonUtils.toJson(new Resp<String>(0, "", null));
                    JSONObject object = new JSONObject(data);
                    object.put("callBackType", "onAdPlayClose");
                    doCallback(apiName, 0, "success", object.toString());
                } catch (Exception e) {
                    doCallback(apiName, -1, e.getMessage(), null);
                }
            }

            @Override
            public void onAdPlayClicked() {
                try {
                    String data = GsonUtils.toJson(new Resp<String>(0, "", null));
                    JSONObject object = new JSONObject(data);
                    object.put("callBackType", "onAdPlayClicked");
                    doCallback(apiName, 0, "success", object.toString());
                } catch (Exception e) {
                    doCallback(apiName, -1, e.getMessage(), null);
                }
            }

            @Override
            public void onAdPlayFailed(String error) {
                try {
                    String data = GsonUtils.toJson(new Resp<String>(0, "", error));
                    JSONObject object = new JSONObject(data);
                    object.put("callBackType", "onAdPlayFailed");
                    // As with load failure, only the outer code marks failure; the embedded Resp
                    // keeps code 0.
                    doCallback(apiName, -1, "msg", object.toString());
                } catch (Exception e) {
                    doCallback(apiName, -1, e.getMessage(), null);
                }
            }

            @Override
            public void onAdPlayReward(String rewardEvent) {
                try {
                    String data = GsonUtils.toJson(new Resp<String>(0, "", rewardEvent));
                    JSONObject object = new JSONObject(data);
                    object.put("callBackType", "onAdPlayReward");
                    doCallback(apiName, 0, "success", object.toString());
                } catch (Exception e) {
                    doCallback(apiName, -1, e.getMessage(), null);
                }
            }
        };
    }

    /**
     * 返回封装为 Resp 的回调
     *
     * @param apiName
     * @param <T>
     * @return
     */
    private <T> DispatcherCallback<T> doApiCallback(final String apiName) {
        // Generic adapter for C++ calls: success answers code 0 with the message and data wrapped
        // in a Resp, failure passes the given code with null data, and an error answers -1 with
        // the exception message. T follows the dispatcher type of the method it is passed to.
        return new DispatcherCallback<T>() {
            @Override
            public void onSuccess(String msg, T data) {
                doCallback(apiName, 0, msg, GsonUtils.toJson(new Resp<T>(0, msg, data)));
            }

            @Override
            public void onFailure(int code, String msg) {
                doCallback(apiName, code, msg, GsonUtils.toJson(new Resp<T>(code, msg, null)));
            }

            @Override
            public void onError(Exception e) {
                doCallback(apiName, -1, e.getMessage(), GsonUtils.toJson(new Resp<T>(-1, e.getMessage(), null)));
            }
        };
    }

    /**
     * Wraps a single string pair in a successful Resp, as {key: value} under code 0; any exception
     * yields "", which the native side receives as an empty result.
     */
    private String generateJson(String key, String value) {
        try {
            JsonObject object = new JsonObject();
            object.addProperty(key, value);
            return GsonUtils.toJson(new Resp<JsonObject>(0, "", object));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same as the string version but with a JSON boolean value, so isAdReady arrives as false
     * rather than "false".
     */
    private String generateJson(String key, boolean value) {
        try {
            JsonObject object = new JsonObject();
            object.addProperty(key, value);
            return GsonUtils.toJson(new Resp<JsonObject>(0, "", object));
        } catch (Exception e) {
            return "";
        }
    }

    private UnionRole getRole() {
        // Returns the role AuthManager currently holds, updated by trackRole, openUrl,
        // startCustomService and startProfile; it can be null, and every roleless overload passes
        // it on unchanged.
        Logger.print("SDKBase", "getRole", "使用AuthManager保存的role");
        return AuthManager.currentLoginRole();
    }
}
