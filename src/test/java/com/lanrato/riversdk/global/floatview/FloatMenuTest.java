/*
 * Checks the floating ball and the game helper list against a four-function menu that setUp gives
 * the server. Each test builds MainActivity, runs its SDKInit and waits for OnSDKInit. enterServer
 * then stores a login, reports a role and waits until FloatViewManager holds the fetched menu,
 * which the ball and the helper both draw from. Views are found by resource name, and the helper's
 * RecyclerView is laid out by hand so that rows exist. Clicks are checked through started intents
 * and through the reports and red point clears the server records. tearDown destroys the activity
 * and restores the default menu, since the server and its menu map outlive the test.
 */
package com.lanrato.riversdk.global.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.AccountCacheManager;
import com.lanrato.riversdk.host.FunctionEndpoints;
import com.lanrato.riversdk.host.FunctionEndpoints.Function;
import com.lanrato.riversdk.host.StandInServer;
import com.unity3d.player.UnityPlayer;
import com.xm5.myapplication.MainActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The floating menu and the game helper, as the game reaches them: MainActivity after SDKInit, a
 * login (stored the way the login code stores it) and a role entering a server, against the
 * server stand-in's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {
    private StandInServer server;
    /**
     * Kept so a test can change it, as with state, before enterServer fetches it.
     */
    private FunctionEndpoints.Menu menu;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Unique for each test, so reports and red point clears left on the shared server by earlier
     * tests cannot match this one.
     */
    private String user;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        menu = new FunctionEndpoints.Menu();
        // 204 is the only function built with true last and the only one whose row the tests
        // expect with a red point.
        menu.functions.add(new Function("201", "user_center", "webview", "User center", "platform/passport.html#/home", false));
        // In the fetched menu, yet the helper's list leaves this entry out.
        menu.functions.add(new Function("202", "bind_award", "webview", "Bind award", "platform/passport.html#/bind", false));
        menu.functions.add(new Function("203", "support", "webview", "FAQ", "platform/support.html#/mylist", false));
        menu.functions.add(new Function("204", "custom", "browser", "News", "https://gabres.sdkportal.example/news/index.html", true));
        // Menus are keyed by product id.
        server.functions.menus.put(SDKConfig.PRODUCTID, menu);
        user = "guest_" + System.nanoTime();
        // setup runs create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Drains messages from creation, so the await below finds this init's OnSDKInit.
        UnityPlayer.takeMessages();
        // SDKInit is called through reflection with access forced, as the game's own call would
        // reach it.
        Method init = MainActivity.class.getDeclaredMethod("SDKInit");
        init.setAccessible(true);
        init.invoke(activity);
        // m[1] holds the name of the game method a message was sent to.
        await("OnSDKInit", () -> UnityPlayer.takeMessages().stream().anyMatch(m -> m[1].equals("OnSDKInit")));
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // The menu map is shared, so the default goes back for later tests.
        server.functions.menus.put(SDKConfig.PRODUCTID, server.functions.defaultMenu());
    }

    private void login() throws Exception {
        // LOGIN_ACCOUNT is the account the click reports carry as la, and ID is derived from the
        // same unique user.
        AccountCacheManager.getInstance().updateUserProfile(activity, UserType.ANYNOMOUS_TYPE,
                new JSONObject().put("ID", "id_" + user).put("LOGIN_ACCOUNT", user).put("USER_TYPE", 1));
    }

    /** Logs in and enters a server with a role, as the game does. */
    private void enterServer() throws Exception {
        login();
        // The role JSON as the game sends it; the role id is unique for each test like the user.
        activity.SDKReportServerCode(new JSONObject().put("serverId", "s1").put("roleId", "r_" + user)
                .put("roleName", "Ann").put("roleLevel", "3").toString());
        // Only once the menu is fetched do the ball and the helper have functions to show.
        await("the menu from enterServer", () -> FloatViewManager.getInstance().getFunctionInfo() != null);
    }

    private View ball() {
        // Null when the ball was never added, which the switched-off menu test relies on.
        return activity.findViewById(ResourceUtils.getResourceId(activity, "iv_float_icon"));
    }

    private View ballRedPoint() {
        // The red point is a sibling of the icon inside the ball's parent view.
        return ((View) ball().getParent()).findViewById(ResourceUtils.getResourceId(activity, "iv_red_point"));
    }

    /**
     * Polls for up to 15 s, idling the main looper and then sleeping 20 ms each round so work
     * posted by background threads gets to run; fails naming what it waited for.
     */
    private static void await(String what, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Opens the game helper through the game's call and builds the activity it started. */
    private ActivityController<GameHelperActivity> openGameHelper() {
        activity.SDKOpenGameHelper();
        // Taking the intent consumes it, so later checks see only newer starts.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", started);
        assertEquals(GameHelperActivity.class.getName(), started.getComponent().getClassName());
        // Built from the very intent the game started, so the helper reads the same extras.
        return Robolectric.buildActivity(GameHelperActivity.class, started).setup();
    }

    private static RecyclerView list(GameHelperActivity helper) {
        RecyclerView list = helper.findViewById(ResourceUtils.getResourceId(helper, "rv_funtions"));
        // Measured exactly at 1080 by 1920 and laid out, because a RecyclerView creates no child
        // rows before layout and getChildCount would be 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(ResourceUtils.getResourceId(row.getContext(), "tv_funciton_name"))).getText().toString();
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Returns the first row with that title and throws AssertionError if none has it.
            if (name(list.getChildAt(i)).equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void gameHelperListsTheServersFunctionsInOrderAndAClickOpensItsPage() throws Exception {
        enterServer();
        GameHelperActivity helper = openGameHelper().get();
        RecyclerView list = list(helper);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(name(list.getChildAt(i)));
        }
        // the bind award entry is not listed
        assertEquals(List.of("User center", "FAQ", "News"), names);

        // A webview function opens with its URL in the url extra. The relative link is resolved
        // against the portal host, the query is added before the fragment, and #/mylist stays at
        // the end.
        row(list, "FAQ").performClick();
        Intent page = shadowOf(helper).getNextStartedActivity();
        assertNotNull("the FAQ page did not open", page);
        String url = page.getStringExtra("url");
        assertTrue(url, url.startsWith("https://gabres.sdkportal.example/platform/support.html?") && url.endsWith("#/mylist"));
        // The report holds the function key as e1, its title as e2 and the login account as la.
        await("the click report", () -> server.functions.reports.stream()
                .anyMatch(r -> "support".equals(r.get("e1")) && "FAQ".equals(r.get("e2")) && user.equals(r.get("la"))));
    }

    @Test
    public void gameHelperNeedsALoginAndARole() throws Exception {
        activity.SDKOpenGameHelper();
        // Without a login only a toast appears; after a login without a role, another toast.
        assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast());
        login();
        activity.SDKOpenGameHelper();
        assertEquals("Please choose a character first.", ShadowToast.getTextOfLatestToast());
        // Neither call started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void floatingMenuShowsOverTheActivityAndFollowsItsVisibility() throws Exception {
        enterServer();
        await("the ball", () -> ball() != null && ball().isShown());

        // The ball follows the activity: pausing hides it and resuming shows it; idling runs the
        // posted view updates.
        controller.pause();
        ShadowLooper.idleMainLooper();
        assertFalse(ball().isShown());
        controller.resume();
        ShadowLooper.idleMainLooper();
        assertTrue(ball().isShown());

        // a tap on the ball opens the game helper
        long now = SystemClock.uptimeMillis();
        // The tap goes to the ball's parent view: a down and an up at the same point 50 ms apart,
        // a tap rather than a drag.
        View ballView = (View) ball().getParent();
        ballView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ballView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameHelperActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void menuSwitchedOffByTheServerStaysHidden() throws Exception {
        // State "0" switches the menu off on the server before it is fetched.
        menu.state = "0";
        enterServer();
        // A pause and resume is when the ball would otherwise appear; it was never added, so the
        // lookup gives null.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertNull(ball());
    }

    @Test
    public void redPointShowsForNewsAndGoesAfterTheItemIsOpened() throws Exception {
        enterServer();
        await("the ball", () -> ball() != null && ball().isShown());
        // The ball carries a red point while some function in the menu has one.
        assertEquals(View.VISIBLE, ballRedPoint().getVisibility());
        ActivityController<GameHelperActivity> helperController = openGameHelper();
        GameHelperActivity helper = helperController.get();
        RecyclerView list = list(helper);
        View redPoint = row(list, "News").findViewById(ResourceUtils.getResourceId(helper, "iv_red_point"));
        assertEquals(View.VISIBLE, redPoint.getVisibility());
        assertEquals(View.GONE, row(list, "FAQ").findViewById(ResourceUtils.getResourceId(helper, "iv_red_point")).getVisibility());

        row(list, "News").performClick();
        // Clears are recorded as product, user and function id joined by slashes, such as
        // PRODUCTID/guest_123/204.
        await("clear_red_point", () -> server.functions.cleared.contains(SDKConfig.PRODUCTID + "/" + user + "/204"));
        // A browser function starts ACTION_VIEW with the link as data, unlike a webview row.
        Intent browser = shadowOf(helper).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().startsWith("https://gabres.sdkportal.example/news/index.html"));
        // Resuming the helper refreshes its rows, so the list is laid out again before the check.
        helperController.pause().resume();
        list = list(helper);
        assertEquals(View.GONE, row(list, "News").findViewById(ResourceUtils.getResourceId(helper, "iv_red_point")).getVisibility());

        // back in the game the ball has no red point, and the server's next menu has none either
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, ballRedPoint().getVisibility());
        // Clearing the manager empties its function info, so the await inside enterServer really
        // waits for a new fetch.
        FloatViewManager.getInstance().destroy();
        enterServer();
        // Index 3 is function 204, the fourth in the menu; the server now reports "0" red point
        // for it.
        assertEquals("0", FloatViewManager.getInstance().getFunctionInfo().getFunction_lists().get(3).getHAS_RED_POINT());
    }

    @Test
    public void menuFetchedWithGetSdkParamShowsTheSameFunctions() throws Exception {
        login();
        // The role is stored directly, without SDKReportServerCode, and the fetch is then started
        // explicitly.
        AccountCacheManager.getInstance().saveRoleInfo(activity, "s1", "r_" + user, "Ann", "3");
        FloatViewManager.getInstance().fetchFunctionList(activity);
        await("get_sdk_param", () -> FloatViewManager.getInstance().getFunctionInfo() != null);
        // the first show after start only loads the menu; the ball comes with the next resume
        controller.pause().resume();
        await("the ball", () -> ball() != null && ball().isShown());
        List<String> ids = new ArrayList<>();
        for (com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo f : FloatViewManager.getInstance().getFunctionInfo().getFunction_lists()) {
            ids.add(f.getFUNCTION_CONFIG_ID());
        }
        // All four ids, including 202, which the helper's rows leave out.
        assertEquals(List.of("201", "202", "203", "204"), ids);
        assertEquals(View.VISIBLE, ballRedPoint().getVisibility());
    }
}
