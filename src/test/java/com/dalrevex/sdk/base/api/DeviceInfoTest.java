/*
 * Exercises the SDK's device and account info getters against BackendServer through the
 * SdkTestSupport fixture. Each test calls init() and often logs a visitor in before reading values
 * that the SDK fills in asynchronously, so most checks first wait through await. Installed
 * packages are registered on Robolectric's package manager shadow, and they decide whether Play
 * Services or Huawei identifiers are used. Only the language test removes what it put into
 * BackendServer's shared maps; the other entries stay for later tests.
 */
package com.dalrevex.sdk.base.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalrevex.sdk.base.storage.UIDataStorage;
import com.dalrevex.sdk.bean.UnionIpInfo;
import com.dalrevex.sdk.bean.UnionQuestionnaire;
import com.dalrevex.sdk.bean.UnionStatus;
import com.dalrevex.sdk.bean.UnionTranslate;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.stub.BackendServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

/** Device and SDK info, language, country / IP, translate, questionnaire, user status. */
public class DeviceInfoTest extends SdkTestSupport {

    /**
     * Registers a bare PackageInfo so package lookups see the given name as installed. The tests
     * call it before init() so that init already sees the package.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    // Device and SDK info
    @Test
    public void sdkInfoAnswersEveryKeyAsAllDoes() throws Exception {
        // With the Play Services package present, hasGooglePlayServices answers 1 and a gaid is
        // produced.
        install("com.google.android.gms");
        init();
        visitor();
        // Both identifiers arrive asynchronously after init and visitor login. Waiting until
        // neither is empty keeps the "all" snapshot and the single-key reads below from seeing
        // different values.
        await(() -> !sdk.getSdkInfo(activity, "app_set_id").isEmpty() && !sdk.getSdkInfo(activity, "gaid").isEmpty());
        JsonObject all = JsonParser.parseString(sdk.getSdkInfo(activity, "all")).getAsJsonObject();
        // Every key in the combined JSON must give the identical string through a single-key
        // lookup. A key added to "all" without its own lookup fails here.
        for (String key : all.keySet()) {
            assertEquals(key, all.get(key).getAsString(), sdk.getSdkInfo(activity, key));
        }
        assertEquals(BackendServer.URL, all.get("domain").getAsString());
        assertEquals(sdk.getDeviceId(activity), all.get("device_id").getAsString());
        assertEquals(sdk.getAdvertisingId(activity), all.get("gaid").getAsString());
        // The visitor() call above is what makes the latest login type "visitor".
        assertEquals("visitor", all.get("latest_login_type").getAsString());
        assertEquals(BackendServer.URL + "/privacy", all.get("privacy_url").getAsString());
        assertEquals("1", all.get("sdk_init_status").getAsString());
        assertEquals("1", all.get("open_status").getAsString());
        assertTrue(sdk.getWebOpenStatus(activity));
        // An unknown key answers an empty string rather than null or an exception.
        assertEquals("", sdk.getSdkInfo(activity, "no_such_key"));

        assertEquals(1, sdk.hasGooglePlayServices(activity));
        // The package is deleted after init, and the answer drops to 0. So hasGooglePlayServices
        // checks again on each call and does not reuse the result from init.
        shadowOf(app.getPackageManager()).deletePackage("com.google.android.gms");
        assertEquals(0, sdk.hasGooglePlayServices(activity));
    }

    @Test
    public void huaweiWithoutPlayServicesUsesOaid() throws Exception {
        // metaValue sets manifest meta-data. With the platform set to huawei and only
        // com.huawei.hwid installed, the advertising id must come from the Huawei identifier
        // client.
        metaValue("UNION_PLATFORM", "huawei");
        install("com.huawei.hwid");
        init();
        // The expected id is whatever the Huawei client reports, not a fixed string, so the test
        // follows that client's answer.
        String oaid = com.huawei.hms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
        await(() -> oaid.equals(sdk.getAdvertisingId(activity)));
        // In this case the gaid key stays empty even though an advertising id exists.
        assertEquals("", sdk.getSdkInfo(activity, "gaid"));
    }

    // Language
    @Test
    public void languageIsStoredAndReloadsTextsBadFormatOnlyToasts() throws Exception {
        // A marker text under "ko", so a reload of UI texts into UIDataStorage can be detected.
        JsonObject ko = new JsonObject();
        ko.addProperty("privacyAgree", "Dong-ui");
        BackendServer.uiTexts.put("ko", ko);
        try {
            init();
            // The language is stored exactly as given, in language_COUNTRY form.
            sdk.setLanguage(activity, "ko_KR");
            assertEquals("ko_KR", sdk.getLanguage(activity));
            // The texts reload asynchronously. Seeing the marker proves that "ko_KR" made the SDK
            // fetch the "ko" texts.
            await(() -> "Dong-ui".equals(UIDataStorage.getCfg().content.privacyAgree));
            // A code without the country part is rejected. Only a toast appears, and the stored
            // language stays "ko_KR".
            sdk.setLanguage(activity, "ko");
            assertEquals("Language format is invalid", ShadowToast.getTextOfLatestToast());
            assertEquals("ko_KR", sdk.getLanguage(activity));
        } finally {
            // uiTexts is static and shared, so the entry is removed even when an assertion above
            // fails.
            BackendServer.uiTexts.remove("ko");
        }
    }

    // Country / IP
    @Test
    public void ipInfoFromServerThenCountryFromCache() throws Exception {
        init();
        Result<UnionIpInfo> live = new Result<>();
        sdk.getIpInfo(activity, live);
        // await(live) blocks until the callback fires and returns its outcome string.
        assertEquals("success", await(live));
        assertEquals("127.0.0.1", live.data.ip);
        // The country expected here is the JVM default locale's country.
        assertEquals(Locale.getDefault().getCountry(), live.data.country);

        // Moves the clock past the shared click locker (see PurchaseTest.unlock) so the next call
        // is not refused as a repeat.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Result<UnionIpInfo> cached = new Result<>();
        sdk.getCountryInfo(activity, false, cached);
        // No await here: with false, getCountryInfo answers at once from the result that getIpInfo
        // cached.
        assertEquals("success", cached.outcome);
        assertEquals("127.0.0.1", cached.data.ip);
    }

    // Translate, questionnaire and user status
    @Test
    public void translateQuestionnaireAndUserStatusFromServer() throws Exception {
        init();
        UnionUser user = visitor();
        Result<UnionTranslate> zh = new Result<>();
        // "zh_CN" becomes the target "zh-" plus the default locale's country, for example "zh-US"
        // under a US default locale.
        sdk.getTranslateInfo(activity, "zh_CN", "hello", zh);
        assertEquals("success", await(zh));
        assertEquals("zh-" + Locale.getDefault().getCountry(), zh.data.target);
        assertEquals("hello", zh.data.content);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Result<UnionTranslate> kr = new Result<>();
        // "kr_ko" comes back as target "kr", the part before the underscore.
        sdk.getTranslateInfo(activity, "kr_ko", "hello", kr);
        assertEquals("success", await(kr));
        assertEquals("kr", kr.data.target);

        String url = BackendServer.URL + "/survey/1";
        // The server's record key is "userId url". Marking this user's survey as answered makes
        // the questionnaire status come back as 1.
        BackendServer.answeredQuestionnaires.add(user.getUserId() + " " + url);
        Result<UnionQuestionnaire> q = new Result<>();
        sdk.getQuestionnaireInfo(activity, url, q);
        assertEquals("success", await(q));
        assertEquals(1, q.data.status);

        // Role r9 gets VIP status 2 on the server, and getUserStatus must report exactly that
        // value for the role.
        BackendServer.vipStatus.put("r9", 2);
        Result<UnionStatus> status = new Result<>();
        sdk.getUserStatus(activity, role("r9", "s9"), status);
        assertEquals("success", await(status));
        assertEquals(2, status.data.getVipStatus());
    }
}
