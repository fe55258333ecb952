/*
 * Drives the two-step account deletion under Robolectric against BackendServer. The conditions
 * dialog must be agreed to before its confirm button opens AccountCancellationDialog, whose own
 * confirm asks the server to cancel the account. setUp starts the server, builds an activity,
 * waits for the screen configuration to load and registers a UnionListener that counts
 * cancellation events. A success must fire exactly one event, clear the session on the server and
 * locally, and close the step. A refusal must show the server's message and leave everything as it
 * was.
 */
package com.dalrevex.sdk.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.base.storage.UIDataStorage;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.interfaces.UnionListener;
import com.dalrevex.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AccountCancellationConditionsDialogTest {
    private Activity activity;
    /**
     * Counts cancellationAccountEvent calls. JUnit builds a new instance for each test, so the
     * count starts at 0 every time.
     */
    private int cancelEvents;

    @Before
    public void setUp() {
        BackendServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UIDataStorage.init(activity);
        // The dialogs read logoffAgreementContent, so nothing is opened until UIDataStorage has
        // filled it in.
        waitFor(() -> UIDataStorage.getCfg().content.logoffAgreementContent != null);
        DispatcherManager.getInstance().setUnionListener(new UnionListener() {
            public void logoutEvent() {
            }

            public void cancellationAccountEvent(None none) {
                cancelEvents++;
            }

            public void switchAccountEvent(UnionUser user) {
            }

            public void bindAccountEvent(UnionUser user) {
            }
        });
    }

    /** Runs the main looper until the condition holds (server answers arrive from another thread). */
    private void waitFor(BooleanSupplier condition) {
        // Allows up to 10 s of wall-clock time. Each round runs 50 ms of queued main-looper work,
        // then sleeps 20 ms so the server's thread can answer.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private View view(Dialog dialog, String id) {
        // Looks the id up by name in the app's resources, so the test does not compile against the
        // generated R class.
        return dialog.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    /**
     * Registers the account and the token with BackendServer and persists the same user locally,
     * so the app holds a logged-in session that the server accepts.
     */
    private void login(String userId, String token) {
        BackendServer.Account account = new BackendServer.Account();
        account.userId = userId;
        BackendServer.accounts.put(userId, account);
        BackendServer.tokens.put(token, userId);
        UnionUser user = new UnionUser();
        user.setUserId(userId);
        user.setToken(token);
        AuthManager.persistedUnionUser(activity, user);
    }

    /** Opens the conditions with 7 regret days, ticks the box and confirms; answers the next step. */
    private Dialog openCancellationStep() {
        Bundle bundle = new Bundle();
        bundle.putInt("regretTime", 7);
        AccountCancellationConditionsDialog conditions = new AccountCancellationConditionsDialog(activity, bundle);
        conditions.show();
        assertEquals("Before you delete your account", text(conditions, "tv_title"));
        assertEquals("Your account is deleted after 7 days; logging in before then keeps it.", text(conditions, "tv_content"));
        // Confirm starts disabled; ticking the agreement box is what enables it.
        assertFalse(view(conditions, "btn_confirm").isEnabled());

        ((CheckBox) view(conditions, "cb_agree_term")).setChecked(true);
        assertTrue(view(conditions, "btn_confirm").isEnabled());
        view(conditions, "btn_confirm").performClick();
        // The 300 ms of idling lets the click's delayed work run, which closes the conditions and
        // opens the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(conditions.isShowing());

        // The newest dialog shown is the second step, and its text repeats the 7 regret days
        // passed in the bundle.
        Dialog step = ShadowDialog.getLatestDialog();
        assertTrue(step instanceof AccountCancellationDialog);
        assertEquals("Delete this account? You have 7 days to change your mind.", text(step, "tv_content"));
        return step;
    }

    @Test
    public void confirmedCancellationCancelsTheAccountOnTheServer() {
        login("90001", "token-90001");
        Dialog step = openCancellationStep();

        view(step, "btn_confirm").performClick();
        // The cancel request is answered from another thread, so the test waits for the listener
        // event instead of asserting at once.
        waitFor(() -> cancelEvents == 1);
        assertTrue(BackendServer.cancelledUsers.contains("90001"));
        // After a success the token is gone from the server and currentLoginUser returns null, so
        // both sides of the session were cleared.
        assertFalse(BackendServer.tokens.containsKey("token-90001"));
        assertNull(AuthManager.currentLoginUser(activity));
        assertFalse(step.isShowing());
    }

    @Test
    public void serverRefusalKeepsTheStepAndFiresNothing() {
        login("90002", "token-90002");
        Dialog step = openCancellationStep();
        // The session is no longer known to the server.
        BackendServer.tokens.remove("token-90002");

        view(step, "btn_confirm").performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server's refusal reaches the user as a toast. The step stays open and the account is
        // untouched.
        assertEquals("token invalid, please login again", ShadowToast.getTextOfLatestToast());
        assertEquals(0, cancelEvents);
        assertTrue(step.isShowing());
        assertTrue(BackendServer.accounts.containsKey("90002"));
    }
}
