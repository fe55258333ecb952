/*
 * Bridges a Unity game to the UnionSDK account, payment, sharing, ad and analytics services
 * through static entry points, plus a few device queries for storage, memory, CPU and display
 * rate. Most entry points pack their primitive arguments into SDK bean objects, wrap an SDK result
 * listener that turns each outcome into an SDKCallback call carrying JSON text, and hand the SDK
 * call to SDKHelper.RunFuncInUnityUIThread together with UnityPlayer.currentActivity. Two static
 * callbacks are shared: logCallback receives every message sent through Log, and sdkCallback
 * receives the account events from the listener registered in SetUnionListener. The other methods
 * report only to the callback passed in with each call. InitLog should run first, because Log
 * drops messages while no log callback is set, and account events are dropped while sdkCallback is
 * null.
 */
package com.velsavik.snd.sdk;

import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.UnionSDK;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionEventParams;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.bean.UnionQuestionnaire;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionShareInfo;
import com.dalrevex.sdk.bean.UnionSku;
import com.dalrevex.sdk.bean.UnionStatus;
import com.dalrevex.sdk.bean.UnionTranslate;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.AdListener;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.interfaces.UnionListener;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.http.request.ShareConfigData;
import com.dalrevex.sdk.share.ShareLinkPicture;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.dalrevex.sdk.webview.WebViewDialogManager;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Every member is static and there is no constructor, so the whole process shares one set of
 * callbacks and one registered account listener. Callers use the class by name and never hold an
 * instance.
 */
public class GoatSDKWrapper {

    public static String sdkInitCode = "-123";
    public static boolean sdkInitCompleted = false;
    /**
     * Read only by SDKWrapInit. It must be set to true before that call for the account listener
     * to be registered. Its default is false, so nothing is registered unless a caller turns it
     * on.
     */
    public static boolean addListener;

    /**
     * Filled by SDKWrapInit from the "UNION_PLATFORM" metadata entry of the current activity. It
     * stays null until SDKWrapInit has run.
     */
    public static String SDKPlatform;
    public static String LaunchParam;
    public static String PackageName;

    /**
     * Set by InitCallback. The account listener reads this field each time an event fires rather
     * than capturing it at registration, so a later InitCallback redirects events to the new
     * target. While it is null, those events are skipped.
     */
    private static SDKCallback sdkCallback;
    /**
     * Set by InitLog and read by Log on every message. While it is null, log output is discarded
     * without error.
     */
    private static SDKCallback logCallback;

    
    /**
     * Reads the platform value first and then registers the account listener only when addListener
     * is true. Calling it again reads the metadata again and, if the flag is still set, registers
     * a fresh listener.
     */
    public static void SDKWrapInit()
    {
        // Depends on UnityPlayer.currentActivity, so it has to run after Unity has an activity to
        // hand out.
        SDKPlatform = MetaData.getInstance(UnityPlayer.currentActivity).getValue("UNION_PLATFORM");

        if (addListener) {
            SetUnionListener();
        }

    }
        

    /**
     * Copies logCallback into a local before the null check, so the call below uses the value that
     * passed the check even if another thread replaces the field in between. The typ argument is
     * passed through unchanged and is meant to carry LogType constants.
     */
    public static void Log(int typ, String msg) {

        SDKCallback callback = logCallback;
        if (callback != null) {
            callback.OnLog(typ, msg);
        }
    }

    /**
     * Stores the callback before logging, so the first message goes to the new target. Calling it
     * again replaces the previous log callback.
     */
    public static void InitLog(final SDKCallback log) {
        logCallback = log;
        Log(LogType.Log, "Android InitApplication");
    }

    /**
     * Only replaces the shared account-event target. Per-call callbacks given to other methods are
     * not affected.
     */
    public static void InitCallback(final SDKCallback callback) {
        sdkCallback = callback;
        Log(LogType.Log, "Android InitCallback");
    }

    /**
     * Maps the SDK's four account events (logout, account revocation, account switch and bind)
     * onto sdkCallback. Each handler checks sdkCallback at the moment the event fires, so an event
     * that arrives before InitCallback is silently skipped.
     */
    public static void SetUnionListener()
    {
        UnionListener listener = new UnionListener() {
            // 登出
            @Override
            public void logoutEvent() {
                if (sdkCallback != null) {
                    sdkCallback.OnLogoutSuccess();
                }
            }

            // 回收账号
            @Override
            public void cancellationAccountEvent(None none) {
                if (sdkCallback != null) {
                    sdkCallback.OnAccountRevokeSuccess();
                }
            }

            // 切换账号
            @Override
            public void switchAccountEvent(UnionUser user) {
                if (sdkCallback != null) {
                    // The switched-to user reaches the game as the JSON produced by Json.ToJson,
                    // in the same shape the login methods send.
                    sdkCallback.OnChangeAccount(Json.ToJson(user));
                }
            }

            // 绑定账号
            @Override
            public void bindAccountEvent(UnionUser user) {
                if (sdkCallback != null) {
                    // The SDK bind event carries no message, so an empty string fills the message
                    // slot that BindWithThird fills with the SDK message.
                    sdkCallback.OnBindSuccess("", Json.ToJson(user));
                }
            }
        };

        // Only the registration happens inside the helper lambda. The listener object itself is
        // built on the calling thread.
        SDKHelper.RunFuncInUnityUIThread(() -> {

            UnionSDK.getInstance().setUnionListener(listener);

        });
    }

