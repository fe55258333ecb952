/*
 * Drives UnionSDK entry points for announcements and in-game web pages, and checks what the
 * backend answers or which page gets loaded. Each test calls init() before using the SDK, except
 * where the missing configuration is itself the case under test. Asynchronous answers arrive in
 * Result objects read through await(), and opened pages are read back with loadedUrl().
 * Announcement counts and titles are compared against BackendServer's own data, so the tests
 * follow whatever that server holds.
 */
package com.dalrevex.sdk.base.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.dalrevex.stub.BackendServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/** Announcements and web pages through UnionSDK. */
public class WebContentTest extends SdkTestSupport {

    // Announcements
    @Test
    public void announcementsComeFromServer() throws Exception {
        init();
        // The overview answers a total that must equal the size of BackendServer.announcements, so
        // adding a notice there changes the number but not the test.
        Result<JsonObject> overview = new Result<>();
        sdk.getAnnouncement(activity, overview);
        assertEquals("success", await(overview));
        assertEquals(BackendServer.announcements.size(), overview.data.get("total").getAsInt());

        Result<JsonObject> page = new Result<>();
        // The two numeric arguments pick which slice of the list comes back; with 2 and 1 the
        // first entry must be titled Notice 2.
        sdk.getAnnouncementList(activity, "s1", 2, 1, page);
        assertEquals("success", await(page));
        assertEquals("Notice 2", page.data.getAsJsonArray("list").get(0).getAsJsonObject().get("title").getAsString());

        Result<JsonObject> detail = new Result<>();
        // Looks up one announcement by server id and id 1 and expects that notice's content text.
        sdk.getAnnouncementDetail(activity, "s1", 1, detail);
        assertEquals("success", await(detail));
        assertEquals("Maintenance window 1", detail.data.get("content").getAsString());
    }

    // Web pages
    @Test
    public void questionnaireLinkGetsTokenUserRoleAndLanguage() throws Exception {
        init();
        UnionUser user = visitor();
        // The language set here appears as language=en_US near the end of the expected link.
        sdk.setLanguage(activity, "en_US");
        sdk.openUrl(activity, "https://questionnaire.example/q?id=7", role("r1", "s1"));
        // The original query id=7 is kept, and then token, user id, server and role fields,
        // language and open_source=sdk are appended in this order. Spaces come out as plus signs,
        // so Red Dragon becomes Red+Dragon and the server name for s1 is S+s1.
        assertEquals("https://questionnaire.example/q?id=7&token=" + user.getToken() + "&user_id=" + user.getUserId()
                + "&server_id=s1&role_id=r1&server_name=S+s1&role_name=Red+Dragon&language=en_US&open_source=sdk", loadedUrl());
    }

    @Test
    public void reportServiceAndProfilePages() throws Exception {
        // Placed before init() so that the value is already present when the SDK starts.
        metaValue("UNION_EU_TYPE", "1"); // an EU player: the user center hears euType true
        init();
        UnionUser user = visitor();
        UnionRole role = role("r2", "s2");
        sdk.startCustomService(activity, role, "report");
        // Parsed as a Uri so that the path and the token can be checked apart from the rest of the
        // query.
        Uri cs = Uri.parse(loadedUrl());
        assertEquals("/cs/workOrder/report", cs.getPath());
        assertEquals(user.getToken(), cs.getQueryParameter("token"));

        sdk.startProfile(activity, role);
        String url = loadedUrl();
        // Takes everything after the first "p=", which assumes p is the last query parameter; the
        // startsWith check below also requires it to be the only one.
        String p = url.substring(url.indexOf("p=") + 2);
        // The p parameter is Base64 of a UTF-8 JSON object, and decoding it gives the map whose
        // fields are checked below.
        JsonObject map = JsonParser.parseString(new String(Base64.decode(p, Base64.DEFAULT), StandardCharsets.UTF_8)).getAsJsonObject();
        assertTrue(url.startsWith(BackendServer.URL + "/user-center?p="));
        assertEquals("r2", map.get("roleId").getAsString());
        // Inside the encoded map the role name is percent-encoded, with the space as %20, unlike
        // the plus signs in the questionnaire link.
        assertEquals("Red%20Dragon", map.get("roleName").getAsString());
        assertEquals(user.getUserId(), map.get("gtId").getAsString());
        assertEquals(user.getToken(), map.get("token").getAsString());
        assertEquals(activity.getPackageName(), map.get("packageName").getAsString());
        assertEquals("true", map.get("euType").getAsString());
    }

    @Test
    public void privacyPolicyAgreeAndUnreadStatus() throws Exception {
        // Clearing the static cfg field by reflection leaves ConfigStorage without configuration,
        // so startPrivacyPolicy must refuse with a toast and open no dialog.
        Field cfg = ConfigStorage.class.getDeclaredField("cfg");
        cfg.setAccessible(true);
        cfg.set(null, null);
        sdk.startPrivacyPolicy(activity, new Result<>());
        assertEquals("Sorry, please close the game and open it again", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // After init() the same call shows a dialog, and clicking its btn_confirm view, found by
        // resource name through getIdentifier, hands "agree" to the callback.
        init();
        Result<String> privacy = new Result<>();
        sdk.startPrivacyPolicy(activity, privacy);
        ShadowDialog.getLatestDialog().findViewById(activity.getResources()
                .getIdentifier("btn_confirm", "id", activity.getPackageName())).performClick();
        assertEquals("agree", privacy.data);

        // The unread count is seeded on the server under the visitor's user id, so the status call
        // must read that user's entry and answer 3.
        BackendServer.csUnread.put(visitor().getUserId(), 3);
        Result<JsonObject> unread = new Result<>();
        sdk.getCsUnReadStatus(activity, unread);
        assertEquals("success", await(unread));
        assertEquals(3, unread.data.get("unread").getAsInt());
    }

    @Test
    public void pagesNeedLogin() throws Exception {
        init();
        // There is no visitor() login here and the role is null, so the page is refused with a
        // toast and no dialog is shown.
        sdk.openUrl(activity, BackendServer.URL + "/news", null);
        assertEquals("Sorry, please login again", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // Reset so that the next assertion sees only the toast from startCustomService and not the
        // one left by openUrl.
        ShadowToast.reset();
        sdk.startCustomService(activity, null, "report");
        assertEquals("Sorry, please login again", ShadowToast.getTextOfLatestToast());
    }
}
