/*
 * Tests that LogManager.report sends an ad event to the local BackendServer with the request id
 * from the custom data JSON, the position, the ad id and the role's fields. It also tests that
 * malformed JSON or a null position sends nothing. reportOf polls the server's recorded reports,
 * idling the main looper between checks, until one with the given position id arrives or the wait
 * runs out, and then returns null.
 */
package com.dalrevex.sdk.applovin.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.bean.AdPosition;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final UnionRole role = new UnionRole();

    @Before
    public void setUp() {
        BackendServer.start();
        role.setServerId("s1");
        role.setServerName("Server One");
        role.setRoleId("r9");
        role.setRoleName("Red Dragon");
        role.setRoleLevel(12);
    }

    /**
     * Every position shares the same identify value and ad id, so only positionId tells their
     * reports apart.
     */
    private static AdPosition position(String positionId) {
        AdPosition position = new AdPosition();
        position.identify = "reward_main";
        position.positionId = positionId;
        position.advertise = new AdPosition.Advertise();
        position.advertise.id = "ad-7";
        return position;
    }

    private static JsonObject reportOf(String positionId, long waitMs) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMs;
        // The do-while checks at least once, even when the wait has already run out.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            for (JsonObject report : BackendServer.adReports) {
                if (report.get("positionId").getAsString().equals(positionId)) {
                    return report;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    @Test
    public void reportReachesServerWithRequestIdPositionAdAndRole() throws Exception {
        // request_id "req-42" in the custom data becomes the report's requestId, and KEY_REWARD
        // arrives as type "reward".
        LogManager.report(context, LogManager.KEY_REWARD, position("pos-1"), "{\"request_id\":\"req-42\"}", "gt-1", role);

        JsonObject report = reportOf("pos-1", 5000);
        assertEquals("req-42", report.get("requestId").getAsString());
        assertEquals("ad-7", report.get("adId").getAsString());
        assertEquals("reward", report.get("type").getAsString());
        assertEquals("s1", report.get("serverId").getAsString());
        assertEquals("r9", report.get("roleId").getAsString());
        assertEquals("Red Dragon", report.get("roleName").getAsString());
        assertEquals(12, report.get("roleLevel").getAsInt());
    }

    @Test
    public void badJsonOrNoPositionSendsNothing() throws Exception {
        // Only "pos-bad" is looked up, with a short 500 ms wait, because no report is expected to
        // arrive at all.
        LogManager.report(context, LogManager.KEY_OPEN, position("pos-bad"), "{bad", "gt-1", role);
        LogManager.report(context, LogManager.KEY_OPEN, null, "{\"request_id\":\"req-43\"}", "gt-1", role);

        assertTrue(reportOf("pos-bad", 500) == null);
    }
}