    /**
     * Starts the SDK sign-in flow and reports every outcome through the single OnLoginResult
     * method. On success the code is ErrCode.Success with the user as JSON. On failure the SDK
     * error code is passed through unchanged with an empty payload. On an exception the code is
     * ErrCode.Exception and the exception text becomes the message.
     */
    public static void QuickLogin(final SDKCallback callback) {
        Log(LogType.Log, "Android QuickLogin");
        DispatcherCallback<UnionUser> dispatcher = new DispatcherCallback<UnionUser>() {
            @Override
            public void onSuccess(String msg, UnionUser goatUser) {
                // Logs the user's avatar value before reporting, so it appears in the log stream
                // ahead of the login result.
                Log(LogType.Log, goatUser.getAvatar());
                callback.OnLoginResult(ErrCode.Success, msg, Json.ToJson(goatUser));
            }

            @Override
            public void onFailure(int errCode, String msg) {
                callback.OnLoginResult(errCode, msg, "");
            }

            @Override
            public void onError(Exception e) {
                callback.OnLoginResult(ErrCode.Exception, e.toString(), "");
            }
        };

        // The dispatcher is built before the hand-off, and the SDK invokes it later with the
        // sign-in result.
        SDKHelper.RunFuncInUnityUIThread(() -> UnionSDK.getInstance().signIn(UnityPlayer.currentActivity, dispatcher));
    }

    /**
     * Has the same result contract as QuickLogin, but the login goes through the SDK
     * switch-account screen. This overload of showSwitchAccount takes a dispatcher, unlike the one
     * used by ShowSwitchAccount.
     */
    public static void LoginByGoat(final SDKCallback callback) {
        Log(LogType.Log, "Android LoginByGoat");

        DispatcherCallback<UnionUser> dispatcher = new DispatcherCallback<UnionUser>() {
            @Override
            public void onSuccess(String msg, UnionUser unionUser) {
                callback.OnLoginResult(ErrCode.Success, msg, Json.ToJson(unionUser));
            }

            @Override
            public void onFailure(int errCode, String msg) {
                callback.OnLoginResult(errCode, msg, "");
            }

            @Override
            public void onError(Exception e) {
                callback.OnLoginResult(ErrCode.Exception, e.toString(), "");
            }
        };

        SDKHelper.RunFuncInUnityUIThread(() -> UnionSDK.getInstance().showSwitchAccount(UnityPlayer.currentActivity, dispatcher));
    }

    /**
     * Packs the role and server fields into a UnionRole and opens the SDK profile page with it.
     * startProfile receives only the activity and the role.
     */
    public static void GoatUserCenter(String RoleID,String RoleName,int Level,String ServerID,String ServerName,final SDKCallback callback)
    {
        Log(LogType.Log, "Android GoatUserCenter");
        UnionRole role = new UnionRole();
        role.setRoleId(RoleID);
        role.setRoleName(RoleName);
        role.setRoleLevel(Level);
        role.setServerId(ServerID);
        role.setServerName(ServerName);

        DispatcherSuccess<UnionUser> DispatcherLogin = new DispatcherSuccess<UnionUser>() {
            @Override
            public void onSuccess(String msg, UnionUser data) {
                callback.OnLoginResult(ErrCode.Success, "", Json.ToJson(data));

            }
        };

        DispatcherSuccess<UnionUser> DispatcherUpdate = new DispatcherSuccess<UnionUser>() {
            @Override
            public void onSuccess(String msg, UnionUser data) {
                callback.OnBindSuccess("", Json.ToJson(data));

            }
        };

        DispatcherSuccess<None> DispatcherLogout = new DispatcherSuccess<None>() {
            @Override
            public void onSuccess(String msg, None data) {
                callback.OnLogoutSuccess();

            }
        };

        // The role object is fully built before the hand-off, so the lambda captures a finished
        // value.
        SDKHelper.RunFuncInUnityUIThread(() -> UnionSDK.getInstance().startProfile(UnityPlayer.currentActivity, role));
    }


    /**
     * The type string is passed to the SDK untouched. The callback is invoked only from onSuccess,
     * as OnBindSuccess with the SDK message and the user JSON, so this method sends the caller
     * nothing when a bind does not succeed.
     */
    public static void BindWithThird(String type, final SDKCallback callback) {

        Log(LogType.Log, "Android BindWithThird " + type);
        DispatcherSuccess<UnionUser> dispatcher = new DispatcherSuccess<UnionUser>() {
            @Override
            public void onSuccess(String msg, UnionUser goatUser) {
                callback.OnBindSuccess(msg, Json.ToJson(goatUser));
            }
        };

        SDKHelper.RunFuncInUnityUIThread(() -> UnionSDK.getInstance().bindWithThird(UnityPlayer.currentActivity, type, dispatcher));

    }

    /**
     * Signs in through the third-party provider named by type and reports through OnLoginResult
     * with the same three-way mapping as QuickLogin: success, SDK error code, or
     * ErrCode.Exception.
     */
    public static void LoginByThird(String type,final SDKCallback callback)
    {
        Log(LogType.Log, "Android LoginByThird " + type);
        DispatcherCallback<UnionUser> dispatcher = new DispatcherCallback<UnionUser>() {
            @Override
            public void onSuccess(String msg, UnionUser goatUser) {
                callback.OnLoginResult(ErrCode.Success, msg, Json.ToJson(goatUser));
            }

            @Override
            public void onFailure(int errCode, String msg) {
                callback.OnLoginResult(errCode, msg, "");
            }

            @Override
            public void onError(Exception e) {
                callback.OnLoginResult(ErrCode.Exception, e.toString(), "");
            }
        };

        SDKHelper.RunFuncInUnityUIThread(() ->  UnionSDK.getInstance().signInWithThird(UnityPlayer.currentActivity, type, dispatcher));

    
    }

    /**
     * The URL is read from the SDK's stored config inside the lambda, so it reflects the config at
     * the time the helper runs the lambda, and it is passed to OnGetURL as it is.
     */
    public static void GetPrivacyAgreementUrl(final SDKCallback callback) {

        SDKHelper.RunFuncInUnityUIThread(() -> {
            String url = ConfigStorage.getCfg().getPrivacyAgreementUrl();
            Log(LogType.Log, "Android GetPrivacyAgreementUrl:" + url);
            callback.OnGetURL(url);
        });
    }

