/*
 * Checks PromptDialog and UnionUpdateAppDialog under Robolectric by finding their views by
 * resource name and tapping their buttons. Confirm runs the action set on the dialog and leaves
 * the dialog open, or dismisses it when no action is set. The cancel button shows only when a
 * cancel text is given. A forced update keeps the dialog open after sending the user to the store.
 */
package com.dalrevex.sdk.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalrevex.sdk.bean.UnionVersion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PromptDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private View view(Dialog dialog, String id) {
        return dialog.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    /** Taps a button and lets the press animation end (about 200 ms). */
    private void tap(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void showsContentAndConfirmRunsItsAction() {
        PromptDialog dialog = new PromptDialog(activity, "Server is under maintenance");
        final int[] runs = {0};
        dialog.setConfirmAction(() -> runs[0]++);
        dialog.setBtnConfirmText("OK");
        dialog.show();

        assertEquals("Server is under maintenance", ((TextView) view(dialog, "tv_content")).getText().toString());
        assertEquals("OK", ((Button) view(dialog, "btn_confirm")).getText().toString());
        // No cancel text was set, so the cancel button stays hidden.
        assertEquals(View.GONE, view(dialog, "btn_cancel").getVisibility());

        tap(view(dialog, "btn_confirm"));
        assertEquals(1, runs[0]);
        // With an action the dialog is left to the action to close.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void confirmWithoutActionDismisses() {
        PromptDialog dialog = new PromptDialog(activity, "Account frozen");
        dialog.setBtnCancelText("Quit");
        dialog.show();
        // Setting a cancel text is what makes the cancel button visible.
        assertEquals(View.VISIBLE, view(dialog, "btn_cancel").getVisibility());
        // The screen texts have not arrived: the shipped confirm text stays.
        assertEquals("Confirm", ((Button) view(dialog, "btn_confirm")).getText().toString());

        tap(view(dialog, "btn_confirm"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forcedUpdateBeforeTheScreenTextsStillOffersTheUpdate() {
        UnionVersion version = new UnionVersion();
        // With updateType 2 the dialog offers no cancel button and stays open after confirm.
        version.updateType = 2;
        version.content = "Version 2 is out";
        UnionUpdateAppDialog dialog = new UnionUpdateAppDialog(activity, version);
        dialog.show();
        assertEquals(View.GONE, view(dialog, "btn_cancel").getVisibility());
        assertEquals("Confirm", ((Button) view(dialog, "btn_confirm")).getText().toString());

        tap(view(dialog, "btn_confirm"));
        // Confirm starts an activity with a market link to the app's own package. Robolectric
        // records the intent instead of launching anything, and getNextStartedActivity reads it
        // back.
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(dialog.isShowing());
    }
}
