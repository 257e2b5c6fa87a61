package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.event.CallbackEvent;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.purchase.CallbackHandler;
import com.lanrato.riversdk.core.purchase.ErrorMessageStage;
import com.lanrato.riversdk.core.purchase.PurchaseCallbackDispatcher;
import com.lanrato.riversdk.core.purchase.PurchaseFailedTrackStage;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the codes in purchase error messages and puts failed purchase results through the result
 * stages before the game gets them: unified status codes (PurchaseCallbackDispatcher), a readable
 * message and the error dialog (ErrorMessageStage), and the failure report
 * (PurchaseFailedTrackStage). A store error reads "[code]text"; once the SDK has added its stage
 * code it reads "[stage][code]text".
 */
public class ErrorMessageParser {

    public static final String TAG = "ErrorMessageParser";

    /**
     * Codes may not contain brackets, and DOTALL lets the text span lines. "[20001][6]pay\nfailed"
     * gives 20001, 6 and the two-line text.
     */
    private static final Pattern TWO_CODES = Pattern.compile("^\\[([^\\[\\]]*)\\]\\[([^\\[\\]]*)\\](.*)$", Pattern.DOTALL);
    /**
     * The lookahead rejects a second code, so "[20001][6]x" is not a one-code message. "[]x"
     * matches with an empty code.
     */
    private static final Pattern ONE_CODE = Pattern.compile("^\\[([^\\[\\]]*)\\](?!\\[)(.*)$", Pattern.DOTALL);

    /**
     * This is read each time a failure arrives, so a change also affects callbacks that were
     * wrapped earlier.
     */
    private static volatile boolean hideErrorDialog;

    /**
     * With true, failed purchases show no error dialog (the game shows its own).
     */
    public static void setHideErrorDialog(boolean hide) {
        hideErrorDialog = hide;
    }

    /**
     * "[20001][6]text" gives ["20001", "6", "text"]; a message without two leading codes gives
     * null.
     */
    public static List<String> parse(String message) {
        if (message == null) {
            return null;
        }
        Matcher matcher = TWO_CODES.matcher(message);
        if (!matcher.matches()) {
            return null;
        }
        // The groups are put in a new ArrayList, so callers may change the list.
        return new ArrayList<>(Arrays.asList(matcher.group(1), matcher.group(2), matcher.group(3)));
    }

    /**
     * "[6]text" (one leading code) gives the pair ("6", "text"); anything else gives null.
     */
    public static Pair<String, String> matchPattern(String message) {
        if (message == null) {
            return null;
        }
        Matcher matcher = ONE_CODE.matcher(message);
        if (!matcher.matches()) {
            return null;
        }
        return new Pair<>(matcher.group(1), matcher.group(2));
    }

    /**
     * The game's purchase callback, with failures first put through the result stages.
     */
    public static SDKCallback wrapCallback(final Activity activity, final PurchaseInfo purchaseInfo,
                                           final int themeColorRes, final SDKCallback callback) {
        return new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> data) {
                // The map is copied so that the stages can change it without touching the caller's
                // data.
                Map<String, String> params = data == null ? new HashMap<String, String>() : new HashMap<>(data);
                // Status 1 is success. It skips every stage and reaches the game with only the map
                // copied.
                if (statusCode == 1) {
                    if (callback != null) {
                        callback.onResult(statusCode, params);
                    }
                    return;
                }
                CallbackEvent.CallbackParams callbackParams = new CallbackEvent.CallbackParams();
                callbackParams.setStatusCode(statusCode);
                callbackParams.setParams(params);
                callbackParams.setPurchaseInfo(purchaseInfo);
                // The failure is tagged with the store named by the RiverSDK.Store value in the
                // data bundle.
                callbackParams.setPlatform(SdkInformation.getInstance().getDataBundle().getStringData("RiverSDK.Store"));

                // The chain is built from its end backwards. The event runs through unify, then
                // message, then track, then delivery. Reordering these lines changes which stage
                // sees which status.
                CallbackHandler delivery = new ResultDelivery(activity, callback);
                CallbackHandler track = new PurchaseFailedTrackStage(activity, delivery);
                CallbackHandler message = new ErrorMessageStage(activity, themeColorRes, hideErrorDialog, track);
                CallbackHandler unify = new PurchaseCallbackDispatcher(activity, message);
                // The status the chain returns is not used here. The game gets its result through
                // ResultDelivery.
                new ChainHead(activity, unify).start(new CallbackEvent(callbackParams));
            }
        };
    }

    /**
     * A purchase refused before it started (e.g. invalid parameters): the failure goes through the
     * same stages to the game's callback.
     */
    public static void showPurchaseError(Activity activity, int themeColorRes, PurchaseInfo purchaseInfo,
                                         int statusCode, String msg, SDKCallback callback) {
        LogHelper.w(TAG, "showPurchaseError code=" + statusCode + " msg=" + msg);
        Map<String, String> params = new HashMap<>();
        params.put("msg", msg);
        // The text goes under "msg", the same key the store failures use in their data.
        wrapCallback(activity, purchaseInfo, themeColorRes, callback).onResult(statusCode, params);
    }

    /**
     * Entry of a stage chain: passes the event on to its next stage.
     */
    private static class ChainHead extends CallbackHandler {
        ChainHead(Context context, CallbackHandler next) {
            super(context, next);
        }

        int start(CallbackEvent event) {
            return handle(event);
        }
    }

    /**
     * Last stage: gives the game the result as the stages left it.
     */
    private static class ResultDelivery extends CallbackHandler {
        private final SDKCallback callback;

        ResultDelivery(Context context, SDKCallback callback) {
            // With no next stage, the chain ends here.
            super(context, null);
            this.callback = callback;
        }

        @Override
        protected int handle(CallbackEvent event) {
            CallbackEvent.CallbackParams params = event.getCallbackParams();
            if (callback != null) {
                // The game gets the status and params as the earlier stages left them, not the
                // ones first passed in.
                callback.onResult(params.getStatusCode(), params.getParams());
            }
            return params.getStatusCode();
        }
    }
}