    /**
     * Same pattern as GetPrivacyAgreementUrl, but it reads the terms URL from the same config
     * object.
     */
    public static void GetTeamOfServiceUrl(final SDKCallback callback) {

        SDKHelper.RunFuncInUnityUIThread(() -> {
            String url = ConfigStorage.getCfg().getTeamOfServiceUrl();
            Log(LogType.Log, "Android GetTeamOfServiceUrl:" + url);
            callback.OnGetURL(url);
        });
    }

    /**
     * OnOpenURL is called as soon as openUrl returns, so it signals that the web view was
     * requested. It carries no result from the page itself.
     */
    public static void OpenUrl(final String url, final SDKCallback callback) {

        SDKHelper.RunFuncInUnityUIThread(() -> {
            Log(LogType.Log, "Android OpenUrl:" + url);
            WebViewDialogManager.getInstance().openUrl(UnityPlayer.currentActivity, url);
            callback.OnOpenURL();
        });
    }

    /**
     * Reports only success: the announcement JsonObject is turned into JSON text with Gson's
     * toString and passed to OnAnnouncement. The callback is not invoked on any other path.
     */
    public static void GetAnnouncement(final SDKCallback callback)
    {
        Log(LogType.Log, "Android GetAnnouncement");
        DispatcherSuccess<JsonObject> dispatcher = new DispatcherSuccess<JsonObject>() {
            @Override
            public void onSuccess(String msg, JsonObject jsonObject) {
                callback.OnAnnouncement(jsonObject.toString());
            }
        };

        SDKHelper.RunFuncInUnityUIThread(() -> UnionSDK.getInstance().getAnnouncement(UnityPlayer.currentActivity,dispatcher));
    }

    /**
     * Returns the bytes available to this VM on the partition holding path. Java returns 0 when
     * the path does not name a partition, so a wrong or missing path reads as zero free space, not
     * as an error.
     */
    public static long GetUsableSpace(String path)
    {
        return new File(path).getUsableSpace();
    }

    /**
     * Returns the total size in bytes of the data partition, not its free space. Use
     * GetUsableSpace for free space.
     */
    public static long GetStorageSize()
    {
        return Environment.getDataDirectory().getTotalSpace();
    }

    /**
     * Copies each argument into a UnionEventParams, including the standard flag and fbAliasName,
     * and sends the event under eventName. No result is reported back.
     */
    public static void LogEvent(String eventName, String roleId, String roleName, int roleLevel, String serverId, String serverName, boolean standard,String fbAliasName)
    {
        Log(LogType.Log, "Android LogEvent:" + eventName);

        UnionEventParams eventParams = new UnionEventParams();
        eventParams.roleId = roleId;
        eventParams.roleName = roleName;
        eventParams.roleLevel = roleLevel;
        eventParams.serverId = serverId;
        eventParams.serverName = serverName;
        eventParams.standard = standard;
        eventParams.fbAliasName = fbAliasName;

        SDKHelper.RunFuncInUnityUIThread(() -> UnionSDK.getInstance().logEvent(UnityPlayer.currentActivity,eventName,eventParams));
    }


    /**
     * Sends the event with its name only, using the logEvent overload that takes no parameter
     * object.
     */
    public static void LogEventNoParam(String eventName)
    {
        Log(LogType.Log, "Android LogEventNoParam:" + eventName);

        SDKHelper.RunFuncInUnityUIThread(() -> UnionSDK.getInstance().logEvent(UnityPlayer.currentActivity, eventName));
    }



    /**
     * Builds the same role fields as LogEvent, without standard and fbAliasName, and sends them
     * through logEventOnlySelf.
     */
    public static void LogEventOnlySelf(String eventName, String roleId, String roleName, int roleLevel, String serverId, String serverName) {
        Log(LogType.Log, "Android LogEventOnlySelf " + eventName);
        UnionEventParams eventParams = new UnionEventParams();
        eventParams.roleId = roleId;
        eventParams.roleName = roleName;
        eventParams.roleLevel = roleLevel;
        eventParams.serverId = serverId;
        eventParams.serverName = serverName;

        SDKHelper.RunFuncInUnityUIThread(() -> UnionSDK.getInstance().logEventOnlySelf(UnityPlayer.currentActivity, eventName, eventParams));
    }


    /**
     * Reports role data with a fixed enter type of 10003 in place of one taken from the caller.
     * TrackGameRole is the variant that lets the caller choose the enter type. The null third
     * argument means no result listener is attached.
     */
    public static void TrackRole(String roleId, String roleName, int roleLevel, String serverId, String serverName) {
        Log(LogType.Log, "Android TrackRole");
        UnionRole role = new UnionRole();
        role.setRoleId(roleId);
        role.setRoleName(roleName);
        role.setRoleLevel(roleLevel);
        role.setServerId(serverId);
        role.setServerName(serverName);
        role.setEnterType(10003);

        SDKHelper.RunFuncInUnityUIThread(() ->UnionSDK.getInstance().trackRole(UnityPlayer.currentActivity,role,null));

    }

