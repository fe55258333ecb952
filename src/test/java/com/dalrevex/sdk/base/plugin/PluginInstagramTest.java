/*
 * Exercises PluginInstagram's share path, from each kind of image source to the intent handed to
 * Instagram. setUp registers an Instagram activity that accepts three share actions and turns on
 * activity checks, so a started intent must resolve to it. share() runs the plugin and pumps the
 * main looper until the callback records a code, and assertShared() then inspects the next started
 * intent. The sources covered are a screenshot, a file path, a content Uri and an HTTP download,
 * along with failures for a refused start, no images and an unreachable URL.
 */
package com.dalrevex.sdk.base.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionShareData;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PluginInstagramTest {
    /**
     * Every shared stream Uri must carry this authority, so files are always handed over through
     * this FileProvider.
     */
    private static final String AUTHORITY = "com.dalrevex.sdk.sdk.fileprovider";
    /**
     * Seven arbitrary bytes that are written or served as the image; the content-Uri test compares
     * the copied file's length with IMAGE.length.
     */
    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    private Activity activity;
    /**
     * Null until the share callback fires; then 0 on success, the failure code from onFailure, or
     * -99 from onError.
     */
    private Integer code;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots in a static cache; each test has a new data dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LifecycleCallback.CREATE.init(activity, activity.getApplication());
        // An installed Instagram that takes the three share actions.
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName share = new ComponentName("com.instagram.android", "com.instagram.share.Share");
        pm.addActivityIfNotPresent(share);
        for (String action : new String[]{Intent.ACTION_SEND, "com.instagram.share.ADD_TO_FEED", "com.instagram.share.ADD_TO_STORY"}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("image/*");
            pm.addIntentFilterForActivity(share, filter);
        }
        // With checks on, starting an intent that no registered activity resolves throws instead
        // of being recorded.
        shadowOf(activity.getApplication()).checkActivities(true);
    }

    private void share(String mediaType, String platformType, String... images) throws Exception {
        PluginInstagram.getInstance().share(activity, new UnionShareData(mediaType, platformType, images, null), new DispatcherCallback<None>() {
            @Override
            public void onSuccess(String msg, None data) {
                code = 0;
            }

            @Override
            public void onFailure(int c, String msg) {
                code = c;
            }

            @Override
            public void onError(Exception e) {
                code = -99;
            }
        });
        // Waits up to 250 rounds of 20 ms, about five seconds, because the answer may come after
        // work on other threads; if nothing answers, code stays null and the assertions fail.
        for (int i = 0; i < 250 && code == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private Intent assertShared(String action) {
        // Success means code 0 from onSuccess, and any other value, or null after a timeout, fails
        // here first.
        assertEquals(Integer.valueOf(0), code);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals("com.instagram.android", intent.getPackage());
        assertEquals("image/*", intent.getType());
        // The stream extra must be a content Uri under AUTHORITY, never the caller's original path
        // or URL.
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(AUTHORITY, uri.getAuthority());
        return intent;
    }

    @Test
    public void screenshotToFeed() throws Exception {
        share("screenshot", "instagram_feed");
        Intent intent = assertShared("com.instagram.share.ADD_TO_FEED");
        // For the feed action the same Uri is set both as the intent data and as the stream extra.
        assertEquals(intent.getData(), intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void plainPathToStory() throws Exception {
        File file = new File(activity.getFilesDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(IMAGE);
        }
        share("image", "instagram_story", file.getPath());
        assertShared("com.instagram.share.ADD_TO_STORY");
    }

    @Test
    public void contentUriIsCopied() throws Exception {
        Uri source = Uri.parse("content://com.example.gallery/images/7.png");
        shadowOf(activity.getContentResolver()).registerInputStream(source, new ByteArrayInputStream(IMAGE));
        share("image", "instagram", source.toString());
        Intent intent = assertShared(Intent.ACTION_SEND);
        // Plain ACTION_SEND, chosen by platform "instagram", sets only the stream extra and leaves
        // the data null.
        assertNull(intent.getData());
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The provider path is /union_cache/ followed by a name under the cache dir. Stripping
        // that prefix finds the copy, and its length must equal IMAGE.length.
        assertEquals(IMAGE.length, new File(activity.getCacheDir(), uri.getPath().replace("/union_cache/", "")).length());
    }

    @Test
    public void httpImageIsDownloaded() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress() reads back when the URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, IMAGE.length);
            exchange.getResponseBody().write(IMAGE);
            exchange.close();
        });
        server.start();
        try {
            share("image", "instagram_feed", "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png");
        } finally {
            server.stop(0);
        }
        assertShared("com.instagram.share.ADD_TO_FEED");
    }

    /** An activity the system refuses to start others from. */
    public static class DeniedActivity extends Activity {
        @Override
        public void startActivity(Intent intent) {
            // Every start attempt throws SecurityException, and the plugin must turn that into a
            // failure callback.
            throw new SecurityException("Permission Denial: starting " + intent.getAction());
        }
    }

    @Test
    public void aRefusedShareFailsWithoutThrowing() throws Exception {
        // Replaces the activity for this test only, and the image file is written into this
        // activity's files dir.
        activity = Robolectric.buildActivity(DeniedActivity.class).setup().get();
        File file = new File(activity.getFilesDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(IMAGE);
        }
        share("image", "instagram_story", file.getPath());
        // Expects onFailure with -1 rather than -99 from onError, so the SecurityException has to
        // be caught and reported as a failure.
        assertEquals(Integer.valueOf(-1), code);
    }

    @Test
    public void noImagesFails() throws Exception {
        // With no image arguments the share fails with -1 and no activity is started.
        share("image", "instagram_feed");
        assertEquals(Integer.valueOf(-1), code);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unreachableUrlFails() throws Exception {
        // Port 1 on localhost normally refuses connections, so the download fails and the share
        // reports -1 without starting Instagram.
        share("image", "instagram_feed", "http://127.0.0.1:1/a.png");
        assertEquals(Integer.valueOf(-1), code);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
