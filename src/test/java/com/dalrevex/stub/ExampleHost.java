/*
 * Runs the SDK end to end as a game would, printing what comes back instead of asserting on it.
 * Logins, ads, purchases and native calls answer asynchronously, so each step waits until the
 * answer it depends on has arrived. Every answer passes through answer, which records it in a list
 * that has searches and also prints it. waitFor keeps draining the main looper so posted callbacks
 * can run, and throws after 15 s.
 */
package com.dalrevex.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.dalrevex.sdk.UnionSDK;
import com.dalrevex.sdk.base.api.SdkTestSupport;
import com.velsavik.snd.sdk.GoatSDKWrapper;
import com.velsavik.snd.sdk.SDKCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The example host (not a test; run it with -Dtest=ExampleHost): under Robolectric, with the backend
 * stand-in, it launches the start activity, calls GoatSDKWrapper the way a Unity game does and doApi
 * the way the C++ game does, and prints every answer its callback and the native stand-in (NativeHost) receive.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * Answers arrive from callbacks on other threads while has streams over the list, hence a
     * copy-on-write list.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();

    @Test
    public void run() throws Exception {
        BackendServer.start();
        // The game's settings for ads, as its manifest would hold them.
        ApplicationInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo;
        // The metadata is set on the package's ApplicationInfo before GameActivity is built, so it
        // is in place when the SDK starts.
        app.metaData = new Bundle();
        app.metaData.putString("APPLOVIN_MAX_SDK_KEY", "max-key");
        app.metaData.putString("com.google.android.gms.ads.APPLICATION_ID", "ca-app-pub-1~2");
        app.metaData.putString("UNION_GAME_ID", "1001");

        // Unity's C# side: one proxy receiving every callback.
        SDKCallback unity = (SDKCallback) Proxy.newProxyInstance(SDKCallback.class.getClassLoader(),
                new Class<?>[]{SDKCallback.class}, (proxy, method, args) -> {
                    // args is null for methods without parameters; an empty array is printed in
                    // that case.
                    answer("Unity " + method.getName() + Arrays.toString(args == null ? new Object[0] : args));
                    return null;
                });

        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Building GameActivity starts the SDK, whose init ends asynchronously by setting
        // sdkInitCompleted.
        waitFor(() -> GoatSDKWrapper.sdkInitCompleted);
        answer("Unity sdkInitCode " + GoatSDKWrapper.sdkInitCode);

        // The calls follow the order a Unity game uses: log callback, listener flag, callback,
        // init, then login. The role and the ad wait for the login answer first.
        GoatSDKWrapper.InitLog(unity);
        GoatSDKWrapper.addListener = true;
        GoatSDKWrapper.InitCallback(unity);
        GoatSDKWrapper.SDKWrapInit();
        GoatSDKWrapper.QuickLogin(unity);
        waitFor(() -> has("OnLoginResult"));
        GoatSDKWrapper.TrackRole("r1", "Hero", 3, "s1", "Server 1");
        // awaitFirstAd waits until an ad can be shown, and the close callback marks the end of the
        // ad.
        SdkTestSupport.awaitFirstAd(game);
        GoatSDKWrapper.LoadAdToShow("reward_video", "", "Server 1", "s1", "Hero", "r1", 3, "", unity);
        waitFor(() -> has("onAdPlayClose"));
        GoatSDKWrapper.GetSDKInfo("device_id", unity);
        // The store: a product on sale; the billing stand-in answers unpaid.
        BillingClient.addProduct("gem", BillingClient.ProductType.INAPP, "Gems", 990000, "USD");
        // The price must parse as a number. The purchase ends unpaid because setPaid was never
        // called for gem.
        GoatSDKWrapper.Recharge("gem", "0.99", "USD", "s1", "Server 1", "r1", "Hero", "cp-1", "", 10, "3", "0", unity);
        waitFor(() -> has("OnRecharge"));

        // The C++ game: answers come back through the native callBack.
        UnionSDK.getInstance().doApi("getSdkInfo", "{\"info\":\"sdk_version\"}");
        UnionSDK.getInstance().doApi("getProductIdDetails", "{\"skuList\":[\"gem\"]}");
        waitFor(() -> NativeHost.last("getProductIdDetails") != null);
        UnionSDK.getInstance().doApi("startStore", "{\"type\":\"google\"}");
        UnionSDK.getInstance().doApi("logout", "{}");
        waitFor(() -> NativeHost.last("logout") != null);
    }

    private void answer(String line) {
        answers.add(line);
        System.out.println(line);
    }

    private boolean has(String text) {
        return answers.stream().anyMatch(a -> a.contains(text));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("no answer in time");
            }
            // idle runs what is queued on the main looper without moving its clock forward. The
            // thread then sleeps so that background work can post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
