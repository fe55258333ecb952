/*
 * Singleton plugin over the Facebook SDK for login, the friends list and link shares. Each public
 * call first checks that the login classes are present and answers the dispatcher with a failure
 * if they are not. It then hands the SDK a subclass of Callback. Callback turns cancel and error
 * into failures, and each call supplies its own success answer. No state is kept between calls
 * apart from the singleton.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.share.ShareLinkPicture;

import org.json.JSONObject;

/**
 * Plugin over the Facebook SDK: login (app id from the resource union_facebook_app_id), the
 * friends list and link shares.
 */
public class PluginFacebook extends PluginBase {

    private static PluginFacebook INSTANCE;

    private PluginFacebook(Context context) {
        super(context);
    }

    public static PluginFacebook getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginFacebook.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PluginFacebook(LifecycleCallback.CREATE.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    @Override
    String clazzName() {
        return "com.facebook.login.LoginManager";
    }

    /**
     * Answers openId (the Facebook user id) and openUserInfo (JSON with id, token and app id).
     */
    @Override
    public void login(Activity activity, Dispatcher<JsonObject> dispatcher) {
        if (!enableOrFail(activity, dispatcher)) {
            return;
        }
        // The app id is read from the activity's resources on every login.
        LoginManager.getInstance().logIn(activity, Resource.getStringValue(activity, "union_facebook_app_id"), new Callback<AccessToken>(dispatcher) {
            @Override
            public void onSuccess(AccessToken token) {
                JsonObject userInfo = new JsonObject();
                // userInfo is nested as a string, not as an object. For example, user 42 gives
                // openUserInfo the text {"id":"42","token":"t","appId":"a"}.
                userInfo.addProperty("id", token.getUserId());
                userInfo.addProperty("token", token.getToken());
                userInfo.addProperty("appId", token.getApplicationId());
                JsonObject data = new JsonObject();
                data.addProperty("openId", token.getUserId());
                data.addProperty("openUserInfo", userInfo.toString());
                DispatcherManager.getInstance().onSuccess(dispatcher, "Facebook login success", data);
            }
        });
    }

    /**
     * The logged-in user's friends as Graph answers them ({"data":[{"id"}],"summary"}).
     */
    public void getFriendList(Activity activity, Dispatcher<JsonObject> dispatcher) {
        if (!enableOrFail(activity, dispatcher)) {
            return;
        }
        // Uses whatever access token the SDK currently holds, as left by an earlier login.
        GraphRequest.executeMyFriendsRequest(AccessToken.getCurrentAccessToken(), new Callback<JSONObject>(dispatcher) {
            @Override
            public void onSuccess(JSONObject result) {
                // The org.json result is converted to a Gson JsonObject by parsing its text again.
                DispatcherManager.getInstance().onSuccess(dispatcher, "success", JsonParser.parseString(result.toString()).getAsJsonObject());
            }
        });
    }

    public void share(Activity activity, ShareLinkPicture shareData, Dispatcher<None> dispatcher) {
        if (!enableOrFail(activity, dispatcher)) {
            return;
        }
        // The link text is parsed into a Uri and the quote is passed unchanged. On success, the
        // post id becomes the dispatcher's message, with an empty None as the data.
        ShareDialog.show(activity, Uri.parse(shareData.shareLinkUrl), shareData.quote, new Callback<String>(dispatcher) {
            @Override
            public void onSuccess(String postId) {
                DispatcherManager.getInstance().onSuccess(dispatcher, postId, new None());
            }
        });
    }

    /**
     * Cancel and error answer the dispatcher with a failure.
     */
    private abstract static class Callback<T> implements FacebookCallback<T> {
        /**
         * Used only by the two failure paths. Success is answered by each anonymous subclass,
         * which captures the dispatcher itself.
         */
        private final Dispatcher<?> dispatcher;

        Callback(Dispatcher<?> dispatcher) {
            this.dispatcher = dispatcher;
        }

        @Override
        public void onCancel() {
            // Cancel is reported as a failure with code -1 and the fixed text "Facebook canceled".
            DispatcherManager.getInstance().onFailure(dispatcher, -1, "Facebook canceled");
        }

        @Override
        public void onError(String error) {
            // Errors reach the dispatcher as code -1 with the SDK's text.
            DispatcherManager.getInstance().onFailure(dispatcher, -1, error);
        }
    }
}
