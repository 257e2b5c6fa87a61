package com.lanrato.riversdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.host.StandInServer;
import com.xm5.myapplication.GameApplication;
import com.xm5.myapplication.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import router.core.Router;
import router.core.route.card.RouteCard;

/**
 * The program's own start: the manifest's GameApplication hands its events to
 * RiverSDKApplicationProxy, which resolves PTCODE to GlobalSDKApplication and queues the
 * "RiverRouterInit" task that makes the router usable.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    /** Waits for the queued router init, then builds a card for a registered route. */
    private static RouteCard awaitRoute() throws InterruptedException {
        for (int i = 0; i < 100 && Router.getInstance().build("/googleplay/auth") == null; i++) {
            Thread.sleep(20);
        }
        return Router.getInstance().build("/googleplay/auth");
    }

    @Test
    public void applicationStartRunsPlatformApplicationAndRouterInit() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        // GlobalSDKApplication.onCreate, reached only through ProxyCodeResolver("global").
        assertEquals(RuntimeEnvironment.getApplication(), SdkInformation.getInstance().getAppContext());
        // The router is process-wide and an earlier test may have set it up: undo that and run
        // the application's onCreate again.
        Router.getInstance().destroy();
        assertNull(Router.getInstance().build("/googleplay/auth"));
        RuntimeEnvironment.getApplication().onCreate();
        RouteCard card = awaitRoute();
        assertNotNull("router not initialised by the start", card);
        assertEquals("GooglePlayAuth", ((ComponentHandler) card.navigate()).getName());
    }

    @Test
    public void routerStillWorksForAnActivityCreatedAfterTheFirstWasDestroyed() throws Exception {
        StandInServer.start();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(awaitRoute());
        // BaseSDKApi.onDestroy tears the router down with the rest of the SDK's state.
        first.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(awaitRoute());
    }
}
