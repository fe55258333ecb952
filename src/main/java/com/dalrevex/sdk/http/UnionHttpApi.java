/*
 * The endpoint methods differ only in path, body type and answer type, and most go through post.
 * The login paths and logout add an onOk hook that updates the session before the caller's
 * dispatcher hears of success. request resolves the base URL lazily, builds the headers on the
 * calling thread, and runs send on the network executor. It then hops to the main looper, where
 * deliver chooses error, failure or success. baseUrl is the only shared state; it is volatile, so
 * the worker thread sees what init wrote.
 */
package com.dalrevex.sdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.applovin.bean.AdBehaviourReport;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionConfig;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.bean.UnionIpInfo;
import com.dalrevex.sdk.bean.UnionQuestionnaire;
import com.dalrevex.sdk.bean.UnionShareInfo;
import com.dalrevex.sdk.bean.UnionStatus;
import com.dalrevex.sdk.bean.UnionTranslate;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.bean.UnionVersion;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.AppExecutors;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.functions.Consumer;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.*;
import com.dalrevex.sdk.http.utils.HeaderFactory;
import com.dalrevex.sdk.pst.bean.PstResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The SDK's client of its backend. Every call posts a JSON body with the HeaderFactory headers to
 * base URL + path off the main thread; the Resp answer, parsed with the TypeToken handed in, reaches
 * its Dispatcher on the main thread: code 0 success, other codes failure, I/O or parse trouble error.
 */
public class UnionHttpApi {
    /**
     * One Gson instance serves every body and every answer, since Gson instances can be shared
     * between threads.
     */
    private static final Gson GSON = new Gson();
    /**
     * It stays null until init runs. request calls init itself on first use, so an explicit init
     * only matters to fix the URL earlier.
     */
    private static volatile String baseUrl;

    /** The base URL: the first api_url item, else the union_base_url template with host "api". */
    public static void init(Context context) {
        String[] domains = Resource.getStringArrayValue(context, "api_url");
        // An empty array, or a first item that is empty, falls back to the template. Items after
        // the first are never read.
        if (domains.length > 0 && !TextUtils.isEmpty(domains[0])) {
            baseUrl = domains[0];
        } else {
            // The template gets "api" as its first argument and an empty string as its second.
            // String.format ignores any arguments beyond the template's format specifiers.
            baseUrl = String.format(Resource.getStringValue(context, "union_base_url"), "api", "");
        }
    }

    /** Posts body to path and answers dispatcher; for a game's or module's own server paths. */
    public static <T> void post(Context context, String path, Object body, Dispatcher<T> dispatcher, TypeToken<Resp<T>> type) {
        // A null onOk means a success goes straight to the dispatcher, with no session side
        // effect.
        request(context, path, body, dispatcher, type, null);
    }

    public static void getConfig(Context context, Dispatcher<UnionConfig> dispatcher) {
        // Unlike the other endpoints, getConfig builds its own TypeToken. The anonymous subclass
        // keeps the full generic type, so Gson can fill UnionConfig inside Resp.
        post(context, "/api/config", null, dispatcher, new TypeToken<Resp<UnionConfig>>() {
        });
    }

    // ---------------- login: a success stores the session first (AuthManager.loginSuccess) ----------------

    public static void signInWithVisitor(Context context, Dispatcher<UnionUser> dispatcher, TypeToken<Resp<UnionUser>> type) {
        login(context, "/api/login/visitor", null, UnionConstants.LOGIN_TYPE_VISITOR, dispatcher, type);
    }

