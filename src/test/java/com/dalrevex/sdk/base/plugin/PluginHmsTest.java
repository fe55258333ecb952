/*
 * Checks how PluginHms turns SDK events into HMS analytics events, depending on whether a
 * persisted user has a token. setUp builds an activity, initialises LifecycleCallback with it and
 * empties the recorded event list, so each test starts from zero. The tests then advance the main
 * looper by hand to make the scheduled heartbeat appear.
 */
package com.dalrevex.sdk.base.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.huawei.hms.analytics.HiAnalyticsInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PluginHmsTest {
    private Context app;
    private HiAnalyticsInstance analytics;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LifecycleCallback.CREATE.init(activity, activity.getApplication());
        app = activity.getApplicationContext();
        analytics = HiAnalyticsInstance.getInstance(app);
        analytics.eventNames.clear();
    }

    @Test
    public void loginWithATokenStartsTheFiveMinuteHeartbeat() {
        UnionUser user = new UnionUser();
        user.setUserId("10001");
        user.setToken("token-1");
        // The persisted user with a token is what later lets the login event start the heartbeat.
        AuthManager.persistedUnionUser(app, user);

        // sdk_login_success is recorded as LOGIN_IN at once, and the first KEEP_ALIVE only shows
        // up after the main looper runs.
        PluginHms.getInstance().trackEvent(app, "sdk_login_success");
        assertEquals(Collections.singletonList("LOGIN_IN"), analytics.eventNames);

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("LOGIN_IN", "KEEP_ALIVE"), analytics.eventNames);

        // Advancing the clock by five minutes adds exactly one more KEEP_ALIVE, which shows the
        // heartbeat period.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(Arrays.asList("LOGIN_IN", "KEEP_ALIVE", "KEEP_ALIVE"), analytics.eventNames);
    }

    @Test
    public void withoutATokenThereIsNoHeartbeatAndOtherEventsAreDropped() {
        // With no persisted user the login still logs LOGIN_IN. Ten minutes of looper time produce
        // no heartbeat, and level_up is not logged at all.
        AuthManager.persistedUnionUser(app, null);

        PluginHms.getInstance().trackEvent(app, "sdk_login_success");
        PluginHms.getInstance().trackEvent(app, "level_up");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));

        assertEquals(Collections.singletonList("LOGIN_IN"), analytics.eventNames);
    }
}
