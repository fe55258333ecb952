/*
 * Checks sharing and event tracking through the shared UnionSDK. Share text comes from
 * BackendServer only after login, a Facebook link post is recorded by ShareDialog, and an
 * Instagram story intent is built from a cached image. Event uploads leave out reserved SDK names.
 * As in the other SDK tests, uploads are read from a BackendServer list index noted before acting.
 */
package com.dalrevex.sdk.base.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionShareData;
import com.dalrevex.sdk.bean.UnionShareInfo;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.http.request.ShareConfigData;
import com.dalrevex.sdk.share.ShareLinkPicture;
import com.dalrevex.stub.BackendServer;
import com.facebook.share.widget.ShareDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/** Share and event tracking through UnionSDK. */
public class ShareEventTest extends SdkTestSupport {

    // Share
    @Test
    public void sharedMessageComesFromServerAfterLogin() throws Exception {
        init();
        Result<UnionShareInfo> early = new Result<>();
        sdk.getSharedMessage(activity, new ShareConfigData("summer", "r1"), early);
        // Before login the request stops at a toast and the callback is never called, so outcome
        // stays null.
        assertEquals("Sorry, please login again", ShadowToast.getTextOfLatestToast());
        assertNull(early.outcome);

        UnionUser user = visitor();
        BackendServer.shareContents.put("summer", "Summer festival: double gems!");
        Result<UnionShareInfo> r = new Result<>();
        sdk.getSharedMessage(activity, new ShareConfigData("summer", "r1"), r);
        assertEquals("success", await(r));
        assertEquals("Summer festival: double gems!", r.data.content);
        // The link takes the share key as its path and the user id and role id as query values;
        // for example, user u7 and role r1 give /share/summer?user=u7&role=r1.
        assertEquals(BackendServer.URL + "/share/summer?user=" + user.getUserId() + "&role=r1", r.data.link);
    }

    @Test
    public void shareLinkToFacebookAndImageToInstagram() throws Exception {
        init();
        ShareLinkPicture link = new ShareLinkPicture();
        link.shareLinkUrl = BackendServer.URL + "/share/summer";
        link.quote = "Come along";
        Result<None> facebook = new Result<>();
        sdk.share(activity, "facebook", link, facebook);
        // The Facebook share reports success without an await. POSTS keeps each post's URL and
        // quote in order, so the last entry is this one.
        assertEquals("success", facebook.outcome);
        assertArrayEquals(new String[]{link.shareLinkUrl, link.quote}, ShareDialog.POSTS.get(ShareDialog.POSTS.size() - 1));

        // FileProvider caches its roots statically; this test's data dir is new.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        File image = new File(activity.getCacheDir(), "shot.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // Moves the clock on a second so this second share gets past the click locker.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Result<None> instagram = new Result<>();
        sdk.share(activity, "instagram", new UnionShareData("image", "instagram_story", new String[]{image.getPath()}, null), instagram);
        assertEquals("success", await(instagram));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.instagram.share.ADD_TO_STORY", sent.getAction());
        assertEquals("com.instagram.android", sent.getPackage());
        // The image reaches Instagram as a content URI from the FileProvider, not as a file path.
        assertEquals("content", sent.getData().getScheme());
    }

    // Event tracking
    @Test
    public void reservedSdkEventNamesAreSkipped() throws Exception {
        init();
        int sent = BackendServer.events.size();
        sdk.logEventOnlySelf(activity, "first_purchase");
        sdk.logEvent(activity, "quest_done");
        // quest_done is logged after first_purchase, so waiting for it also gives first_purchase
        // time to appear if it had been sent.
        await(() -> uploaded("quest_done", sent) != null);
        assertNull(uploaded("first_purchase", sent));
    }

    /**
     * Returns the first event with this name at index from or later, or null if there is none.
     */
    private static JsonObject uploaded(String name, int from) {
        // The stream reads a snapshot: the server may add events while this looks.
        return BackendServer.events.stream().skip(from)
                .filter(e -> name.equals(e.get("event_name").getAsString())).findFirst().orElse(null);
    }
}
