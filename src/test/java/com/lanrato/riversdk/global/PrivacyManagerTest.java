/*
 * Drives the privacy consent flow end to end. setUp sets the server's RULE_STYLE for the game to
 * the dialog type before the game starts, so the start answer carries it, and installs an exit
 * guard when no security manager is present yet. The test refuses the consent, steps back, refuses
 * again and confirms. It then checks that PrivacyManager tried to exit, that no agreement was
 * stored, that no login request reached the server and that no message went to the game. tearDown
 * puts the rule back to 0 for later tests on the same server.
 */
package com.lanrato.riversdk.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.global.login.view.GlobalPrivacyDialog;
import com.lanrato.riversdk.global.login.view.RefusePrivacyDialog;
import com.lanrato.riversdk.global.webview.GameRun;
import com.lanrato.riversdk.host.StandInServer;
import com.xm5.myapplication.MainActivity;

import java.security.Permission;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The privacy consent shown before login when the server's rule (RULE_STYLE) asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyManagerTest {
    private StandInServer server;
    private MainActivity activity;
    /**
     * Static and volatile because the guard, installed once, reads it from whatever thread calls
     * exit; each setUp replaces it with a new latch of count 1, so the guard counts down the
     * current test's latch.
     */
    private static volatile CountDownLatch exited;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // Set before GameRun.start so the init's start request already gets this rule.
        server.game(SDKConfig.PRODUCTID).config.put("RULE_STYLE", PrivacyManager.TYPE_PRIVACY_DIALOG);
        activity = GameRun.start();
        exited = new CountDownLatch(1);
        // The refusal ends the process (PrivacyManager.exitApp, 1.5 s later): such an exit is noted
        // and refused until every exit the class's tests started is past.
        if (System.getSecurityManager() == null) {
            // Installed only when none is present; a guard from an earlier test instance stays and
            // still reads the static latch.
            System.setSecurityManager(new SecurityManager() {
                // Left empty so every permission but exit passes, including the later
                // setSecurityManager(null); the default check would consult the access controller
                // instead.
                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    // An exit is refused only when some frame's class name starts with
                    // PrivacyManager's, which covers its nested classes; any other exit goes
                    // through.
                    for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                        if (e.getClassName().startsWith(PrivacyManager.class.getName())) {
                            // Counted down before the throw, so the test's await sees the attempt
                            // even though exit fails.
                            exited.countDown();
                            throw new SecurityException("exit refused in the test");
                        }
                    }
                }
            });
        }
    }

    @AfterClass
    public static void removeExitGuard() throws Exception {
        // Outlasts the 1.5 s delay before a refusal's exit by half a second, so an exit still
        // pending when the last test ends is refused rather than ending the JVM.
        Thread.sleep(2000);
        System.setSecurityManager(null);
    }

    @After
    public void tearDown() throws Exception {
        server.game(SDKConfig.PRODUCTID).config.put("RULE_STYLE", 0);
    }

    private Dialog shown() {
        // The latest dialog created, which may already be dismissed; hence the isShowing check
        // below.
        return ShadowDialog.getLatestDialog();
    }

    private void click(Dialog dialog, String id) throws Exception {
        // Resolves the id by its resource name, clicks, then runs the main looper once so the next
        // dialog is shown.
        dialog.findViewById(ResourceUtils.getResourceId(activity, id)).performClick();
        GameRun.waitFor(() -> true);
    }

    @Test
    public void refusingTheConsentEndsTheAppWithoutLogin() throws Exception {
        // The rule comes with the start endpoint's answer, after the init callback.
        GameRun.waitFor(() -> AccountCacheManager.getInstance().getShowPrivacyRule(activity) == PrivacyManager.TYPE_PRIVACY_DIALOG);
        activity.Login();
        GameRun.waitFor(() -> shown() instanceof GlobalPrivacyDialog);
        // Closing the consent leads to the refusal dialog, not to an exit.
        click(shown(), "iv_close_btn");
        assertTrue(shown() instanceof RefusePrivacyDialog);
        // Going back from the refusal asks for the consent again.
        click(shown(), "btn_cancel");
        assertTrue(shown() instanceof GlobalPrivacyDialog && shown().isShowing());
        click(shown(), "iv_close_btn");
        // Confirming the refusal schedules the delayed exit.
        click(shown(), "btn_confirm");

        assertTrue(exited.await(5, TimeUnit.SECONDS));
        assertFalse(AccountCacheManager.getInstance().isAgreementState(activity));
        for (StandInServer.Request r : server.received()) {
            assertFalse(r.toString(), r.path.contains("sdk_login"));
        }
        // takeMessages drains the queue, so 0 means the game heard nothing after the OnSDKInit
        // wait drained it.
        assertEquals(0, com.unity3d.player.UnityPlayer.takeMessages().size());
    }
}
