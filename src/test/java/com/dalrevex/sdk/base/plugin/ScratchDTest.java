package com.dalrevex.sdk.base.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.share.ShareLinkPicture;
import com.dalrevex.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchDTest {
    static class O<T> implements DispatcherCallback<T> {
        volatile String r;
        public void onSuccess(String m, T d) { r = "success " + m + " " + d; }
        public void onFailure(int c, String m) { r = "failure " + c + " " + m; }
        public void onError(Exception e) { r = "error " + e; }
        String await() throws Exception {
            long end = System.currentTimeMillis() + 5000;
            while (r == null && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
            return r;
        }
    }

    @Test
    public void all() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        LifecycleCallback.CREATE.init(a, a.getApplication());
        BackendServer.start();
        UnionHttpApi.init(a);
        O<JsonObject> init = new O<>();
        PluginManager.getInstance().initPluginWithoutTopOn(a, init);
        System.out.println("INIT " + init.await());
        for (PluginBase p : new PluginBase[]{PluginFacebook.getInstance(), PluginVK.getInstance(), PluginPlayGames.getInstance()}) {
            O<JsonObject> o = new O<>();
            p.login(a, o);
            System.out.println("LOGIN " + p.getClass().getSimpleName() + " " + o.await());
        }
        O<String> code = new O<>();
        PluginPlayGames.getInstance().getCode(a, code);
        System.out.println("CODE " + code.await());
        O<JsonObject> fr = new O<>();
        PluginFacebook.getInstance().getFriendList(a, fr);
        System.out.println("FRIENDS " + fr.await());
        ShareLinkPicture link = new ShareLinkPicture();
        link.shareLinkUrl = "https://example.com/x";
        link.quote = "hi";
        O<None> sh = new O<>();
        PluginManager.getInstance().share(a, "facebook", link, sh);
        System.out.println("SHARE " + sh.await());
        O<None> sh2 = new O<>();
        PluginManager.getInstance().share(a, "twitter", link, sh2);
        System.out.println("SHARE2 " + sh2.await());
        O<UnionUser> login = new O<>();
        UnionHttpApi.signInWithVisitor(a, login, new TypeToken<Resp<UnionUser>>() {});
        System.out.println("VISITOR " + login.await());
        O<None> tok = new O<>();
        PluginManager.getInstance().uploadFirebaseToken(a, "x", tok);
        System.out.println("TOKEN " + tok.await() + " " + BackendServer.pushTokens);
        UnionRole role = new UnionRole();
        role.setRoleId("r1"); role.setServerId("s1");
        O<None> ar = new O<>();
        PluginManager.getInstance().attributionReward(a, role, ar);
        System.out.println("ATTR " + ar.await() + " " + BackendServer.attributionClaims);
        O<None> ar2 = new O<>();
        PluginManager.getInstance().attributionReward(a, role, ar2);
        System.out.println("ATTR2 " + ar2.await());
    }
}
