/*
 * Checks how UnionFirebase adapts SDK calls to Firebase analytics, consent, messaging and Google
 * sign-in. setUp initialises UnionFirebase, installs a one-entry event map from open_store to
 * view_store, and clears the recorded analytics names and params. The tests then read those
 * records, the consent map and the subscribed topics. Event names pass when they are SDK names or
 * mapped, bundles keep only some value types, consent codes become Firebase statuses, and sign-in
 * results come back through onActivityResult.
 */
package com.dalrevex.sdk.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.dalrevex.sdk.firebase.analytics.TrackEvent;
import com.dalrevex.sdk.firebase.authentication.GoogleSignIn;
import com.dalrevex.sdk.http.request.ConsentModeItemRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class UnionFirebaseTest {
    private Activity activity;
    private Context app;
    private FirebaseAnalytics analytics;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = activity.getApplicationContext();
        UnionFirebase.init(app);
        // Only this mapping is present, so not_mapped below is dropped while open_store is
        // renamed.
        TrackEvent.getInstance().setEventsMap(Collections.singletonMap("open_store", "view_store"));
        analytics = FirebaseAnalytics.getInstance(app);
        analytics.eventNames.clear();
        analytics.eventParams.clear();
    }

    @Test
    public void trackEventMapsNamesAndKeepsOnlyPlainValues() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("d", 1.5);
        params.put("i", 2);
        params.put("l", 3L);
        params.put("s", "x");
        params.put("b", true);
        params.put("f", 1.0f);

        // sdk_login_success is logged under its own name without any map entry, whereas not_mapped
        // logs nothing.
        UnionFirebase.trackEvent(app, "sdk_login_success", params);
        UnionFirebase.trackEvent(app, "open_store", params);
        UnionFirebase.trackEvent(app, "not_mapped", params);

        assertEquals(Arrays.asList("sdk_login_success", "view_store"), analytics.eventNames);
        // Index 1 is the open_store event, logged as view_store.
        Bundle bundle = analytics.eventParams.get(1);
        // Double, Integer, Long and String values are kept, while the Boolean and the Float are
        // left out of the bundle.
        assertEquals(new HashSet<>(Arrays.asList("d", "i", "l", "s")), bundle.keySet());
        assertEquals(1.5, bundle.getDouble("d"), 0);
        assertEquals(2, bundle.getInt("i"));
        assertEquals(3L, bundle.getLong("l"));
        assertEquals("x", bundle.getString("s"));
    }

    @Test
    public void adPaidEventLogsImpressionFirstWithConvertedKeys() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("firebase_analytic_ad_platform", "max");
        params.put("firebase_analytic_value", 0.02);
        params.put("placement", "reward");

        UnionFirebase.trackAdPaidEvent(app, "ad_paid", params);

        // ad_impression is logged before ad_paid, so the paid event's bundle sits at index 1.
        assertEquals(Arrays.asList("ad_impression", "ad_paid"), analytics.eventNames);
        // The firebase_analytic_ prefix is removed from keys, so firebase_analytic_value becomes
        // value with the double intact; keys without the prefix, such as placement, pass
        // unchanged.
        Bundle bundle = analytics.eventParams.get(1);
        assertEquals("max", bundle.getString("ad_platform"));
        assertEquals(0.02, bundle.getDouble("value"), 0);
        assertEquals("reward", bundle.getString("placement"));
    }

    @Test
    public void consentValueOneDeniesOnlyThatType() {
        // Code 1 means denied and 0 means granted, so ad_storage ends DENIED and analytics_storage
        // GRANTED.
        UnionFirebase.setConsent(app, Arrays.asList(new ConsentModeItemRequest("ad_storage", 1),
                new ConsentModeItemRequest("analytics_storage", 0)));

        assertEquals(ConsentStatus.DENIED, analytics.consent.get(ConsentType.AD_STORAGE));
        assertEquals(ConsentStatus.GRANTED, analytics.consent.get(ConsentType.ANALYTICS_STORAGE));
        // AD_USER_DATA is not in the request yet reads GRANTED, so types that are not listed end
        // up granted.
        assertEquals(ConsentStatus.GRANTED, analytics.consent.get(ConsentType.AD_USER_DATA));
    }

    @Test
    public void emptyTopicToastsAndSubscribesNothing() {
        UnionFirebase.subscribe(activity, "");
        // The toast is posted to the main looper, which is idled before the toast text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Topic name is invalid", ShadowToast.getTextOfLatestToast());

        UnionFirebase.subscribe(activity, "news");
        // The empty name never reaches FirebaseMessaging, while a valid one is subscribed.
        assertTrue(FirebaseMessaging.getInstance().topics.contains("news"));
        assertFalse(FirebaseMessaging.getInstance().topics.contains(""));
    }

    @Test
    public void zeroRevenueIsRejected() {
        // A revenue of 0 throws IllegalArgumentException instead of being logged.
        assertThrows(IllegalArgumentException.class, () -> UnionFirebase.trackRevenueEvent(app, "revenue", 0, "USD"));
    }

    @Test
    public void googleLoginAnswersTheAccountFromTheSignInResult() {
        String[] answer = new String[2];
        GoogleSignIn.SignInCallback callback = new GoogleSignIn.SignInCallback() {
            @Override
            public void onSuccess(String openId, String userInfo) {
                answer[0] = openId;
                answer[1] = userInfo;
            }

            @Override
            public void onFailure(int code, String msg) {
                answer[0] = "failure " + code;
            }
        };
        UnionFirebase.login(activity, "client-1", callback);
        // The request code of the intent that login started is fed back, so the result is matched
        // to this login.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        UnionFirebase.onActivityResult(started.requestCode, Activity.RESULT_OK, started.intent);

        // On RESULT_OK the open id is all digits, and the user info JSON holds the same value
        // under "id".
        assertTrue(answer[0].matches("\\d+"));
        assertTrue(answer[1].contains("\"id\":\"" + answer[0] + "\""));

        UnionFirebase.login(activity, "client-1", callback);
        // A cancelled result answers onFailure with code -1.
        UnionFirebase.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, new Intent());
        assertEquals("failure -1", answer[0]);
    }
}