    /**
     * Full role report in which the caller supplies the enter type and every other field. unionId
     * and unionName fill the party fields, power and coin are passed as strings, and charge is
     * passed as a double. As in TrackRole, no result listener is attached.
     */
    public static void TrackGameRole(int enterType, String roleId, String roleName, int roleLevel, String serverId, String serverName, int vipLevel, long createTime, String unionId, String unionName, String power, String coin, double charge)
    {
        Log(LogType.Log, "Android TrackGameRole");
        UnionRole role = new UnionRole();

        // 服务器编号
        role.setServerId(serverId);
        // 服务器名字
        role.setServerName(serverName);
        // 角色编号
        role.setRoleId(roleId);
        // 角色名字
        role.setRoleName(roleName);
        // 角色等级
        role.setRoleLevel(roleLevel);
        // 创建时间
        role.setCreateTime(createTime);
        // 角色登录类型
        role.setEnterType(enterType);
        // vip等级
        role.setVipLevel(vipLevel);
        // 所在帮派编号
        role.setPartyId(unionId);
        // 所在帮派名字
        role.setPartyName(unionName);
        // 角色战力
        role.setRolePower(power);
        // 钻石数量
        role.setRoleGold(coin);
        // 总充值金额
        role.setRoleCharge(charge);

        // The fully built role is captured by the lambda, so later changes to the caller's values
        // cannot alter what gets sent.
        SDKHelper.RunFuncInUnityUIThread(() -> {
            UnionSDK.getInstance().trackRole(UnityPlayer.currentActivity,role,null);
        });
    }

    
    /**
     * Opens the SDK customer-service page for the given role. Nothing is reported back to the
     * caller.
     */
    public static void StartCustomService(String RoleID,String RoleName,int Level,String ServerID,String ServerName)
    {
        Log(LogType.Log, "Android StartCustomService");
        UnionRole role = new UnionRole();
        role.setRoleId(RoleID);
        role.setRoleName(RoleName);
        role.setRoleLevel(Level);
        role.setServerId(ServerID);
        role.setServerName(ServerName);

        SDKHelper.RunFuncInUnityUIThread(() -> UnionSDK.getInstance().startCustomService(UnityPlayer.currentActivity, role));
    }

    /**
     * Opens the SDK store with a fixed store name and a null listener, so the caller learns
     * nothing about the outcome.
     */
    public static void StartStore() {
        Log(LogType.Log, "Android StartStore");
        SDKHelper.RunFuncInUnityUIThread(() -> UnionSDK.getInstance().startStore(UnityPlayer.currentActivity, "google",null));
    
    }

    /**
     * Builds "<first hardware line>&<Build.HARDWARE>". For example, a cpuinfo line "Hardware :
     * abc" and Build.HARDWARE "def" give "Hardware : abc&def". The whole line, label included, is
     * kept. If no line matches, the first part stays empty and the result starts with "&". Any
     * exception is logged at LogType.Error and the method returns "".
     */
    public static String GetCPUModel() {
        String cpuModel = "";
        try {
            // 读取 /proc/cpuinfo 中的硬件信息
            String[] cpuInfo = {"", ""};  // 1-cpuinfo 中的 Hardware 行  //2-Build.HARDWARE
            FileReader fileReader = new FileReader("/proc/cpuinfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Lower-casing the line lets "Hardware", "HARDWARE" or any other casing match, and
                // the break keeps the first matching line.
                if (line.toLowerCase().indexOf("hardware") != -1) {
                    cpuInfo[0] = line;
                    break;
                }
            }
            // Build.HARDWARE is filled in whether or not a cpuinfo line matched.
            cpuInfo[1] = Build.HARDWARE;
            bufferedReader.close();
            cpuModel = cpuInfo[0] + "&" + cpuInfo[1];
        } catch (Exception exception) {
            Log(LogType.Error, exception.toString());
        }
        return cpuModel;
    }

    /**
     * Forwards the user id to the SDK's Firebase Crashlytics setter, so later crash reports are
     * tagged with it.
     */
    public static void FirebaseSetUserId(String userId) {

        SDKHelper.RunFuncInUnityUIThread(() -> UnionSDK.getInstance().setFirebaseCrashlyticsUserId(userId));
    }

    /**
     * Sets one Crashlytics custom key through the SDK. Each key and value pair is a separate call.
     */
    public static void FirebaseSetCustomKey(String key, String value) {
        SDKHelper.RunFuncInUnityUIThread(() -> UnionSDK.getInstance().setFirebaseCrashlyticsCustomKey(key,value));
    }

    /**
     * Adds a line to the Crashlytics log through the SDK. This is separate from the local Log
     * method and logCallback.
     */
    public static void FirebaseLog(String log)
    {
        SDKHelper.RunFuncInUnityUIThread(() ->UnionSDK.getInstance().setFirebaseCrashlyticsLog(log));
    }

    /**
     * Debug.getPss returns kilobytes, and multiplying by 1024 converts to bytes. For example,
     * 150000 KB gives 153600000. The multiplication is done in long arithmetic.
     */
    public static long GetPss()
    {
        return Debug.getPss() * 1024;
    }

    /**
     * Parses amount with Double.parseDouble on the calling thread before anything is handed off.
     * "4.99" becomes 4.99, while a non-numeric string throws NumberFormatException and null throws
     * NullPointerException straight to the caller, with no callback fired. playerLevel and
     * creatTime are passed to the SDK as strings.
     */
    public static void Recharge(final String skuId, final String amount, final String currency,
                              final String serverId, final String serverName, final String roleId,
                              final String roleName, final String cpOrderId, final String ext,final int stone,final String playerLevel,final String creatTime,final SDKCallback callback)
    {
        Log(LogType.Log, "Android Recharge");

        UnionPay payInfo = new UnionPay();
        payInfo.setSkuId(skuId);
        payInfo.setAmount(Double.parseDouble(amount));
        payInfo.setCurrency(currency);
        payInfo.setServerId(serverId);
        payInfo.setServerName(serverName);
        payInfo.setRoleId(roleId);
        payInfo.setRoleName(roleName);
        payInfo.setCpOrderId(cpOrderId);
        payInfo.setExt(ext);
        payInfo.setStone(stone);
        payInfo.setRoleLevel(playerLevel);
        payInfo.setCreateTime(creatTime);

        // Unlike the login methods, each outcome here has its own callback method:
        // OnRechargeSuccess with the JSON result, OnRechargeFailure with the code and message, and
        // OnRechargeError with the exception text. Failure and error are also logged at
        // LogType.Error.
        DispatcherCallback<JsonObject> forPay = new DispatcherCallback<JsonObject>() {
            @Override
            public void onSuccess(String msg, JsonObject jsonObject) {
                String result = jsonObject.toString();
                Log(LogType.Log,"Android Recharge Success:" + result);
                callback.OnRechargeSuccess(result);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                // %d needs errCode to be an int, which the interface supplies. The message is
                // inserted as given.
                Log(LogType.Error,String.format("Android Recharge Failure,ErrorCode:%d  Msg:%s",errCode,msg));
                callback.OnRechargeFailure(errCode, msg);
            }

            @Override
            public void onError(Exception e) {
                Log(LogType.Error,"Android Recharge Error:" + e.toString());
                callback.OnRechargeError(e.toString());
            }
        };

        SDKHelper.RunFuncInUnityUIThread(() -> UnionSDK.getInstance().purchase(UnityPlayer.currentActivity, payInfo, forPay));
    }

