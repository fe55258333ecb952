/*
 * Runs third-party login, binding, and the switch, bind, phone and cancellation screens against
 * the stub BackendServer. It checks the server's account records and the events that the game's
 * UnionListener receives. listen gives each test its own ANDROID_ID and records listener events as
 * strings. third runs a sign-in or bind and, for Google, feeds the started sign-in activity's
 * result back through onActivityResult. The screen tests find views by their text or hint with a
 * recursive search and click them after moving the clock on by a second.
 */
package com.dalrevex.sdk.base.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.UnionListener;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.view.dialog.AccountCancellationConditionsDialog;
import com.dalrevex.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Third-party login, binding and the account screens through UnionSDK.getInstance(). */
public class AccountTest extends SdkTestSupport {
    private static final String[] TYPES = {"google", "facebook", "vk", "pgs"};
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void listen() {
        // A device of its own per test: the providers' ids are new, so no earlier test owns them.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device" + run);
        sdk.setUnionListener(new UnionListener() {
            public void logoutEvent() {
            }

            public void cancellationAccountEvent(None none) {
                events.add("cancel");
            }

            public void switchAccountEvent(UnionUser user) {
                events.add("switch " + user.getUserId());
            }

            public void bindAccountEvent(UnionUser user) {
                events.add("bind " + user.getUserId());
            }
        });
    }

    /** signInWithThird or bindWithThird; Google's sign-in screen answers through onActivityResult. */
    private UnionUser third(String type, boolean bind) throws InterruptedException {
        Result<UnionUser> r = new Result<>();
        if (bind) {
            sdk.bindWithThird(activity, type, r);
        } else {
            sdk.signInWithThird(activity, type, r);
        }
        // Only Google starts an activity for its sign-in; its request code and intent are passed
        // back as RESULT_OK.
        if (type.equals("google")) {
            ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
            sdk.onActivityResult(activity, signIn.requestCode, Activity.RESULT_OK, signIn.intent);
        }
        // The provider type is the assertion message, so a failure names the provider that failed.
        assertEquals(type, "success", await(r));
        // Moves the clock on as click does, so the next call is not held back by the same pause.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        return r.data;
    }

