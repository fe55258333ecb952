/*
 * Drives role tracking, game logs and cloud data through the shared UnionSDK after init and a
 * visitor login, then reads what BackendServer recorded. Each test notes the size of a static
 * BackendServer list before acting and reads only entries past that index, since earlier tests
 * leave theirs behind. Entries added to BackendServer are removed in finally blocks, so later
 * tests get the usual answers.
 */
package com.dalrevex.sdk.base.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.applovin.sdk.AppLovinSdk;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.db.DataRepository;
import com.dalrevex.sdk.storage.CommonStorage;
import com.dalrevex.stub.BackendServer;

import org.junit.Test;

import java.util.HashMap;

/** Role, game log and cloud data through UnionSDK. */
public class RoleLogTest extends SdkTestSupport {

    @Test
    public void trackRoleUploadsPersistsLinksAndOpensActivities() throws Exception {
        // This activity is tied to server s5, so tracking a role on s5 is expected to open its URL
        // in a web page dialog.
        JsonObject act = JsonParser.parseString("{\"serverId\":\"s5\",\"url\":\"" + BackendServer.URL + "/act/5\"}").getAsJsonObject();
        BackendServer.activities.add(act);
        try {
            // The manifest ids that enable AppLovin MAX.
            metaValue("com.google.android.gms.ads.APPLICATION_ID", "ca-app-pub-1~2");
            metaValue("APPLOVIN_MAX_SDK_KEY", "max-key");
            metaValue("UNION_GAME_ID", "1001");
            // The meta-data is set before init, so it is already in place when the SDK starts.
            init();
            UnionUser user = visitor();
            assertTrue(CommonStorage.canSilentReward);
            // Index of the first role upload this test can cause.
            int roles = BackendServer.roles.size();
            HashMap<String, String> params = new HashMap<>();
            params.put("UI_VERSION", "2");
            sdk.trackRole(activity, role("r5", "s5"), params);
            await(() -> BackendServer.roles.size() > roles);
            JsonObject up = BackendServer.roles.get(roles);
            assertEquals("r5", up.get("roleId").getAsString());
            assertEquals("2", up.get("uiVersion").getAsString());
            assertEquals(user.getUserId(), up.get("userId").getAsString());
            assertEquals("r5", DataRepository.getInstance(activity).getLoginRecords(1).get(0).role.getRoleId());
            // The AppLovin user identifier joins the user id and role id with a hyphen; for
            // example, user u7 with role r5 gives "u7-r5".
            assertEquals(user.getUserId() + "-r5", AppLovinSdk.getInstance(activity).getSettings().getUserIdentifier());
            // The activity page opens asynchronously, so loadedUrl is polled rather than asserted
            // at once.
            await(() -> (BackendServer.URL + "/act/5").equals(loadedUrl()));
            // The silent reward ran for this login and is used up.
            assertFalse(CommonStorage.canSilentReward);
        } finally {
            BackendServer.activities.remove(act);
        }
    }

    @Test
    public void gameLogAddsDeviceFieldsAndConfigClusterWins() throws Exception {
        // The log below carries its own game_cluster "mine", and the config value must replace it.
        BackendServer.config.addProperty("game_cluster", "eu-1");
        try {
            init();
            UnionUser user = visitor();
            int logs = BackendServer.pointLogs.size();
            sdk.gameLog(activity, "quest done!"); // not a JSON object: dropped
            // This entry's device_id "x" and game_cluster are replaced by the SDK, and
            // additional_device_info is dropped. Because the first call sent nothing, the body at
            // index logs is this one.
            sdk.gameLog(activity, "{\"event\":\"boss\",\"game_cluster\":\"mine\",\"device_id\":\"x\",\"additional_device_info\":true}");
            await(() -> BackendServer.pointLogs.size() > logs);
            JsonObject body = BackendServer.pointLogs.get(logs);
            assertEquals("eu-1", body.get("gameCluster").getAsString());
            JsonObject log = body.getAsJsonArray("logs").get(0).getAsJsonObject();
            assertEquals("boss", log.get("event").getAsString());
            assertEquals(sdk.getDeviceId(activity), log.get("device_id").getAsString());
            assertEquals(user.getUserId(), log.get("g_account_id").getAsString());
            assertEquals(activity.getPackageName(), log.get("package_name").getAsString());
            assertFalse(log.has("additional_device_info"));
        } finally {
            BackendServer.config.remove("game_cluster");
        }
    }

    @Test
    public void emptyCloudDataSendsNothing() throws Exception {
        init();
        UnionUser user = visitor();
        int asked = BackendServer.paths.size();
        Result<None> empty = new Result<>();
        // An empty string makes no request and never calls back. This is confirmed by the null
        // outcome below.
        sdk.setCloudCustomData(activity, "", empty);

        Result<None> r = new Result<>();
        sdk.setCloudCustomData(activity, "{\"lv\":3}", r);
        // await idles the looper, so any callback queued by the empty call would have run by now.
        assertEquals("success", await(r));
        assertEquals("{\"lv\":3}", BackendServer.cloudData.get(user.getUserId()));
        assertNull(empty.outcome);
        // Only one cloud-data request follows the mark: the one for {"lv":3}.
        assertEquals(1, BackendServer.paths.stream().skip(asked).filter("/api/cloud-data"::equals).count());
    }
}
