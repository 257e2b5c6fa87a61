/*
 * Checks how Router resolves paths. Before each test the Router singleton is initialised with the
 * Robolectric application. Each navigation gets a callback that records found, lost and arrival
 * events as "kind path". A registered path yields a GooglePlayAuthHandler with only a found event,
 * and a second lookup returns the same object. A path without a route yields null and a lost
 * event.
 */
package router.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanrato.riversdk.functions.googleplay.handler.GooglePlayAuthHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import router.core.route.NavigationCallback;
import router.core.route.card.RouteCard;

/**
 * Paths resolve through the generated route classes (com.lanrato.riversdk.router.routes); a path
 * with none is reported lost, which is how AdapterProvider falls back to its defaults.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouterTest {

    /**
     * Filled by the callback in call order; the tests compare its toString() against the whole
     * expected sequence.
     */
    private final List<String> events = new ArrayList<>();
    private final NavigationCallback callback = new NavigationCallback() {
        @Override
        public void onFound(RouteCard card) {
            events.add("found " + card.getPath());
        }

        @Override
        public void onLost(RouteCard card) {
            events.add("lost " + card.getPath());
        }

        @Override
        public void onArrival(RouteCard card) {
            events.add("arrival " + card.getPath());
        }
    };

    @Before
    public void init() {
        // Runs before every test, so the Router singleton is initialised more than once within one
        // run.
        Router.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void resolvesARegisteredPathToOneSharedService() {
        // Passes a null context, -1 as request code and the recording callback; the result is the
        // resolved service object.
        Object service = Router.getInstance().navigation(null, Router.getInstance().build("/googleplay/auth"), -1, callback);
        assertTrue(service instanceof GooglePlayAuthHandler);
        // Only found is recorded; no arrival event is expected for this service.
        assertEquals("[found /googleplay/auth]", events.toString());
        // The same instance comes back through build().navigate(), so the service is held once and
        // shared.
        assertSame(service, Router.getInstance().build("/googleplay/auth").navigate());
    }

    @Test
    public void reportsAPathWithNoRouteAsLost() {
        // An unregistered path returns null and reports lost instead of throwing.
        assertNull(Router.getInstance().navigation(null, Router.getInstance().build("/twitter/auth"), -1, callback));
        assertEquals("[lost /twitter/auth]", events.toString());
    }
}
