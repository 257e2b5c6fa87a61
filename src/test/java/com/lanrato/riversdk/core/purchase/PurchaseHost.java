package com.lanrato.riversdk.core.purchase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.lanrato.riversdk.core.BaseLoginDao;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.host.StandInServer;
import com.unity3d.player.UnityPlayer;
import com.xm5.myapplication.MainActivity;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The game as the purchase tests drive it: MainActivity started and initialised against the
 * server stand-in, a logged-in user, and the purchase screen (GooglePlayV3Activity) run when the
 * SDK starts it. The user is logged in the way the login code stores it
 * (BaseLoginDao.updateUserProfile), since the passport endpoints are not part of this area.
 */
public class PurchaseHost {
    /** Play's private key for the SDK's GOOGLE_API_KEY; signs the purchases the tests pay for. */
    private static final String PLAY_PRIVATE_KEY = "MIIEvwIBADANBgkqhkiG9w0BAQEFAASCBKkwggSlAgEAAoIBAQDsHFzsNhktywM6gv+A8Hu1bAVJCHyhE/99MZDYX0n5rm/S8/peZTNJ6uwU+JGu2M+04/eiZndhAgDipYe+GM7Is4nz680C4WiMZXmDz2NrcLKa1DAyZOU8wk1djGF9gnv67pfxUT9w0Y4T0cS4vB7MwbDgsP5RPo+lRuhAMGdSi9UuBz+QVvAAEYJE7udRKSAGUUOWknhxka49X6GQ0k9J5yPen26BT5tDoOrhVIhhfK/1d3PZkFQbN+wonLjw2L+J7hLnIs3N65i68BEwaW1GQ2PiV3KNWWu5x0Lahsn9QgUZIzHupMzo3AjBDySAjhjhe/I8Mpp01eJg3CW17XV/PdFCXXOQhkQOyNDAfO/x+9801BluWIKIEnsihSQYYjlCbg8tHdTrA31yxeWNZp2Q+jHrMnInVWp1bsCWDeeqypfsTOyI3fDZNux/XeF3aIsfUnZJGy8KZo9dg1nvoKAtmbhCaH3DPja83xcdxgA+64EQbeakxC2zRqSFGQjxNzwyAru3Df5jBhcKktN/BPS+4KtrOB3e9eElFjlSUX8NMa2x+4Bwch5Hkzy7evRZ0xB88RFtV4SPPPgKun2bJ1j+afutmD31GSjh3eBh7PIUltWS2HbfVK7cNL4kGZxd/ISJRYygP3niuPCUPDQqBKyMOjJ8NgGpfQSlVii/TNoRBr83pKOfnTTiDVVZtWG0MbGDignvbETPJGxKF3HK3d962+yEvh8uXH58r2HDi1h5Q8s8A5nWAHmNGly2WS0nqiB8/Gce1pt0Ty8aS8yY2lpbpCBUjDfTalMsgbdP+OpfnPFdCJj8HyNELZTVbYCnz/8Mb5pywD9U4HTS5uel8kalPfzsTcookasExbdVFmPGuNTf7QSg2n5vriktqD9Mi9MieKuQDZDy+VJIjd1mVU5JRSNkub6mUlCxneYGbGTZVi9IkUNGDDcxly+0PPPCabUsmxZ6VIPE3BMUCrVr0p5sG4r5NaYNCeIFkUxAOEdPBgnKgeKdfAWpXxpcvDxPzxX30FhZZLg7HGQfK+eHIPm5bJISfKCL5wodoPipNoFEvzGJEOovhgFwNMAMtlQXRwbomL3mD875Do6rxSv+Rbup1r9VG/r1IlpletAwtCzJstNxOLH3sDb+qLCi4bHeVXkU7hAMW4vwMOoIOmLqkQ9e0LIzMzUHIX8HKq8Mpg4aiqeZTqU9jLB8gNUTcI0mG7Sq/kZ90hQWnPAk0Ofao1+zRZ+EKLBHdudmCceqj/HcICF4+MuO4VTL7CVptBg0x+GJoy68m3C7pu4MgQskL67Y01pu+QbSd2aDoa1ECC1zTrV++gwiQ1W+He4GDGwzyIEOX6KE5MdiB8v/wlw6Ch0hmcenz57N4QORuVgS6sgG3w+hEMgPluLVADKOnQTkBE4pI13S9KTb6rDqkqomE38kOARhF4ZzB+4pIKnu1NpfORkj9I5tDJujlbluW8tr5kgwqVtT9i9SABsLtz55bTF/bSLmoe3McJy2oaHD42p7KD6g9HYuQZpBslzzCqA0SLTCUyKflm6FFxZxS8PitLIfTZods+JBfI9QsB4eCG==";

