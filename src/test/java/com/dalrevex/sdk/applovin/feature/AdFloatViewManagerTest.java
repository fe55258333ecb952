package com.dalrevex.sdk.applovin.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalrevex.sdk.common.utils.LifecycleCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** J33: the ad close view over the current activity. */
@RunWith(RobolectricTestRunner.class)
public class AdFloatViewManagerTest {

    @Test
    public void closeViewRunsTheActionThenGoesAndFinishesTheActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LifecycleCallback.CREATE.init(activity, activity.getApplication());
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        int before = windows.getViews().size();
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
}
