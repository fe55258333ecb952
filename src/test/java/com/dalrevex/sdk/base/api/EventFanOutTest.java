/*
 * Checks that one tracked event goes both to FirebaseAnalytics and to the SDK's own upload, which
 * BackendServer collects in its events list. The test reads Firebase's eventNames and eventParams
 * lists directly, right after the call, and awaits uploads. Each test first sets the server's
 * upload_track_event flag and reloads it into ConfigStorage. That flag alone decides whether
 * anything is uploaded, while Firebase still receives reserved SDK events.
 */
package com.dalrevex.sdk.base.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.dalrevex.sdk.base.api.SdkTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.dalrevex.sdk.UnionSDK;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.bean.UnionEventParams;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.dalrevex.stub.BackendServer;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Event tracking's fan-out: a tracked event reaches Firebase's TrackEvent and the SDK's own upload.
 */
@RunWith(RobolectricTestRunner.class)
public class EventFanOutTest {
    private Activity activity;
    private FirebaseAnalytics firebase;

    @Before
    public void setUp() {
        // The server must be running before the activity exists, since SDK code may contact it as
        // soon as it starts.
        BackendServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        firebase = FirebaseAnalytics.getInstance(activity);
    }

    /** The server's config decides whether the SDK uploads its events. */
    private void tracking(boolean on) throws InterruptedException {
        // The flag goes into the server config that is shared by all tests. initCfg fetches it
        // again.
        BackendServer.config.addProperty("upload_track_event", on);
        ConfigStorage.initCfg(activity);
        // The config reload finishes asynchronously. Waiting until isTracking matches the flag
        // keeps the event calls below from running under the previous setting.
        await(() -> ConfigStorage.getCfg() != null && ConfigStorage.getCfg().isTracking() == on);
    }

    /**
     * Returns the first uploaded event with this name, or null if none was uploaded. Because the
     * list is shared, an earlier test's upload with the same name would also match.
     */
    private static JsonObject uploaded(String eventName) {
        for (JsonObject event : BackendServer.events) {
            if (eventName.equals(event.get("event_name").getAsString())) {
                return event;
            }
        }
        return null;
    }

    @Test
    public void logEventReachesFirebaseAndUpload() throws Exception {
        tracking(true);
        UnionEventParams params = new UnionEventParams();
        params.roleId = "r7";
        params.roleLevel = 12;
        UnionSDK.getInstance().logEvent(activity, "boss_killed", params);

        // eventParams is indexed in step with eventNames, so the last name and the last Bundle
        // belong to the same call.
        List<String> names = firebase.eventNames;
        assertEquals("boss_killed", names.get(names.size() - 1));
        Bundle bundle = firebase.eventParams.get(names.size() - 1);
        // The roleId and roleLevel fields arrive in Firebase as the keys role_id and role_level,
        // with the level kept as an int.
        assertEquals("r7", bundle.getString("role_id"));
        assertEquals(12, bundle.getInt("role_level"));

        await(() -> uploaded("boss_killed") != null);
        JsonObject uploadedParams = uploaded("boss_killed").getAsJsonObject("params");
        assertEquals("r7", uploadedParams.get("role_id").getAsString());
    }

    @Test
    public void paramOnlyLogIsUploadedButNotSentToPlugins() throws Exception {
        tracking(true);
        // A param-only log carries its event name plus exactly one key and value, here pgs_code =
        // "c-42".
        SDKTrackManager.getInstance().trackParamOnlyLog(activity, "pgs_code_seen", "pgs_code", "c-42");
        await(() -> uploaded("pgs_code_seen") != null);
        assertEquals("c-42", uploaded("pgs_code_seen").getAsJsonObject("params").get("pgs_code").getAsString());
        // Unlike logEvent, this path never reaches Firebase.
        assertFalse(firebase.eventNames.contains("pgs_code_seen"));
    }

    @Test
    public void trackingOffUploadsNothing() throws Exception {
        // Tracking is turned off for this test only. The finally block turns it back on because
        // the config is shared by all tests.
        tracking(false);
        try {
            SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_start");
            SDKTrackManager.getInstance().trackFailureEvent(activity, "sdk_login_failure", 1023, "frozen");
            // Reserved SDK names still reach Firebase; the upload stays off.
            assertTrue(firebase.eventNames.contains("sdk_login_failure"));
            // await cannot prove that something is absent. The sleep gives an upload in flight
            // time to arrive, and idle runs its answers before the null check.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(null, uploaded("sdk_login_failure"));
        } finally {
            tracking(true);
        }
    }
}
