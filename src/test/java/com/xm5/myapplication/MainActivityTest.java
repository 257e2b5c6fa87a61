/*
 * Exercises MainActivity's Unity-facing entry points against the SDK. Each test starts the game,
 * logs the player out, waits until the SDK reports no login, and drains Unity's message queue, so
 * only messages sent during the test are read. init() calls SDKInit and polls the queue until an
 * OnSDKInit message arrives. One test runs init before and after a guest login. The other reports
 * a role and follows it to the passport's add_server request and then to the passport's stored
 * roles.
 */
package com.xm5.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.global.webview.GameRun;
import com.lanrato.riversdk.host.StandInServer;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's own start as Unity drives it: SDKInit's message to Unity, init once the player is
 * logged in, and the role report that MainActivity maps for the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity game;

    @Before
    public void setUp() throws Exception {
        // Drains messages left from earlier runs before the game starts.
        UnityPlayer.takeMessages();
        game = GameRun.start();
        game.Loginout();
        GameRun.waitFor(() -> !RiverSDKApi.getInstance().sqSDKhasLogin());
        // Drains again so that messages from start and logout are not taken for the init answer.
        UnityPlayer.takeMessages();
    }

    /** Calls SDKInit as Unity does and returns what it sends to Unity's OnSDKInit. */
    private JSONObject init() throws Exception {
        game.SDKInit();
        List<String> inits = new ArrayList<>();
        GameRun.waitFor(() -> {
            for (String[] m : UnityPlayer.takeMessages()) {
                // Each message is an array whose entry 1 is the method name and entry 2 the
                // payload. Messages for other methods are taken from the queue and dropped.
                if (m[1].equals("OnSDKInit")) {
                    inits.add(m[2]);
                }
            }
            return !inits.isEmpty();
        });
        // Only the first OnSDKInit of the call is parsed. If several arrive in one poll, the rest
        // are ignored.
        return new JSONObject(inits.get(0));
    }

    private void guestLogin() throws Exception {
        // The callback ignores its result; success is detected by polling sqSDKhasLogin instead.
        RiverSDKApi.getInstance().sqSDKGuestLogin(game, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> map) {
            }
        });
        GameRun.waitFor(() -> RiverSDKApi.getInstance().sqSDKhasLogin());
    }

    /**
     * Each init starts a new session: InitSDKParamsTask resets UserInformation, which clears the
     * realtime (session) preferences the login wrote, so the player is logged out again.
     */
    @Test
    public void initReportsTheGameToUnityBeforeAndAfterLogin() throws Exception {
        // Round 0 inits while logged out, then logs in as a guest. Round 1 checks that init after
        // a login reports the same game fields and leaves the player logged out again.
        for (int round = 0; round < 2; round++) {
            JSONObject sent = init();
            assertEquals(1, sent.getInt("statusCode"));
            assertEquals("1001", sent.getString("gid"));
            assertEquals("global", sent.getString("picode"));
            assertEquals("1", sent.getString("Spid"));
            assertFalse(RiverSDKApi.getInstance().sqSDKhasLogin());
            if (round == 0) {
                guestLogin();
            }
        }
    }

    /**
     * Returns null until an add_server request has reached the passport host, so the polling on it
     * cannot fail on a missing request.
     */
    private static String roleReported(StandInServer server) {
        StandInServer.Request report = server.last("gpassport", "/add_server");
        return report == null ? null : report.param("roleId");
    }

    @Test
    public void roleReportReachesThePassportWithTheGamesFieldsRenamed() throws Exception {
        guestLogin();
        StandInServer server = StandInServer.start();
        game.SDKReportServerCode("{\"serverId\":\"s9\",\"roleId\":\"r9\",\"roleName\":\"Ann\",\"roleLevel\":\"3\","
                + "\"vipLevel\":\"1\",\"diamonds\":\"40\",\"cityLevel\":\"7\"}");
        // Waits for the request carrying roleId r9, because the report is sent asynchronously.
        GameRun.waitFor(() -> "r9".equals(roleReported(server)));
        StandInServer.Request report = server.last("gpassport", "/add_server");
        // The game's serverId arrives as gameServerId and its cityLevel as castleLevel.
        assertEquals("s9", report.param("gameServerId"));
        assertEquals("7", report.param("castleLevel"));
        // The passport keeps roles in maps keyed serverId/roleId. This waits until one of them
        // holds "s9/r9".
        GameRun.waitFor(() -> server.passport.roles.values().stream().anyMatch(r -> r.containsKey("s9/r9")));
    }
}
