/*
 * Static entry points that build dialogs in code: a SimpleDialog with Buttons and EditTexts from
 * button and edit, and texts from UIDataStorage's config. Sign-in and bind results pass through
 * callback, which closes the dialog, fires the matching DispatcherManager event and forwards the
 * result to the caller's dispatcher. Phone requests go through post, which wraps the callback in
 * DispatcherWithLoading, and report through toast. The cancellation conditions and the activity
 * pages open only from a server reply.
 */
package com.dalrevex.sdk.feature;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalrevex.sdk.UnionSDK;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.base.storage.UIDataStorage;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.db.DataRepository;
import com.dalrevex.sdk.functions.Consumer;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;
import com.dalrevex.sdk.storage.CommonStorage;
import com.dalrevex.sdk.view.dialog.AccountCancellationConditionsDialog;
import com.dalrevex.sdk.view.dialog.PromptDialog;
import com.dalrevex.sdk.view.dialog.SimpleDialog;
import com.dalrevex.sdk.webview.WebViewDialogManager;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens the SDK's account and activity screens.
 */
public class FeatureLaunch {
    /**
     * Each name is the button text and also the type passed to signInWithThird and bindWithThird.
     */
    private static final String[] THIRD_TYPES = {"google", "facebook", "vk", "pgs"};

    /**
     * Opens (creating on first use) the login record database.
     */
    public static void loadAppDatabase(Context context) {
        DataRepository.getInstance(context).getWritableDatabase();
    }

    public static void launchPromptDialog(Activity activity, String msg) {
        new PromptDialog(activity, msg).show();
    }

    /**
     * Recent accounts of this device and every login way; a login from here is a switch: the game
     * hears switchAccountEvent. Without cancelable the screen stays until a login succeeds.
     */
    public static void launchAccountSwitchDialog(final Activity activity, boolean cancelable, final Dispatcher<UnionUser> dispatcher) {
        // cancelable only decides whether the dismiss text is passed; no confirm text is given, so
        // every login here starts from the extra buttons.
        final SimpleDialog dialog = new SimpleDialog(activity, UIDataStorage.getCfg().content.switchHeadline, null,
                cancelable ? UIDataStorage.getCfg().content.logoffDismiss : null, null);
        // One dispatcher serves every login way on this screen, so any successful login closes it
        // and fires switchAccountEvent.
        final Dispatcher<UnionUser> switched = callback(activity, dialog, dispatcher, user -> DispatcherManager.getInstance().switchAccountEvent(user));
        // At most 5 records, newest first, and only those holding a token; a record for user
        // "1001" with role name "Knight" is labelled "1001 Knight".
        for (final DataRepository.LoginRecord record : DataRepository.getInstance(activity).getLoginRecords(5)) {
            String label = record.role == null ? record.userId : record.userId + " " + record.role.getRoleName();
            dialog.addExtra(button(activity, label, v -> {
                // Signs in again with the record's token.
                UnionUser user = new UnionUser();
                user.setUserId(record.userId);
                user.setToken(record.token);
                AuthManager.persistedUnionUser(activity, user);
                CommonStorage.ignoreSignIn = false;
                UnionSDK.getInstance().signIn(activity, switched);
            }));
        }
        dialog.addExtra(button(activity, "Guest", v -> UnionSDK.getInstance().signInWithVisitor(activity, switched)));
        for (final String type : THIRD_TYPES) {
            dialog.addExtra(button(activity, type, v -> UnionSDK.getInstance().signInWithThird(activity, type, switched)));
        }
        // The fields are read, trimmed, only when Login is pressed; the password field is masked.
        final EditText username = edit(activity, "Account", false);
        final EditText password = edit(activity, "Password", true);
        dialog.addExtra(username).addExtra(password).addExtra(button(activity, "Login", v ->
                UnionSDK.getInstance().signInWithAccount(activity, text(username), text(password), switched)));
        dialog.show();
    }

    /**
     * The bind ways for the current account; a bind fires bindAccountEvent.
     */
    public static void launchAccountBindDialog(final Activity activity, boolean cancelable, final Dispatcher<UnionUser> dispatcher) {
        final SimpleDialog dialog = new SimpleDialog(activity, UIDataStorage.getCfg().content.bindHeadline, null,
                cancelable ? UIDataStorage.getCfg().content.logoffDismiss : null, null);
        // The same dispatcher serves every bind button, so any successful bind closes the dialog
        // and fires bindAccountEvent.
        final Dispatcher<UnionUser> bound = callback(activity, dialog, dispatcher, user -> DispatcherManager.getInstance().bindAccountEvent(user));
        for (final String type : THIRD_TYPES) {
            dialog.addExtra(button(activity, type, v -> UnionSDK.getInstance().bindWithThird(activity, type, bound)));
        }
        final EditText email = edit(activity, "Email", false);
        final EditText password = edit(activity, "Password", true);
        final EditText code = edit(activity, UIDataStorage.getCfg().content.codeHint, false);
        // The code request uses toast with no dialog, so the dialog stays open for the user to
        // enter the code.
        dialog.addExtra(email).addExtra(password).addExtra(code)
                .addExtra(button(activity, UIDataStorage.getCfg().content.sendCode, v ->
                        UnionSDK.getInstance().sendGuardCode(activity, text(email), toast(activity, null))))
                .addExtra(button(activity, "Bind", v ->
                        UnionSDK.getInstance().bindWithAccount(activity, text(email), text(password), text(code), bound)));
        dialog.show();
    }

