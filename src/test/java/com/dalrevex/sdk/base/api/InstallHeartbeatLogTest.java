/*
 * Calls LogManager and HeartbeatLogManager directly to check when install, activation, heartbeat
 * and touch logs reach BackendServer. Both managers are process-wide singletons, and the server's
 * lists keep entries from other tests. So every test first records a list size and then expects an
 * exact growth from it. settle() supports the checks that nothing was sent: it waits for answers
 * on other threads and then runs them on the main looper.
 */
package com.dalrevex.sdk.base.api;

import static org.junit.Assert.assertEquals;
import static com.dalrevex.sdk.base.api.SdkTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;

import com.dalrevex.sdk.base.log.InstallLog;
import com.dalrevex.sdk.event.HeartbeatLogManager;
import com.dalrevex.sdk.event.LogManager;
import com.dalrevex.stub.BackendServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * The logging rules: install once then activations, online beats only in the foreground until
 * stopped, touch logs kept across the background and sent once.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallHeartbeatLogTest {
    private Activity activity;

    @Before
    public void setUp() {
        BackendServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Lets answers already on their way reach the main thread. */
    private static void settle() throws InterruptedException {
        // The real 300 ms sleep lets network answers on background threads post to the main
        // looper, and idle then runs them.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the "type" of the newest entry. The list must not be empty.
     */
    private static String lastType(List<JsonObject> list) {
        return list.get(list.size() - 1).get("type").getAsString();
    }

    @Test
    public void installOnceThenActivation() throws Exception {
        int sent = BackendServer.installLogs.size();
        LogManager.getInstance().uploadInstalls(activity, new InstallLog(activity));
        await(() -> BackendServer.installLogs.size() == sent + 1);
        assertEquals("install", lastType(BackendServer.installLogs));
        // Lets the first upload's answer be handled before the second call, which is then reported
        // as "activation" instead of "install".
        settle();
        LogManager.getInstance().uploadInstalls(activity, new InstallLog(activity));
        await(() -> BackendServer.installLogs.size() == sent + 2);
        assertEquals("activation", lastType(BackendServer.installLogs));
    }

    @Test
    public void heartbeatRunsInForegroundUntilStopped() throws Exception {
        LogManager logs = LogManager.getInstance();
        // A process singleton: other tests may have stopped it or left it running.
        Field stopped = LogManager.class.getDeclaredField("stopped");
        stopped.setAccessible(true);
        stopped.setBoolean(logs, false);
        // Resume followed by stop leaves the manager in the background, so the count below is
        // taken before any beat from this test.
        logs.onResume(activity);
        logs.onStop(activity);
        int sent = BackendServer.heartbeats.size();
        logs.onResume(activity);
        // Coming to the foreground sends one beat at once.
        await(() -> BackendServer.heartbeats.size() == sent + 1);
        // Idling one minute of looper time runs the next scheduled beat, so the interval is at
        // most a minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        await(() -> BackendServer.heartbeats.size() == sent + 2);

        logs.onStop(activity);
        // The manager is backgrounded and then stopped. After that, even a resume with three idle
        // minutes sends no beat.
        logs.stopHeartbeat();
        logs.onResume(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        settle();
        assertEquals(sent + 2, BackendServer.heartbeats.size());
    }

    @Test
    public void touchesKeptInBackgroundAreUploadedOnce() throws Exception {
        HeartbeatLogManager hb = HeartbeatLogManager.getInstance();
        hb.startOrSkipUploadHeartbeatLogs(activity); // (re)starts collecting; sends leftovers of other tests
        settle();
        int sent = BackendServer.hbLogs.size();
        // A touch at (10, 20) at time 1000 ms, recorded just before the app goes to the
        // background.
        hb.saveMotionEvent(MotionEvent.ACTION_DOWN, 10f, 20f, 1000L);
        hb.onStop(activity);
        // The touch kept through onStop is sent as one batch when collection starts again, and the
        // batch's first log has y = 20.
        hb.startOrSkipUploadHeartbeatLogs(activity);
        await(() -> BackendServer.hbLogs.size() == sent + 1);
        JsonObject touch = BackendServer.hbLogs.get(sent).getAsJsonArray("logs").get(0).getAsJsonObject();
        assertEquals(20f, touch.get("y").getAsFloat(), 0f);

        // This upload finds nothing new, because the touch was already sent.
        hb.upload(activity);
        // After stop, a new touch and another upload send nothing, so the count stays at one more
        // than before.
        hb.stop(activity);
        hb.saveMotionEvent(MotionEvent.ACTION_UP, 1f, 1f, 2000L);
        hb.upload(activity);
        settle();
        assertEquals(sent + 1, BackendServer.hbLogs.size());
    }
}
