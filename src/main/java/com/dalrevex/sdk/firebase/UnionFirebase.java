/*
 * Static entry point the host app uses to start Firebase and then forward analytics events,
 * consent choices, Google sign-in, token lookups and messaging-topic changes. init must run first.
 * Once FirebaseApp initializes, it requests the messaging token, asks analytics for the app
 * instance id and applies the all-granted default consent. Most tracking methods check the name
 * and amount, throwing IllegalArgumentException on bad input, and then delegate to the TrackEvent
 * singleton, which maps names and builds the Bundle. The topic methods show a toast instead of
 * throwing.
 */
package com.dalrevex.sdk.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.firebase.analytics.TrackEvent;
import com.dalrevex.sdk.firebase.authentication.GoogleSignIn;
import com.dalrevex.sdk.firebase.features.AdditionalFeatures;
import com.dalrevex.sdk.http.request.ConsentModeItemRequest;

import java.util.HashMap;
import java.util.List;

public class UnionFirebase {

    public static final String TAG = "plugin-firebase";

    public static void init(Context appContext) {
        // initializeApp returns null when no default Firebase options can be loaded, and in that
        // case every follow-up step below is skipped.
        FirebaseApp app = FirebaseApp.initializeApp(appContext);
        if (app != null) {
            // get firebase token
            AdditionalFeatures.firebaseToken();

            // get firebase app instance id
            getAppInstanceId(appContext);

            // Sets all four consent types to GRANTED as a starting state. A later setConsent call
            // replaces the status of each type it names.
            setInitConsent(appContext);

            Logger.print("GT_VERSION", "com.dalrevex.sdk.firebase", "3.4.16");
        }
    }

    public static void getAppInstanceId(Context context) {
        // The listener runs asynchronously, so Device holds no instance id until the task
        // finishes. A null result is stored as an empty string, and a failed task stores nothing.
        TrackEvent.getInstance().getAppInstanceId(context, new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                Logger.print("UnionFirebase - onComplete", task.isSuccessful(), task.isSuccessful() ? task.getResult() : task.getException());

                if (task.isSuccessful()) {
                    Device.setAppInstanceId(task.getResult() == null ? "" : task.getResult());
                }
            }
        });
    }

    public static void trackEvent(Context context, String eventName, HashMap<String, Object> paramsMap) {
        // This throws instead of logging; TrackEvent's own name check later drops unmapped names
        // silently.
        if (TextUtils.isEmpty(eventName)) {
            throw new IllegalArgumentException("Event name is empty");
        } else {
            TrackEvent.getInstance().trackEvent(context, eventName, paramsMap);
        }
    }

    public static void trackSpecialEvent(Context context, SDKSpecialEvent event, HashMap<String, Object> eventParams) {
        TrackEvent.getInstance().trackSpecialEvent(context, event, eventParams);
    }

    public static void trackRevenueEvent(Context context, String eventName, double revenue, String currency) {
        if (TextUtils.isEmpty(eventName)) {
            throw new IllegalArgumentException("Event name is empty");
        }

        // Only an exact zero is rejected, so negative amounts pass. The event name is already
        // known to be non-empty here.
        if (revenue == 0 || TextUtils.isEmpty(currency)) {
            throw new IllegalArgumentException("Amount is zero or currency is empty");
        }

        TrackEvent.getInstance().trackRevenueEvent(context, eventName, revenue, currency);

    }

    public static void trackPreRevenueEvent(Context context, String eventName, double revenue, String currency, double value, HashMap<String, Object> eventParams) {
        if (TextUtils.isEmpty(eventName)) {
            throw new IllegalArgumentException("Event name is empty");
        }

        // Only revenue is checked; value, which TrackEvent sends as the VALUE parameter, may be
        // zero or negative.
        if (revenue == 0 || TextUtils.isEmpty(currency)) {
            throw new IllegalArgumentException("Amount is zero or currency is empty");
        }

        TrackEvent.getInstance().trackPreRevenueEvent(context, eventName, revenue, currency, value, eventParams);
    }

    public static void trackSpecialRevenueEvent(Context context, String eventName, double revenue, String currency) {
        // The event name is not checked here. It goes to trackRevenueEvent, which logs an error
        // and drops it if invalidEventName rejects it.
        if (revenue == 0 || TextUtils.isEmpty(currency)) {
            throw new IllegalArgumentException("Amount is zero or currency is empty");
        }

        TrackEvent.getInstance().trackRevenueEvent(context, eventName, revenue, currency);

    }

    /**
     * login google account
     */
    public static void login(Activity activity, String googleClientId, GoogleSignIn.SignInCallback callback) {
        // The check throws before any sign-in flow starts.
        if (TextUtils.isEmpty(googleClientId)) {
            throw new IllegalArgumentException("google client id is null.");
        }

        GoogleSignIn.getInstance().login(activity, googleClientId, callback);
    }

    /**
     * onActivityResult
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the host activity's result to the same GoogleSignIn singleton that login used.
        GoogleSignIn.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static String firebaseToken() {
        return AdditionalFeatures.firebaseToken();
    }

    public static void setConsent(Context context, List<ConsentModeItemRequest> list) {
        TrackEvent.getInstance().setConsent(context, list);
    }

    public static void setInitConsent(Context context) {
        TrackEvent.getInstance().setInitConsent(context);
    }

    public static void makeGooglePlayServicesAvailable(Activity context) {
        AdditionalFeatures.makeGooglePlayServicesAvailable(context);
    }

    public static void subscribe(Activity context, String name) {
        if (TextUtils.isEmpty(name)) {
            // An empty topic name is reported by a toast and ignored, unlike the tracking methods,
            // which throw.
            Toaster.show(context, "Topic name is invalid");
            return;
        }
        FirebaseMessaging.getInstance().subscribeToTopic(name);
    }

    public static void unsubscribe(Activity context, String name) {
        if (TextUtils.isEmpty(name)) {
            Toaster.show(context, "Topic name is invalid");
            return;
        }
        FirebaseMessaging.getInstance().unsubscribeFromTopic(name);
    }


    public static void trackAdPaidEvent(Context context, String eventName, HashMap<String, Object> params) {
        // No validation is done here; TrackEvent logs eventName exactly as given, without name
        // mapping.
        TrackEvent.getInstance().trackAdPaidEvent(context, eventName, params);
    }
}