    /**
     * A phone number and its code, bound to the account on the server.
     */
    public static void launchPhoneBindDialog(final Activity activity) {
        final SimpleDialog dialog = new SimpleDialog(activity, UIDataStorage.getCfg().content.phoneHeadline, null,
                UIDataStorage.getCfg().content.logoffDismiss, UIDataStorage.getCfg().content.logoffConform);
        final EditText phone = edit(activity, UIDataStorage.getCfg().content.phoneHint, false);
        final EditText code = edit(activity, UIDataStorage.getCfg().content.codeHint, false);
        // The code request sends only the phone; its reply is shown as a message and the dialog
        // stays open.
        dialog.addExtra(phone).addExtra(code).addExtra(button(activity, UIDataStorage.getCfg().content.sendCode, v ->
                post(activity, "/api/phone/code", params("phone", text(phone)), toast(activity, null))));
        // Only a successful bind closes the dialog, through toast(activity, dialog); after a
        // failure the message shows and the fields stay filled for another try.
        dialog.setConfirmAction(() -> {
            Map<String, String> body = params("phone", text(phone));
            body.put("code", text(code));
            post(activity, "/api/phone/bind", body, toast(activity, dialog));
        });
        dialog.show();
    }

    /**
     * Asks the server for the account's regret time, then opens the cancellation conditions.
     */
    public static void launchAccountCancellationDialog(final Activity activity) {
        // A logged-in user is needed here, because its id is read at once.
        UnionHttpApi.post(activity, "/api/account/cancel/info", params("userId", AuthManager.currentLoginUser(activity).getUserId()), new DispatcherWithLoading<>(activity, new DispatcherCallback<JsonObject>() {
            @Override
            public void onSuccess(String msg, JsonObject data) {
                Bundle bundle = new Bundle();
                // regretTime is read from the reply as an int and passed in a Bundle to the
                // conditions dialog.
                bundle.putInt("regretTime", data.get("regretTime").getAsInt());
                new AccountCancellationConditionsDialog(activity, bundle).show();
            }

            @Override
            public void onFailure(int code, String msg) {
                Toaster.show(activity, msg);
            }

            @Override
            public void onError(Exception e) {
                Toaster.show(activity, e.getMessage());
            }
        }), new TypeToken<Resp<JsonObject>>() {
        });
    }

    /**
     * The server's activities for the role, each opened in the web view (the first on top).
     */
    public static void launchActivitiesDialog(final Activity activity, UnionRole role) {
        Map<String, String> body = params("roleId", role.getRoleId());
        body.put("serverId", role.getServerId());
        UnionHttpApi.post(activity, "/api/activities", body, new DispatcherCallback<List<JsonObject>>() {
            @Override
            public void onSuccess(String msg, List<JsonObject> data) {
                // Opened in reverse order, so for pages A, B and C the calls run C, B, A, and A is
                // opened last.
                for (int i = data.size() - 1; i >= 0; i--) {
                    WebViewDialogManager.getInstance().openUrl(activity, data.get(i).get("url").getAsString());
                }
            }

            // Failures and errors are ignored, with no message and no dialog.
            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onError(Exception e) {
            }
        }, new TypeToken<Resp<List<JsonObject>>>() {
        });
    }

    /**
     * Turns a login or bind result into three steps: the SimpleDialog, the SDK-wide event, then
     * the caller's dispatcher.
     */
    private static Dispatcher<UnionUser> callback(final Activity activity, final SimpleDialog dialog, final Dispatcher<UnionUser> dispatcher, final Consumer<UnionUser> event) {
        return new DispatcherCallback<UnionUser>() {
            @Override
            public void onSuccess(String msg, UnionUser data) {
                // The dialog closes before the event and the dispatcher run, so the screen is gone
                // even if they fail.
                dialog.dismiss();
                // Anything the event throws is swallowed, so the caller's dispatcher still gets
                // the success.
                try {
                    event.accept(data);
                } catch (Throwable ignored) {
                }
                DispatcherManager.getInstance().onSuccess(dispatcher, msg, data);
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failure leaves the dialog open with the message shown, so the user can try
                // another way; the caller's dispatcher hears it as well.
                Toaster.show(activity, msg);
                DispatcherManager.getInstance().onFailure(dispatcher, code, msg);
            }

            @Override
            public void onError(Exception e) {
                Toaster.show(activity, e.getMessage());
                DispatcherManager.getInstance().onError(dispatcher, e);
            }
        };
    }

    /**
     * Shows the server's message; a success also closes the dialog when one is given.
     */
    private static <T> DispatcherCallback<T> toast(final Activity activity, final SimpleDialog dialog) {
        return new DispatcherCallback<T>() {
            @Override
            public void onSuccess(String msg, T data) {
                Toaster.show(activity, msg);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Toaster.show(activity, msg);
            }

            @Override
            public void onError(Exception e) {
                Toaster.show(activity, e.getMessage());
            }
        };
    }

    /**
     * The reply type is fixed to Resp<None>, so only the message of the reply is used.
     */
    private static void post(Activity activity, String path, Map<String, String> body, DispatcherCallback<None> callback) {
        UnionHttpApi.post(activity, path, body, new DispatcherWithLoading<>(activity, callback), new TypeToken<Resp<None>>() {
        });
    }

    /**
     * A mutable HashMap, so callers can add keys, as the phone bind adds code.
     */
    private static Map<String, String> params(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    private static Button button(Context context, String text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private static EditText edit(Context context, String hint, boolean secret) {
        EditText editText = new EditText(context);
        editText.setHint(hint);
        editText.setSingleLine();
        // Only secret fields get the password input type, which masks what is typed.
        if (secret) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        return editText;
    }

    private static String text(EditText editText) {
        // Leading and trailing spaces are dropped, and an empty field gives "".
        return editText.getText().toString().trim();
    }
}
