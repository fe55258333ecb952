/*
 * Drives real activity lifecycles under Robolectric and counts the foreground and background
 * notices that the singleton AppLifecycleMonitor, initialised with the application, sends to a
 * registered listener. Foreground fires once, when the number of started activities goes from none
 * to some. Background is delayed until the last started activity has been stopped for between 400
 * and 600 ms of main-looper time. The UI-hidden trim notice reports background at once.
 */
package com.dalrevex.sdk.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The app lifecycle monitor: foreground once while activities run, background after the delay. */
@RunWith(RobolectricTestRunner.class)
public class AppLifecycleMonitorTest {

    @Test
    public void reportsForegroundOnceAndBackgroundAfterItsDelay() {
        // One-element arrays let the anonymous listener increment counters that the test then
        // reads.
        int[] fg = {0};
        int[] bg = {0};
        AppLifecycleMonitor monitor = AppLifecycleMonitor.getInstance();
        monitor.init(RuntimeEnvironment.getApplication());
        monitor.addListener(new AppLifecycleMonitor.SimpleAppLifecycleListener() {
            @Override
            public void onAppForeground() {
                fg[0]++;
            }

            @Override
            public void onAppBackground() {
                bg[0]++;
            }
        });

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        // second is still started, so stopping first only lowers the started count to 1, and a
        // full second of idling brings no background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, fg[0]);
        assertEquals(0, bg[0]);
        assertEquals(1, monitor.getStartedActivityCount());

        second.pause().stop();
        // Background has not fired 400 ms after the last stop but has by 600 ms, so the delay lies
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, bg[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, bg[0]);
        assertEquals(1, fg[0]);

        // The system's UI-hidden notice reports background at once, once; a quick return is
        // foreground again.
        ActivityController<Activity> third = Robolectric.buildActivity(Activity.class).setup();
        third.pause().stop();
        // third is already stopped, so the trim notice reports background without waiting for the
        // delay.
        monitor.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertEquals(2, bg[0]);
        // An activity starting after background reports foreground again. That makes 3: the first
        // start, third's start, and this one.
        Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, fg[0]);
        // Still 2: the delayed background from third's stop adds nothing after the trim notice and
        // the new start.
        assertEquals(2, bg[0]);
    }
}
