/*
 * Starts StandInServer and MainActivity, runs SDKInit by reflection as Unity would, then checks
 * the data monitor's reports recorded by the server's event endpoints, looked up by event type and
 * name. Reports and SDK callbacks arrive asynchronously, so every check first goes through
 * waitFor, which runs the Robolectric main looper while it polls. The tests cover a game event's
 * fields, an event sent before init that is held and then sent once, the statistics that init
 * reports, and lookups of the collect-data host that must not be reported.
 */
package com.lanrato.riversdk.core.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.net.LocalDnsProvider;
import com.lanrato.riversdk.host.EventEndpoints;
import com.lanrato.riversdk.host.StandInServer;
import com.unity3d.player.UnityPlayer;
import com.xm5.myapplication.MainActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The data monitor's reports as the game and the SDK's init make them, received by the
 * collect-data stand-in (ps.gif).
 */
@RunWith(RobolectricTestRunner.class)
public class RiverDataMonitorTest {
    /**
     * The server's record of received reports; each test queries it after waiting for a report to
     * arrive.
     */
    private EventEndpoints events;
    private MainActivity activity;

    @Before
    public void startGame() throws Exception {
        StandInServer server = StandInServer.start();
        events = server.events;
        // Empties the function reports recorded so far, so the init report that sdkInit waits for
        // comes from this test.
        server.functions.reports.clear();
        // onCreate sends the game's custom_loss/logo_display event, before SDKInit.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** SDKInit as Unity calls it; returns once the init's own sdk_init report arrived. */
    private void sdkInit() throws Exception {
        // Found by name with setAccessible, the way Unity calls it, so its access level does not
        // matter here.
        Method init = MainActivity.class.getDeclaredMethod("SDKInit");
        init.setAccessible(true);
        init.invoke(activity);
        // Each Unity message is an array whose second entry is the method name; the init counts as
        // done once OnSDKInit reaches Unity.
        waitFor(() -> UnityPlayer.takeMessages().stream().anyMatch(m -> m[1].equals("OnSDKInit")));
        // The sdk_init report is sent after the OnSDKInit callback, so the method waits for it
        // separately.
        waitFor(() -> !events.reports(RiverDataMonitor.FUNC, "sdk_init").isEmpty());
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Defaults to a 20 s limit.
        waitFor(20000, condition);
    }

    /** Runs the main looper until the condition holds, at most millis. */
    static void waitFor(long millis, Callable<Boolean> condition) throws Exception {
        // The limit is wall-clock time, because the reports arrive from background threads and not
        // from the looper alone.
        long deadline = System.currentTimeMillis() + millis;
        // If the condition already holds, the loop does not run. On timeout the method returns
        // without failing, so the caller's assertion decides. The 3000 ms and 1000 ms waits below
        // rely on this to wait out a period in which nothing should arrive.
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // One last idle runs whatever the final poll posted, whether the wait ended by success or
        // by timeout.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gameEventReachesTheCollectDataEndpointWithTheGameAndDevice() throws Exception {
        sdkInit();
        // Set before the event is sent, so the report carries the "1.4.2" that is checked below.
        RiverSDKApi.getInstance().sqSDKSetGameVersion("1.4.2");
        // The JSON's eventName and eventKey become the report's type and name
        // (custom_level/level_up). In the ext they appear as eventType and eventName.
        activity.SDKTrackGameEvent("{\"eventName\":\"custom_level\",\"eventKey\":\"level_up\",\"eventValue\":\"12\"}");
        waitFor(() -> !events.reports("custom_level", "level_up").isEmpty());

        EventEndpoints.Report report = events.reports("custom_level", "level_up").get(0);
        assertEquals("custom_level", report.ext.getString("eventType"));
        assertEquals("level_up", report.ext.getString("eventName"));
        assertEquals("12", report.ext.getString("eventValue"));
        assertEquals("1001", report.fields.get("gid"));
        assertEquals("sample", report.fields.get("gameCode"));
        assertEquals("1.4.2", report.fields.get("gameVersion"));
        assertFalse(report.fields.get("device").isEmpty());
    }

    @Test
    public void eventBeforeInitIsHeldAndSentOnceTheInitIsDone() throws Exception {
        // Waits up to 3 s for the logo_display event that onCreate sent. The wait is expected to
        // time out, because the event must not go out before init.
        waitFor(3000, () -> !events.reports("custom_loss", "logo_display").isEmpty());
        assertTrue(events.reports("custom_loss", "logo_display").isEmpty());

        sdkInit();
        waitFor(() -> !events.reports("custom_loss", "logo_display").isEmpty());
        List<EventEndpoints.Report> logo = events.reports("custom_loss", "logo_display");
        // Exactly one report, so the held event is sent once after init and not again.
        assertEquals(1, logo.size());
        assertEquals("1", logo.get(0).ext.getString("eventValue"));
        assertFalse("the held report carries the device the init loaded", logo.get(0).fields.get("device").isEmpty());
    }

    @Test
    public void initReportsTheLicenceRefusalAndTheSdkVersions() throws Exception {
        sdkInit();
        // Both statistics reports are sent during init, possibly in either order, so the wait
        // requires both.
        waitFor(() -> !events.reports("custom_sdk_statistics", "play_licensing").isEmpty()
                && !events.reports("custom_sdk_statistics", "sdk_version").isEmpty());

        // "0" is the refusal the init reports for the licence check in this environment.
        assertEquals("0", events.reports("custom_sdk_statistics", "play_licensing").get(0).ext.getString("isAllow"));
        EventEndpoints.Report versions = events.reports("custom_sdk_statistics", "sdk_version").get(0);
        assertEquals("6.12.2", versions.ext.getString("appsflyer"));
        assertEquals("19.5.0", versions.ext.getString("firebase"));
        assertTrue(versions.ext.has("googlePlay"));
    }

    @Test
    public void lookupsOfTheReportHostAreNotReported() throws Exception {
        sdkInit();
        String collect = StandInServer.hostName("gcollectdata");
        String passport = StandInServer.hostName("gpassport");
        // Takes a count first, so a fresh passport report can be told apart from ones that init
        // already caused.
        int before = dnsReports(passport).size();
        // A report's own lookup of the collect-data host, reported, is one more report: without
        // end while the host cannot be reached.
        new LocalDnsProvider().lookup(collect);
        // The passport lookup marks progress: once its report arrives, a report for the earlier
        // collect lookup would have had time to arrive too.
        new LocalDnsProvider().lookup(passport);
        waitFor(() -> dnsReports(passport).size() > before);
        // Expected to time out; it gives a collect-host report one more second to show up before
        // the assertion.
        waitFor(1000, () -> !dnsReports(collect).isEmpty());

        assertTrue(dnsReports(collect).isEmpty());
    }

    private List<EventEndpoints.Report> dnsReports(String host) throws Exception {
        List<EventEndpoints.Report> found = new ArrayList<>();
        for (EventEndpoints.Report report : events.reports("custom_net_dns", "LocalDNS")) {
            // optString returns an empty string for reports without a url, so they are skipped
            // instead of throwing.
            if (host.equals(report.ext.optString("url"))) {
                found.add(report);
            }
        }
        return found;
    }
}