    /**
     * Passing no ids produces an empty list, which is still sent to the SDK. The ids are logged as
     * JSON before the request goes out.
     */
    public static void GetProductIdDetails(final SDKCallback callback, final String... skuIds)
    {
        // Arrays.asList gives a fixed-size view of the varargs array, and copying it into an
        // ArrayList hands the SDK an independent, resizable list.
        List<String> skuList = new ArrayList<String>(Arrays.asList(skuIds));

        Log(LogType.Log, "Call GetProductIdDetails :" + Json.ToJson(skuList));

        DispatcherCallback<Map<String, UnionSku>> dispatcher = new DispatcherCallback<Map<String, UnionSku>>() {
            @Override
            public void onSuccess(String msg, Map<String, UnionSku> skuMap) {
                String ret  = Json.ToJson(skuMap);
                // Only the fact of success is logged here. The serialized map goes to the
                // callback, not to the log.
                Log(LogType.Log, "GetProductIdDetails onSuccess:");

                // Success reports ErrCode.Success with the map JSON. Failure and error put their
                // message in the same second argument, so the caller tells them apart only by the
                // code.
                callback.OnGetProductIdDetailsResult(ErrCode.Success, ret);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                Log(LogType.Log, "GetProductIdDetails onFailure:" + msg);
                callback.OnGetProductIdDetailsResult(errCode, msg);
            }

            @Override
            public void onError(Exception e) {
                Log(LogType.Log, "GetProductIdDetails onError:" + e.toString());
                callback.OnGetProductIdDetailsResult(ErrCode.Exception, e.toString());
            }
        };

        SDKHelper.RunFuncInUnityUIThread(() -> UnionSDK.getInstance().getProductIdDetails(UnityPlayer.currentActivity,skuList,dispatcher));
    }

    /**
     * Asks the SDK to reissue rewards for the current activity. No callback is taken, so nothing
     * is reported back.
     */
    public static void ReissueRewardsSilently()
    {
        SDKHelper.RunFuncInUnityUIThread(() -> UnionSDK.getInstance().reissueRewardsSilently(UnityPlayer.currentActivity));
    }

    /**
     * Forwards the Hb log upload to the SDK with the current activity. The caller gets no result.
     */
    public static void UploadHbLogs()
    {
        SDKHelper.RunFuncInUnityUIThread(() -> UnionSDK.getInstance().uploadHbLogs(UnityPlayer.currentActivity));

    }

    /**
     * Logs the requested language and then passes it unchanged to the SDK. The SDK call happens
     * inside the helper lambda.
     */
    public static void SetLanguage(String language)
    {
        Log(LogType.Log,"Java Call SetLanguage :" + language);
        SDKHelper.RunFuncInUnityUIThread(() -> UnionSDK.getInstance().setLanguage(UnityPlayer.currentActivity,language));
    }

   /**
    * Forwards the StopHbLogs request with the current activity. StopHbLogs and CloseHBLogs reach
    * two different SDK methods.
    */
   public static void StopHbLogs()
   {
       Log(LogType.Log,"Java Call StopHbLogs");
       SDKHelper.RunFuncInUnityUIThread(() -> UnionSDK.getInstance().stopHbLogs(UnityPlayer.currentActivity));
   
   }

   /**
    * Forwards to closeHBLogs. There is no callback and no return value.
    */
   public static void CloseHBLogs()
   {
       Log(LogType.Log,"Java Call CloseHBLogs");
       SDKHelper.RunFuncInUnityUIThread(() -> UnionSDK.getInstance().closeHBLogs(UnityPlayer.currentActivity));
   }

   /**
    * Calls the SDK directly on the calling thread instead of through the helper, so the language
    * can be returned as this method's value.
    */
   public static String GetLanguage()
   {
       Log(LogType.Log,"Java Call GetLanguage ");
       return UnionSDK.getInstance().getLanguage(UnityPlayer.currentActivity);
   }

