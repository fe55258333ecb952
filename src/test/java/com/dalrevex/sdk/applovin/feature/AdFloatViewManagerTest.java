/*
 * Tests AdFloatViewManager's close view, which is added as a window over the activity last handed
 * to LifecycleCallback.CREATE. The first test checks that the view is a TextView reading "Close",
 * and that clicking it passes the view to the action, removes the window and finishes the
 * activity. The second uses ClosingActivity, whose window manager rejects addView with
 * BadTokenException. It checks that the refused show throws nothing and that a later show on the
 * next activity still adds the view.
 */
package com.dalrevex.sdk.applovin.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalrevex.sdk.common.utils.LifecycleCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.util.List;

/** The ad close view over the current activity. */
@RunWith(RobolectricTestRunner.class)
public class AdFloatViewManagerTest {

    @Test
    public void closeViewRunsTheActionThenGoesAndFinishesTheActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers the activity that the manager adds its view over.
        LifecycleCallback.CREATE.init(activity, activity.getApplication());
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        // Counting views first means the one added view is simply the last in the list.
        int before = windows.getViews().size();
        // A one-element array lets the lambda record the clicked view.
        View[] clicked = {null};

        AdFloatViewManager.getInstance().showFloatingView(v -> clicked[0] = v);
        List<View> views = windows.getViews();
        assertEquals(before + 1, views.size());
        View close = views.get(views.size() - 1);
        assertEquals("Close", ((TextView) close).getText().toString());

        close.performClick();
        assertEquals(close, clicked[0]);
        assertEquals(before, windows.getViews().size());
        assertTrue(activity.isFinishing());
    }

    /** An activity whose window no longer takes views, as when it is finishing. */
    public static class ClosingActivity extends Activity {
        @Override
        public Object getSystemService(String name) {
            Object service = super.getSystemService(name);
            if (!Context.WINDOW_SERVICE.equals(name)) {
                return service;
            }
            // The proxy passes every WindowManager call through to the real service except
            // addView, which throws.
            return Proxy.newProxyInstance(WindowManager.class.getClassLoader(), new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
                if (method.getName().equals("addView")) {
                    throw new WindowManager.BadTokenException("Unable to add window -- activity is finishing");
                }
                return method.invoke(service, args);
            });
        }
    }

    @Test
    public void aViewTheWindowRefusedIsShownOnTheNextActivity() {
        Activity closing = Robolectric.buildActivity(ClosingActivity.class).setup().get();
        LifecycleCallback.CREATE.init(closing, closing.getApplication());
        // The refused addView must not escape this call, since the test goes on past it.
        AdFloatViewManager.getInstance().showFloatingView(v -> { });

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        LifecycleCallback.CREATE.init(next, next.getApplication());
        ShadowWindowManagerImpl windows = Shadow.extract(next.getSystemService(Context.WINDOW_SERVICE));
        int before = windows.getViews().size();
        AdFloatViewManager.getInstance().showFloatingView(v -> { });
        assertEquals(before + 1, windows.getViews().size());
        // Removes the view that was added, so no floating window stays behind.
        AdFloatViewManager.getInstance().removeFloatingView();
    }
}