    public static void signInWithAccessToken(Context context, Dispatcher<UnionUser> dispatcher, TypeToken<Resp<UnionUser>> type) {
        // A token login keeps the latest login type it started from.
        String loginType = Cache.getInstance().getFileCache(context.getApplicationContext()).readString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE);
        login(context, "/api/login/token", null, loginType, dispatcher, type);
    }

    public static void loginByUsernameAndPwd(Context context, SignInWithAccount body, Dispatcher<UnionUser> dispatcher, TypeToken<Resp<UnionUser>> type) {
        login(context, "/api/login/account", body, UnionConstants.LOGIN_TYPE_ACCOUNT, dispatcher, type);
    }

    public static void signInWithThird(Context context, SignInWithThird body, Dispatcher<UnionUser> dispatcher, TypeToken<Resp<UnionUser>> type) {
        // The third party's type in the body doubles as the login type stored with the session.
        login(context, "/api/login/third", body, body.type, dispatcher, type);
    }

    public static void signInWithBindThird(Context context, LoginWithBindThird body, Dispatcher<UnionUser> dispatcher, TypeToken<Resp<UnionUser>> type) {
        login(context, "/api/login/bind-third", body, body.type, dispatcher, type);
    }

    /**
     * All login paths share this. The onOk hook stores the session before the dispatcher's
     * onSuccess runs, so listeners find the new user already saved.
     */
    private static void login(final Context context, String path, Object body, final String loginType, Dispatcher<UnionUser> dispatcher, TypeToken<Resp<UnionUser>> type) {
        request(context, path, body, dispatcher, type, new Consumer<Resp<UnionUser>>() {
            @Override
            public void accept(Resp<UnionUser> resp) {
                // resp.data is the UnionUser and resp.message the server's message. Both go to
                // AuthManager together with the login type the caller chose.
                AuthManager.loginSuccess(context, loginType, resp.message, resp.data);
            }
        });
    }

    public static void logout(final Context context, Dispatcher<None> dispatcher, TypeToken<Resp<None>> type) {
        // The local session is cleared only after the server answers code 0. On a failure or an
        // error, the session stays as it was.
        request(context, "/api/logout", null, dispatcher, type, new Consumer<Resp<None>>() {
            @Override
            public void accept(Resp<None> resp) {
                AuthManager.clear(context);
                // The logout event is broadcast after the clear, so listeners already find no
                // session.
                DispatcherManager.getInstance().logoutEvent();
            }
        });
    }

    // ---------------- account ----------------

    public static void onlyBindThird(Context context, OnlyBindThird body, Dispatcher<UnionUser> dispatcher, TypeToken<Resp<UnionUser>> type) {
        post(context, "/api/bind/third", body, dispatcher, type);
    }

    /**
     * The two overloads post different body types to the same path. Gson serializes whatever
     * fields the given body has.
     */
    public static void onlyBindThird(Context context, ThirdSignInRequest body, Dispatcher<UnionUser> dispatcher, TypeToken<Resp<UnionUser>> type) {
        post(context, "/api/bind/third", body, dispatcher, type);
    }

    public static void bindWithUsernameAndPwd(Context context, BindWithAccount body, Dispatcher<UnionUser> dispatcher, TypeToken<Resp<UnionUser>> type) {
        post(context, "/api/bind/account", body, dispatcher, type);
    }

    public static void sendCaptchaToEmail(Context context, SendGuardCode body, Dispatcher<None> dispatcher, TypeToken<Resp<None>> type) {
        post(context, "/api/guard-code", body, dispatcher, type);
    }

    public static void forgotPassword(Context context, ForgotPassword body, Dispatcher<None> dispatcher, TypeToken<Resp<None>> type) {
        post(context, "/api/password/forgot", body, dispatcher, type);
    }

    public static void changePassword(Context context, ChangePassword body, Dispatcher<None> dispatcher, TypeToken<Resp<None>> type) {
        post(context, "/api/password/change", body, dispatcher, type);
    }

    public static void getUserStatus(Context context, VipRequest body, Dispatcher<UnionStatus> dispatcher, TypeToken<Resp<UnionStatus>> type) {
        post(context, "/api/user/status", body, dispatcher, type);
    }

    // ---------------- features ----------------

    public static void checkPst(Context context, CheckPstRequest body, Dispatcher<PstResult> dispatcher, TypeToken<Resp<PstResult>> type) {
        post(context, "/api/pst/check", body, dispatcher, type);
    }

    public static void getShareMessage(Context context, ShareConfigData body, Dispatcher<UnionShareInfo> dispatcher, TypeToken<Resp<UnionShareInfo>> type) {
        post(context, "/api/share", body, dispatcher, type);
    }

    public static void getUnReadStatus(Context context, Dispatcher<JsonObject> dispatcher, TypeToken<Resp<JsonObject>> type) {
        post(context, "/api/cs/unread", null, dispatcher, type);
    }

    public static void getAnnouncement(Context context, Dispatcher<JsonObject> dispatcher, TypeToken<Resp<JsonObject>> type) {
        post(context, "/api/announcement", null, dispatcher, type);
    }

    public static void getAnnouncementList(Context context, GetAnnouncementList body, Dispatcher<JsonObject> dispatcher, TypeToken<Resp<JsonObject>> type) {
        post(context, "/api/announcement/list", body, dispatcher, type);
    }

    public static void getAnnouncementDetail(Context context, GetAnnouncementDetail body, Dispatcher<JsonObject> dispatcher, TypeToken<Resp<JsonObject>> type) {
        post(context, "/api/announcement/detail", body, dispatcher, type);
    }

    public static void setCloudCustomData(Context context, SetCloudCustomData body, Dispatcher<None> dispatcher, TypeToken<Resp<None>> type) {
        post(context, "/api/cloud-data", body, dispatcher, type);
    }

    public static void uploadRoleInfo(Context context, UploadRoleInfo body, Dispatcher<None> dispatcher, TypeToken<Resp<None>> type) {
        post(context, "/api/role", body, dispatcher, type);
    }

    public static void uploadPointLog(Context context, GamePointLog body, Dispatcher<None> dispatcher, TypeToken<Resp<None>> type) {
        post(context, "/api/point-log", body, dispatcher, type);
    }

    public static void questionnaireCheck(Context context, QuestionnaireRequest body, Dispatcher<UnionQuestionnaire> dispatcher, TypeToken<Resp<UnionQuestionnaire>> type) {
        post(context, "/api/questionnaire", body, dispatcher, type);
    }

    public static void getIpInfo(Context context, Dispatcher<UnionIpInfo> dispatcher, TypeToken<Resp<UnionIpInfo>> type) {
        post(context, "/api/ip", null, dispatcher, type);
    }

    public static void getTranslateInfo(Context context, TranslateInfo body, Dispatcher<UnionTranslate> dispatcher, TypeToken<Resp<UnionTranslate>> type) {
        post(context, "/api/translate", body, dispatcher, type);
    }

    public static void updateApp(Context context, UpdateVersion body, Dispatcher<UnionVersion> dispatcher, TypeToken<Resp<UnionVersion>> type) {
        post(context, "/api/app/update", body, dispatcher, type);
    }

    public static void reportAdBehaviour(Context context, AdBehaviourReport body, Dispatcher<String> dispatcher, TypeToken<Resp<String>> type) {
        post(context, "/api/ad/report", body, dispatcher, type);
    }

    // ---------------- transport ----------------

    /** Sends off the main thread; onOk (if any) runs on the main thread before dispatcher hears of a success. */
    private static <T> void request(final Context context, final String path, final Object body, final Dispatcher<T> dispatcher,
                                    final TypeToken<Resp<T>> type, final Consumer<Resp<T>> onOk) {
        // Lazy init covers callers that skipped init. Threads racing here each write the value
        // read from the same resources.
        if (baseUrl == null) {
            init(context);
        }
        // Headers are built on the calling thread, before the hop to the network executor, so they
        // reflect the state at the time of the call.
        final Map<String, String> headers = HeaderFactory.create(context);
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                Resp<T> resp = null;
                Exception error = null;
                try {
                    // A null body is sent as "{}", so the server always receives a JSON object.
                    String answer = send(baseUrl + path, headers, body == null ? "{}" : GSON.toJson(body));
                    // Gson returns null for an empty answer. That case is turned into an
                    // IOException, so deliver treats it like any other transport error.
                    resp = GSON.fromJson(answer, type.getType());
                    if (resp == null) {
                        throw new IOException("Empty answer from " + path);
                    }
                } catch (Exception e) {
                    error = e;
                }
                // These are copied into finals so the main-thread Runnable can capture them.
                final Resp<T> result = resp;
                final Exception failure = error;
                // A Handler on the main looper posts deliver there. So dispatchers and onOk always
                // run on the main thread, whichever executor thread did the I/O.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(path, result, failure, dispatcher, onOk);
                    }
                });
            }
        });
    }

    private static <T> void deliver(String path, Resp<T> resp, Exception error, Dispatcher<T> dispatcher, Consumer<Resp<T>> onOk) {
        // The order of the checks matters. error comes first because resp is null then. A parsed
        // answer with a non-zero code, such as code 3 with its message, goes to onFailure. Only
        // code 0 reaches onOk and onSuccess.
        if (error != null) {
            Logger.print("UnionHttpApi", path, error);
            DispatcherManager.getInstance().onError(dispatcher, error);
        } else if (resp.code != 0) {
            Logger.print("UnionHttpApi", path, resp.code, resp.message);
            DispatcherManager.getInstance().onFailure(dispatcher, resp.code, resp.message);
        } else {
            try {
                // If the hook throws, the exception is logged and swallowed, so the caller still
                // gets onSuccess even when the hook failed partway.
                if (onOk != null) {
                    onOk.accept(resp);
                }
            } catch (Throwable e) {
                Logger.print("UnionHttpApi", path, e);
            }
            DispatcherManager.getInstance().onSuccess(dispatcher, resp.message, resp.data);
        }
    }

    private static String send(String url, Map<String, String> headers, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The connect timeout is 10 s and the read timeout 15 s, both given in milliseconds.
            // On expiry, the exception reaches deliver as an error.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Headers whose value is null are skipped rather than sent.
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // The body is written as UTF-8 to match the Content-Type. Closing the stream finishes
            // it before the response code is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Only 200 counts as success. Any other status, other 2xx codes included, throws
            // before the body is read, so an error page never reaches the JSON parser.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // The loop reads in 4096-byte chunks until the end of the stream. The whole answer
                // is held in memory and decoded as UTF-8 only at the end, so a multi-byte
                // character split across two chunks still decodes intact.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            // disconnect runs in finally, so the connection is released on every path, including
            // the throwing ones.
            connection.disconnect();
        }
    }
}