    /**
     * Builds a role with ids and names only, no level, for the pre-registration request. It
     * reports through three separate callback methods. Every outcome is logged at LogType.Log,
     * including failure and error.
     */
    public static void PreRegister(final String serverId, final String serverName,
                              final String roleId, final String roleName,final SDKCallback callback)
    {
        Log(LogType.Log, "Android PreRegister");

        UnionRole RegisterInfo = new UnionRole();
        RegisterInfo.setRoleId(roleId);
        RegisterInfo.setRoleName(roleName);
        RegisterInfo.setServerId(serverId);
        RegisterInfo.setServerName(serverName);

        DispatcherCallback<JsonObject> dispatcher = new DispatcherCallback<JsonObject>() {
            @Override
            public void onSuccess(String msg, JsonObject jsonObject) {
                String result = jsonObject.toString();
                Log(LogType.Log,"Android PreRegister Success:" + result);
                callback.OnPreRegisterSuccess(result);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                Log(LogType.Log,String.format("Android PreRegister Failure,ErrorCode:%d  Msg:%s",errCode,msg));
                callback.OnPreRegisterFailure(errCode, msg);
            }

            @Override
            public void onError(Exception e) {
                Log(LogType.Log,"Android PreRegister Error:" + e.toString());
                callback.OnPreRegisterError(e.toString());
            }
        };

        SDKHelper.RunFuncInUnityUIThread(() -> UnionSDK.getInstance().preRegister(UnityPlayer.currentActivity,RegisterInfo,dispatcher));


    }
    //获取分享内容
    public static void GetSharedMessage(String className, String roleId,final SDKCallback sdkCallback) {
        // Fetches share content for className and reports through GetShareMessageCallback:
        // ErrCode.Success with the SDK message and the share info as JSON, the SDK code and
        // message with an empty payload on failure, or ErrCode.Exception with the exception text.
        Log(LogType.Log, "Android GetSharedMessage");

        // The className argument is handed to the ShareConfigData constructor as it is.
        ShareConfigData data = new ShareConfigData(className);

        // roleId is applied only when it is non-null and non-empty. Otherwise the field keeps
        // whatever value ShareConfigData gave it.
        if(roleId != null && roleId.length() > 0) {
            data.roleId = roleId;
        }

        DispatcherCallback<UnionShareInfo> dispatcher = new DispatcherCallback<UnionShareInfo>() {
            @Override
            public void onSuccess(String message, UnionShareInfo shareInfo) {
                String result = Json.ToJson(shareInfo);
                Log(LogType.Log,"Android GetSharedMessage Success:" + result);
                // The share info is serialized once and used for both the log line and the
                // callback payload.
                sdkCallback.GetShareMessageCallback(ErrCode.Success,message,result);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                Log(LogType.Log,String.format("Android GetSharedMessage Failure,ErrorCode:%d  Msg:%s",errCode,msg));
                sdkCallback.GetShareMessageCallback(errCode,msg,"");
            }

            @Override
            public void onError(Exception e) {
                Log(LogType.Log,"Android GetSharedMessage Error:" + e.toString());
                sdkCallback.GetShareMessageCallback(ErrCode.Exception,e.toString(),"");
            }
        };

        SDKHelper.RunFuncInUnityUIThread(() -> UnionSDK.getInstance().getSharedMessage(UnityPlayer.currentActivity,data,dispatcher));
    }

    //分享功能
    public static void Share(String channel,String shareLinkUrl,String quote, final SDKCallback sdkCallback)
    {
        // Shares shareLinkUrl and quote on the named channel. ShareCallback always gets an empty
        // third argument, because success carries no data and failure and error put their text in
        // the message slot.
        Log(LogType.Log, "Android Share");
        // Only the link URL and quote are set. Any other fields of ShareLinkPicture keep their
        // defaults.
        ShareLinkPicture shareLinkPicture = new ShareLinkPicture();
        shareLinkPicture.shareLinkUrl = shareLinkUrl;
        shareLinkPicture.quote = quote;

        DispatcherCallback<None> dispatcher = new DispatcherCallback<None>() {
            @Override
            public void onSuccess(String msg, None none) {
                Log(LogType.Log,"Android Share Success:");
                sdkCallback.ShareCallback(ErrCode.Success, msg, "");
            }

            @Override
            public void onFailure(int errCode, String msg) {
                Log(LogType.Log,String.format("Android Share Failure,ErrorCode:%d  Msg:%s",errCode,msg));
                sdkCallback.ShareCallback(errCode, msg,"");
            }

            @Override
            public void onError(Exception e) {
                Log(LogType.Log,"Android Share Error:" + e.toString());
                sdkCallback.ShareCallback(ErrCode.Exception, e.toString(), "");
            }
        };

        SDKHelper.RunFuncInUnityUIThread(() -> UnionSDK.getInstance().share(UnityPlayer.currentActivity,channel,shareLinkPicture,dispatcher));
    }

    /**
     * Reads the default display's refresh rate in hertz, such as 60.0 or 120.0. It runs directly
     * on the calling thread.
     */
    public static float GetRefreshRate()
    {
        WindowManager manager = (WindowManager) UnityPlayer.currentActivity.getSystemService(Context.WINDOW_SERVICE);
        return manager.getDefaultDisplay().getRefreshRate();
    }