    /** Clicks the view in the dialog that shows this text (or hint), after the click lockers' pause. */
    private static void click(Dialog dialog, String text) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        find(dialog.getWindow().getDecorView(), text).performClick();
    }

    private static void type(Dialog dialog, String hint, String text) {
        ((EditText) find(dialog.getWindow().getDecorView(), hint)).setText(text);
    }

    /**
     * Searches depth first. EditText and buttons are TextViews too, so they match on their text or
     * hint. A null hint becomes "null" and only matches that exact text. The method returns null
     * when nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && (text.equals(String.valueOf(((TextView) view).getText()))
                || text.equals(String.valueOf(((TextView) view).getHint())))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // Third-party login
    @Test
    public void signInWithThirdLogsInThroughEachProvider() throws Exception {
        init();
        for (String type : TYPES) {
            UnionUser user = third(type, false);
            // The server's account now holds a non-empty id for this provider.
            assertFalse(BackendServer.accounts.get(user.getUserId()).thirds.get(type).isEmpty());
            assertEquals(user.getToken(), AuthManager.currentLoginUser(activity).getToken());
            assertEquals(type, sdk.getSdkInfo(activity, "latest_login_type"));
            // A second login with the same provider must give back the same user.
            assertEquals(type, user.getUserId(), third(type, false).getUserId()); // the same provider id, the same user
        }

        // Counts the server requests first, to show that an unsupported type sends none, only
        // shows a toast and never answers its dispatcher.
        int asked = BackendServer.paths.size();
        Result<UnionUser> other = new Result<>();
        sdk.signInWithThird(activity, "twitter", other);
        assertEquals("twitter Login is not support yet", ShadowToast.getTextOfLatestToast());
        assertNull(other.outcome);
        assertEquals(asked, BackendServer.paths.size());
    }

    // Binding
    @Test
    public void bindWithThirdAndAccountBindOnServer() throws Exception {
        init();
        UnionUser user = visitor();
        BackendServer.Account account = BackendServer.accounts.get(user.getUserId());
        for (String type : TYPES) {
            // Binding keeps the visitor's user id and records every provider on that one account.
            assertEquals(user.getUserId(), third(type, true).getUserId());
            assertNotNull(type, account.thirds.get(type));
        }

        String email = "bind" + run + "@example.com";
        Result<None> code = new Result<>();
        sdk.sendGuardCode(activity, email, code);
        assertEquals("success", await(code));
        Result<UnionUser> bound = new Result<>();
        // The guard code is read from the server's record of the code it sent.
        sdk.bindWithAccount(activity, email, "secret", BackendServer.guardCodes.get(email), bound);
        assertEquals("success", await(bound));
        assertEquals(email, account.username);
        assertEquals("secret", account.password);
        // A direct bind answers its dispatcher only; the game's listener hears binds made on the bind screen.
        assertTrue(events.isEmpty());
    }

    // Account screens
    @Test
    public void switchAccountScreenLogsInAsARecentAccount() throws Exception {
        init();
        // The visitor login comes before the vk login, so recent is an earlier account listed on
        // the switch screen.
        UnionUser recent = visitor();
        third("vk", false);
        sdk.showSwitchAccount(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(find(dialog.getWindow().getDecorView(), "Switch account"));
        // The switch screen shows each recent account by its user id.
        click(dialog, recent.getUserId());
        await(() -> events.contains("switch " + recent.getUserId()));
        assertEquals(recent.getUserId(), AuthManager.currentLoginUser(activity).getUserId());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bindAndPhoneScreensBindOnServerAndCancellationOpensConditions() throws Exception {
        init();
        sdk.showCancellationAccount(activity);
        // Before any login, the cancellation screen refuses with this toast.
        assertEquals("Sorry, please login again", ShadowToast.getTextOfLatestToast());
        UnionUser user = visitor();
        BackendServer.Account account = BackendServer.accounts.get(user.getUserId());

        String email = "screen" + run + "@example.com";
        sdk.showBindAccount(activity);
        Dialog bind = ShadowDialog.getLatestDialog();
        type(bind, "Email", email);
        type(bind, "Password", "secret");
        click(bind, "Send code");
        await(() -> BackendServer.guardCodes.containsKey(email));
        type(bind, "Code", BackendServer.guardCodes.get(email));
        click(bind, "Bind");
        await(() -> events.contains("bind " + user.getUserId()));
        assertEquals(email, account.username);
        assertFalse(bind.isShowing());

        // The phone number includes run, so the server has not seen it in another test.
        String phone = "+4915100" + run;
        // Lets the pause from the bind screen's last click pass before the phone screen's clicks.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        sdk.showBindPhone(activity);
        Dialog phoneDialog = ShadowDialog.getLatestDialog();
        type(phoneDialog, "Phone number", phone);
        click(phoneDialog, "Send code");
        await(() -> BackendServer.phoneCodes.containsKey(phone));
        type(phoneDialog, "Code", BackendServer.phoneCodes.get(phone));
        click(phoneDialog, "Confirm");
        await(() -> !phoneDialog.isShowing()); // closed on the server's answer
        assertEquals(phone, BackendServer.phones.get(user.getUserId()));

        sdk.showCancellationAccount(activity);
        await(() -> ShadowDialog.getLatestDialog() instanceof AccountCancellationConditionsDialog);
    }

    @Test
    public void afterCancellationANewLoginSignsInAgainWithoutTheCancelledRecord() throws Exception {
        init();
        UnionUser cancelled = visitor();
        sdk.showCancellationAccount(activity);
        await(() -> ShadowDialog.getLatestDialog() instanceof AccountCancellationConditionsDialog);
        Dialog conditions = ShadowDialog.getLatestDialog();
        ((CheckBox) conditions.findViewById(Resource.getId(activity, "cb_agree_term"))).setChecked(true);
        conditions.findViewById(Resource.getId(activity, "btn_confirm")).performClick();
        // Lets the next dialog appear; its own confirm button is then pressed on the latest
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowDialog.getLatestDialog().findViewById(Resource.getId(activity, "btn_confirm")).performClick();
        await(() -> events.contains("cancel"));

        Result<UnionUser> ignored = new Result<>();
        // signIn is started but never answered; the vk login that follows answers its own
        // dispatcher instead.
        sdk.signIn(activity, ignored);
        third("vk", false);
        assertNull(ignored.outcome);
        visitor(); // a quick login again, with the new account's token
        sdk.showSwitchAccount(activity);
        // The cancelled account no longer appears on the switch screen.
        assertNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), cancelled.getUserId()));
    }
}