    public final StandInServer server;
    public MainActivity activity;

    /** The game started with the store holding the given purchases (paid earlier, unconsumed). */
    public PurchaseHost(Purchase... owned) throws Exception {
        // The server starts first so init and the login write have something to reach.
        server = StandInServer.start();
        // BillingClient's purchases and flows are process-wide, so those left by earlier tests are
        // cleared.
        BillingClient.reset();
        for (Purchase purchase : owned) {
            BillingClient.addOwnedPurchase(purchase);
        }
        // Drops Unity messages queued before this host, so unity() returns only this game's
        // messages.
        UnityPlayer.takeMessages();
        start();
        // The profile is written after SDKInit has run.
        new BaseLoginDao().updateUserProfile(activity.getApplicationContext(), UserType.toUserType("guest"),
                new JSONObject().put("ID", "1000001").put("LOGIN_ACCOUNT", "guest1000001")
                        .put("GAME_TOKEN", "token").put("LOGIN_TOKEN", "token").put("TIMESTAMP", "1700000000"));
    }

    /** A new MainActivity, initialised the way Unity does (SDKInit). */
    public void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        call("SDKInit", null);
        // Discards the init messages so tests see only what their own calls cause.
        UnityPlayer.takeMessages();
    }

    /** Calls a MainActivity method by name, with its one String argument when it takes one. */
    public void call(String name, String arg) throws Exception {
        // A null arg selects the no-argument method, so a String method can't be called with null
        // here.
        Method m = arg == null ? MainActivity.class.getDeclaredMethod(name) : MainActivity.class.getDeclaredMethod(name, String.class);
        // Unity calls these entry points by name and they need not be public.
        m.setAccessible(true);
        if (arg == null) {
            m.invoke(activity);
        } else {
            m.invoke(activity, arg);
        }
        // Every call settles, so its background work is done before the test asserts.
        settle();
    }

    /** Pay as Unity calls it, then runs the purchase screen the SDK starts. */
    public void pay(String productId, String doid) throws Exception {
        call("Pay", new JSONObject().put("roleId", "r1").put("roleName", "Hero").put("roleLevel", "10")
                .put("serverId", "s1").put("productId", productId).put("rechargeId", "60").put("prop", "USD")
                .put("desc", "60 gems").put("param", "extra").put("doid", doid).put("dmoney", 0.99).toString());
        // Pay only starts the purchase screen; nothing is paid until that screen runs.
        runStartedActivities();
    }

    /** Runs each activity the game started (the purchase screen) until it is quiet. */
    public void runStartedActivities() throws Exception {
        Intent started;
        // Each started intent is taken once, so a screen never runs twice.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            // The intent is passed so the screen gets the extras the SDK put in it.
            Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
            settle();
        }
    }

    /** Runs the main looper and waits for the SDK's background work until nothing ran for 1.5 s. */
    public static void settle() throws InterruptedException {
        // Returns once the main looper has stayed idle for 1.5 s, or after 30 s at most even if
        // work is still running.
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 30000;
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < 1500) {
            // Background work posts its results to the main looper, so each new post restarts the
            // quiet window.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                ShadowLooper.idleMainLooper();
                quietSince = System.currentTimeMillis();
            }
            // A real sleep lets the SDK's background threads move on while the looper is paused.
            Thread.sleep(20);
        }
    }

    /** The messages that reached Unity since the last call. */
    public static List<JSONObject> unity() throws Exception {
        List<JSONObject> messages = new ArrayList<>();
        for (String[] m : UnityPlayer.takeMessages()) {
            // Element 2 is the JSON payload; a payload that isn't JSON throws here.
            messages.add(new JSONObject(m[2]));
        }
        return messages;
    }

    /** Sets the next purchase flow paid, signed with Play's key. */
    public static void payNextPurchase() {
        BillingClient.payNextPurchase(PurchaseHost::sign);
    }

    public static String sign(String purchaseJson) {
        try {
            // SHA1withRSA over the UTF-8 JSON, Base64-encoded, the form of a Play purchase
            // signature.
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PLAY_PRIVATE_KEY))));
            signature.update(purchaseJson.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            // Unchecked, so sign can be passed as a method reference to payNextPurchase.
            throw new IllegalStateException(e);
        }
    }
}