    /**
     * Looks for a display mode whose refresh rate equals frame and, if one is found, asks the
     * window to prefer that mode. The result is reported only in the log as "set frame success" or
     * "set frame failed".
     */
    public static void SetFrameRate(int frame)
    {
        SDKHelper.RunFuncInUnityUIThread(() -> {
            // Activity.getDisplay exists only from API level 30 (R). On older systems the method
            // returns here without logging anything.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                return;
            }
            WindowManager.LayoutParams layoutParams;
            Window window;

            Display.Mode[] supportModes = UnityPlayer.currentActivity.getDisplay().getSupportedModes();
            Display.Mode bestMode = null;

            // The loop never breaks, so the last matching mode wins. Rates are truncated to int
            // before comparing, so a 59.94 Hz mode counts as 59 and will not match a request for
            // 60.
            for (int i = 0; i < supportModes.length; i++) {
                //取最后一个刷新率与要求相同的模式
                Display.Mode mode = supportModes[i];
                int refreshRate = (int) mode.getRefreshRate();
                if (frame == refreshRate) {
                    bestMode = mode;
                }
            }
            if (bestMode != null) {
                window = UnityPlayer.currentActivity.getWindow();
                layoutParams = window.getAttributes();
                // Setting preferredDisplayModeId only takes effect once setAttributes writes the
                // changed parameters back to the window, and the system treats it as a preference.
                layoutParams.preferredDisplayModeId = bestMode.getModeId();
            
                window.setAttributes(layoutParams);
                Log(LogType.Log,"set frame success");
            } else {
                // Reached when no supported mode truncates to frame. The window is left unchanged.
                Log(LogType.Log,"set frame failed");
            }        
        });
    }

    /**
     * Sends the role to the SDK's attribution reward call. Success is only logged, and no callback
     * reaches the game.
     */
    public static void AttributionReward(String serverId, String serverName, String roleId, String roleName)
    {
        Log(LogType.Log, "Android AttributionReward");
        UnionRole role = new UnionRole();
        role.setServerId(serverId);
        role.setServerName(serverName);
        role.setRoleId(roleId);
        role.setRoleName(roleName);

        DispatcherSuccess<None> dispatcher = new DispatcherSuccess<None>() {
            @Override
            public void onSuccess(String msg, None none) {
                Log(LogType.Log,"Android AttributionReward Success");
            }
        };

        SDKHelper.RunFuncInUnityUIThread(() ->  UnionSDK.getInstance().attributionReward(UnityPlayer.currentActivity,role,dispatcher));
    }

    /**
     * Opens the SDK account-cancellation screen. This method returns nothing and takes no
     * callback.
     */
    public static void AccountRevoke()
    {
       SDKHelper.RunFuncInUnityUIThread(() -> UnionSDK.getInstance().showCancellationAccount(UnityPlayer.currentActivity));
    }

    /**
     * Uses the showSwitchAccount overload that has no dispatcher, so the caller gets no login
     * result from here, unlike LoginByGoat.
     */
    public static void ShowSwitchAccount()
    {
        SDKHelper.RunFuncInUnityUIThread(() -> UnionSDK.getInstance().showSwitchAccount(UnityPlayer.currentActivity));
    }

    /**
     * Opens the SDK bind-account screen. Nothing is reported back through this method.
     */
    public static void ShowBindAccount()
    {
        SDKHelper.RunFuncInUnityUIThread(() -> UnionSDK.getInstance().showBindAccount(UnityPlayer.currentActivity));
    }

    /**
     * Builds the same payment info as Recharge except for role level and create time. amount is
     * parsed the same way, so a bad value throws before any hand-off. Every outcome goes to the
     * single OnSubscribeCallBack method and is told apart by code: ErrCode.Success, the SDK code,
     * or ErrCode.Exception.
     */
    public static void Subscribe(final String skuId, final String amount, final String currency,
                                final String serverId, final String serverName, final String roleId,
                                final String roleName, final String cpOrderId, final String ext,final int stone,final SDKCallback callback)
    {
        Log(LogType.Log, "Android Subscribe");

        UnionPay payInfo = new UnionPay();
        payInfo.setSkuId(skuId);
        payInfo.setAmount(Double.parseDouble(amount));
        payInfo.setCurrency(currency);
        payInfo.setServerId(serverId);
        payInfo.setServerName(serverName);
        payInfo.setRoleId(roleId);
        payInfo.setRoleName(roleName);
        payInfo.setCpOrderId(cpOrderId);
        payInfo.setExt(ext);
        payInfo.setStone(stone);

        DispatcherCallback<JsonObject> forPay = new DispatcherCallback<JsonObject>() {
            @Override
            public void onSuccess(String msg, JsonObject jsonObject) {
                String result = jsonObject.toString();
                Log(LogType.Log,"Android Subscribe Success:" + result);
                callback.OnSubscribeCallBack(ErrCode.Success, result);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                Log(LogType.Error,String.format("Android Subscribe Failure,ErrorCode:%d  Msg:%s",errCode,msg));
                callback.OnSubscribeCallBack(errCode, msg);
            }

            @Override
            public void onError(Exception e) {
                Log(LogType.Error,"Android Subscribe Error:" + e.toString());
                callback.OnSubscribeCallBack(ErrCode.Exception, e.toString());
            }
        };

        SDKHelper.RunFuncInUnityUIThread(() ->UnionSDK.getInstance().subscribe(UnityPlayer.currentActivity, payInfo, forPay));
    }

    /**
     * Opens the survey URL through the SDK with the role attached. OnOpenURL is called after the
     * hand-off and outside the lambda, so its timing does not depend on when the helper runs the
     * SDK call.
     */
    public static void OpenSurveyPage(String url, String sid, String svrName, String roleId, String roleName, int roleLv,final SDKCallback sdkCallback) {
        Log(LogType.Log, String.format("Call OpenSurveyPage URL:%s", url));

        UnionRole role = new UnionRole();
        role.setServerId(sid);
        role.setServerName(svrName);
        role.setRoleId(roleId);
        role.setRoleName(roleName);
        role.setRoleLevel(roleLv);

        SDKHelper.RunFuncInUnityUIThread(() -> {
            UnionSDK.getInstance().openUrl(UnityPlayer.currentActivity, url, role);
        });

        sdkCallback.OnOpenURL();
    }

    /**
     * The looked-up value is delivered in the second argument, the slot other callbacks use for a
     * message, and the third argument is always empty. The code is always ErrCode.Success.
     */
    public static void GetSDKInfo(String key, final SDKCallback sdkCallback)
    {
        Log(LogType.Log, String.format("GetSDKInfo key:%s", key));
       SDKHelper.RunFuncInUnityUIThread(() -> {
           String value = UnionSDK.getInstance().getSdkInfo(UnityPlayer.currentActivity, key);
           sdkCallback.OnGetSDKInfoCallback(ErrCode.Success, value, "");
       });
    }

    /**
     * Loads the current login user, replaces its token with the fixed string "tokeninvalid" and
     * saves the user back, so later SDK work reads the replaced token.
     */
    public static void TestOutTimeToken()
    {
        Log(LogType.Log, "TestOutTimeToken");
        SDKHelper.RunFuncInUnityUIThread(() -> {
                    UnionUser user = AuthManager.currentLoginUser(UnityPlayer.currentActivity);
                    user.setToken("tokeninvalid");

                    AuthManager.persistedUnionUser(UnityPlayer.currentActivity,user);
                }
        );
    }


    /**
     * Requests a translation of content into targetLanguage. Only success reaches the caller,
     * through OnGenericCallback with ErrCode.Success, the SDK message and the translation as JSON.
     */
    public static void GetTranslateInfo(String targetLanguage, String content,final SDKCallback callback)
    {
        DispatcherSuccess<UnionTranslate> dispatcherSuccess = new DispatcherSuccess<UnionTranslate>() {
            @Override
            public void onSuccess(String msg, UnionTranslate data) {
                callback.OnGenericCallback(ErrCode.Success, msg, Json.ToJson(data));
            }
        };

        SDKHelper.RunFuncInUnityUIThread(() -> UnionSDK.getInstance().getTranslateInfo(UnityPlayer.currentActivity,targetLanguage,content, dispatcherSuccess));
    }


    /**
     * Calls the SDK directly on the calling thread, without the helper, and passes totalNum
     * unchanged.
     */
    public static void SetMaxPreLoadAdNumber(int totalNum)
    {
        Log(LogType.Log, "SetMaxPreLoadAdNumber-Java-");
        UnionSDK.getInstance().setMaxPreLoadAdNumber(UnityPlayer.currentActivity,totalNum);
    }
    
    /**
     * Copies adList into a list in its original order and hands it to the SDK with the role,
     * directly on the calling thread. A null adList throws NullPointerException at the for-each
     * loop.
     */
    public static void SetPreAdList(String serverName, String serverId, String roleName, String roleId, int roleLevel, String ext, String[] adList)
    {
        Log(LogType.Log, "SetPreAdList-Java-");
        UnionRole role = new UnionRole();
        role.setServerId(serverId);
        role.setServerName(serverName);
        role.setRoleId(roleId);
        role.setRoleName(roleName);
        role.setRoleLevel(roleLevel);
        role.setExt(ext);

        List<String> ads = new ArrayList<>();
        for(String s: adList)
        {
            ads.add(s);
        }

        UnionSDK.getInstance().setPreAdList(UnityPlayer.currentActivity,ads,role);
    }

    /**
     * Loads and shows the named ad and turns every listener event into OnGenericCallback. The
     * first argument is a running sequence number, not an error code, the second is the event
     * name, and the third is adName. For example, start, reward and close arrive with codes 0, 1
     * and 2.
     */
    public static void LoadAdToShow(String adName,String productionID, String serverName, String serverId, String roleName, String roleId, int roleLevel, String ext,final SDKCallback callback)
    {
        Log(LogType.Log, "LoadAdToShow-Java-");

        UnionRole role = new UnionRole();
        role.setServerId(serverId);
        role.setServerName(serverName);
        role.setRoleId(roleId);
        role.setRoleName(roleName);
        role.setRoleLevel(roleLevel);
        role.setExt(ext);

        // A single-element array lets the anonymous listener change the counter, because captured
        // locals must be effectively final. Each LoadAdToShow call gets its own counter starting
        // at 0.
        final int[] eventCount = {0};
        AdListener listener = new AdListener(){
            @Override
            public void onAdPlayStart() {
                callback.OnGenericCallback(eventCount[0],"onAdPlayStart",adName);
                eventCount[0]++;
            }

            @Override
            public void onAdPlayEnd() {
                callback.OnGenericCallback(eventCount[0],"onAdPlayEnd",adName);
                eventCount[0]++;
            }

            @Override
            public void onAdPlayClose() {
                callback.OnGenericCallback(eventCount[0],"onAdPlayClose",adName);
                eventCount[0]++;

            }

            @Override
            public void onAdPlayClicked() {
                callback.OnGenericCallback(eventCount[0],"onAdPlayClicked",adName);
                eventCount[0]++;
            }

            @Override
            public void onAdPlayFailed(String errorMessage) {
                // Extra detail is appended after an underscore. An error message "timeout" gives
                // "onAdPlayFailed_timeout", and onAdPlayReward adds its data in the same way.
                callback.OnGenericCallback(eventCount[0],"onAdPlayFailed_" + errorMessage,adName);
                eventCount[0]++;

            }

            @Override
            public void onAdPlayReward(String data) {
                callback.OnGenericCallback(eventCount[0],"onAdPlayReward_" + data,adName);
                eventCount[0]++;
            }
        };



        // The listener and role are built before the hand-off, so the SDK receives them fully set
        // up.
        SDKHelper.RunFuncInUnityUIThread(() -> UnionSDK.getInstance().loadAdToShow(UnityPlayer.currentActivity,adName,role,listener));

    }

    /**
     * Queries the user status for the role. On success it logs the VIP status and passes the whole
     * status as JSON through OnGenericCallback, and the callback is invoked only on that path.
     */
    public static void GetUserStatus(String roleId, String roleName, String serverId, String serverName, final SDKCallback callback)
    {
        Log(LogType.Log, "Android GetUserStatus");
        UnionRole role = new UnionRole();
        role.setRoleId(roleId);
        role.setRoleName(roleName);
        role.setServerId(serverId);
        role.setServerName(serverName);
        DispatcherSuccess<UnionStatus> dispatcher = new DispatcherSuccess<UnionStatus>() {
            @Override
            public void onSuccess(String msg, UnionStatus unionStatus) {
                Log(LogType.Log,"GetUserStatus-" + unionStatus.getVipStatus());
                callback.OnGenericCallback(ErrCode.Success, msg, Json.ToJson(unionStatus));
            }
        };

        SDKHelper.RunFuncInUnityUIThread(() -> UnionSDK.getInstance().getUserStatus(UnityPlayer.currentActivity,role,dispatcher));
    }


    /**
     * Fetches the questionnaire by id. On success it reports ErrCode.Success, the SDK message and
     * the questionnaire as JSON through OnGenericCallback, and the callback is invoked only on
     * that path.
     */
    public static void GetQuestionnaireInfo(String questionnaireId,final SDKCallback callback)
    {
        Log(LogType.Log, "Android GetQuestionnaireInfo: " + questionnaireId);

        DispatcherSuccess<UnionQuestionnaire> dispatcher = new DispatcherSuccess<UnionQuestionnaire>() {
            @Override
            public void onSuccess(String msg, UnionQuestionnaire unionQuestionnaire) {
                callback.OnGenericCallback(ErrCode.Success, msg, Json.ToJson(unionQuestionnaire));
            }
        };

        SDKHelper.RunFuncInUnityUIThread(() -> UnionSDK.getInstance().getQuestionnaireInfo(UnityPlayer.currentActivity,questionnaireId,dispatcher));
    }


}
