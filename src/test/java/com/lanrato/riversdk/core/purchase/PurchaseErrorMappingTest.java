package com.lanrato.riversdk.core.purchase;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lanrato.riversdk.core.ErrorMessageParser;
import com.lanrato.riversdk.core.callback.event.CallbackEvent;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.host.StandInServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A failed purchase reaches the game's callback (ErrorMessageParser.wrapCallback, as
 * handlePurchase registers it) with the status, errorCode and message its codes say:
 * DefaultErrorCodeHandler/ErrorCodeHandler join the stage and store codes and pick the status,
 * GoogleErrorMapper puts the store code's text.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseErrorMappingTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The failure tracking these stages send needs a server to reach.
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** "status|errorCode|msg" as the game's callback gets a failure reported as (status, msg). */
    private String caller(int status, String msg) {
        Map<String, String> params = new HashMap<>();
        params.put("msg", msg);
        // The result is read right after onResult returns, so this relies on the callback running
        // on the calling thread.
        String[] got = new String[1];
        ErrorMessageParser.wrapCallback(activity, new PurchaseInfo(), -1, (code, data) ->
                got[0] = code + "|" + data.get("errorCode") + "|" + data.get("msg")).onResult(status, params);
        return got[0];
    }

    /** One failure per branch: store codes (mapped, permission, unmapped) and the SDK's own codes. */
    @Test
    public void failureCodesGiveTheirStatusAndText() {
        // A store code rides in msg as a "[n]" prefix; [1] (cancel) turns status 20030 into -1,
        // while other store codes keep 0.
        assertEquals("-1|20030|[20030][1]The purchase was canceled.", caller(20030, "[1]User canceled the purchase."));
        assertEquals("0|20030|[20030][7]You already own this item.", caller(20030, "[7]Item is already owned."));
        assertEquals("0|20030|[20030][6]The Google Play Store lacks a permission it needs. Please turn it on.",
                caller(20030, "[6]purchase data is null"));
        // A store code the mapper has no text for keeps the store's message.
        assertEquals("0|20030|[20030][12]Network error from the store.", caller(20030, "[12]Network error from the store."));
        // [10001] is one of the SDK's own codes: its text replaces the raw "timeout".
        assertEquals("0|20050|[20050][10001]Network error. Please try again later.", caller(20050, "[10001]timeout"));
        // Without a "[n]" prefix the code 10000 is used, with the generic purchase error text.
        assertEquals("0|20010|[20010][10000]Error during purchase.", caller(20010, "The product does not exist."));
        // -1 stays a cancel and is also the errorCode.
        assertEquals("-1|-1|[-1][10000]The purchase was canceled.", caller(-1, "CANCEL"));
        // 20070 reports -1 but keeps its own message.
        assertEquals("-1|20070|[20070][10000]The payment continues on the payment page.", caller(20070, "The payment continues on the payment page."));
    }

    @Test
    public void storeCancelIsACancelOnlyFromAPurchaseStage() {
        // 10005 is not a purchase stage, so a store [1] there stays a failure (0).
        CallbackEvent.CallbackParams early = params(10005, "[1]canceled");
        new DefaultErrorCodeHandler().dispatch(early);
        assertEquals(0, early.getStatusCode());
        CallbackEvent.CallbackParams late = params(20030, "[1]canceled");
        new DefaultErrorCodeHandler().dispatch(late);
        assertEquals(-1, late.getStatusCode());
        // dispatch rewrites msg in place, with the stage code put in front.
        assertEquals("[20030][1]canceled", late.getParams().get("msg"));
    }

    private static CallbackEvent.CallbackParams params(int status, String msg) {
        CallbackEvent.CallbackParams params = new CallbackEvent.CallbackParams();
        params.setStatusCode(status);
        Map<String, String> map = new HashMap<>();
        map.put("msg", msg);
        params.setParams(map);
        return params;
    }
}
