/*
 * Serves as the common base for purchase presenters: it supplies empty activity lifecycle hooks, a
 * cancellation flag, and static helpers that turn purchase data into the string maps handed to
 * purchase callbacks. Subclasses implement startPurchase and may override parseSoap and the hooks.
 * When a purchase ends, they call sendSuccessCallback or sendErrorCallback, which build the map
 * with the matching build method and pass it to the callback. The cancelled flag is shared state:
 * cancel and setCancelled write it, and isCancelled reads it.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtil;
import com.lanrato.riversdk.core.callback.Callback2;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.LoginPlatformBase;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BasePurchasePresenter implements LoginPlatformBase {
    public static final String TAG = "BasePurchasePresenter";
    protected final PurchaseDao purchaseDao = new PurchaseDao();

    /**
     * Atomic so that cancel on one thread and isCancelled on another see the same value; it starts
     * as false.
     */
    protected AtomicBoolean cancelled = new AtomicBoolean(false);

    @Override
    public void onCreate(Activity ac) {

    }

    @Override
    public void onStart(Activity ac) {

    }

    @Override
    public void onResume(Activity ac) {

    }

    @Override
    public void onPause(Activity ac) {

    }

    @Override
    public void onStop(Activity ac) {

    }

    @Override
    public void onRestart(Activity ac) {

    }

    @Override
    public void onDestroy(Activity ac) {

    }

    @Override
    public void onActivityResult(final Activity ac, final int requestCode, final int resultCode,
            final Intent data) {

    }

    /**
     * Only sets the flag here; subclasses that hold resources extend this to release them as well.
     */
    public void cancel() {
        setCancelled(true);
    }

    public abstract void startPurchase(Activity activity, Bundle params, SDKCallback purchaseCallback);

    /**
     * The default returns the raw string unchanged; subclasses may override it to extract a part
     * of the string.
     */
    public String parseSoap(String purchaseRawstr){
        return purchaseRawstr;
    }


    /**
     * Success is always reported with result code 1, and a null callback makes the call a no-op.
     */
    public static void sendSuccessCallback(PurchaseInfo purchaseInfo, String msg, Bundle ext,
            Callback2 purchaseCallback) {
        if (purchaseCallback != null) {
            purchaseCallback.onResult(1, BasePurchasePresenter.buildSuccessCallbackParams(purchaseInfo, msg, ext));
        }
    }

    /**
     * Unlike success, the caller's code is passed straight through as the result code, so
     * receivers tell outcomes apart by it.
     */
    public static void sendErrorCallback(PurchaseInfo purchaseInfo, int code, String msg, Map<String, Object> ext,
            Callback2 purchaseCallback) {
        if (purchaseCallback != null) {
            purchaseCallback.onResult(code, BasePurchasePresenter.buildErrorCallbackParams(purchaseInfo, msg, ext));
        }
    }


    public static Map<String, String> buildErrorCallbackParams(PurchaseInfo purchaseInfo, String msg,
            Map<String, Object> ext) {
        LogHelper.d(TAG,
                "getErrorCallbackParams purchaseInfo=" + purchaseInfo + " msg=" + msg + " ext=" + ext);

        // The msg key is present only when msg is non-empty, so receivers must allow it to be
        // missing.
        Map<String, String> callbackParams = new HashMap<>();
        if (StringUtil.isNotEmpty(msg)) {
            callbackParams.put("msg", msg);
        }

        String sdkOrderId = "";
        String coOrderId = "";
        String extMsg = "";
        String purchaseStep = "";
        // With a null or empty ext, every ext-derived field stays "", including purchaseStep. Only
        // a non-empty ext that lacks PURCHASE_STEP yields "unknown". For example, ext =
        // {SDK_ORDER_ID: 42} gives sdkOrderId "42", coOrderId "", ext "" and purchaseStep
        // "unknown".
        if (null != ext && ext.size() > 0) {
            // The map values are Objects, so toString turns any type into the string stored in the
            // result map.
            sdkOrderId = ext.get("SDK_ORDER_ID") == null ? ""
                    : ext.get("SDK_ORDER_ID").toString();
            coOrderId = ext.get("CO_ORDER_ID") == null ? ""
                    : ext.get("CO_ORDER_ID").toString();
            extMsg = ext.get("EXT_MSG") == null ? ""
                    : ext.get("EXT_MSG").toString();
            purchaseStep = ext.get("PURCHASE_STEP") == null ? "unknown"
                    : ext.get("PURCHASE_STEP").toString();
        }

        String productId = "";
        String cpProductId = "";
        String cpOrderId = "";
        String sdkTransId = "";
        // Without a purchaseInfo, the order and product fields are sent as empty strings rather
        // than left out.
        if (null != purchaseInfo) {
            productId = purchaseInfo.getProductId();
            cpProductId = purchaseInfo.getCpProductId();
            cpOrderId = purchaseInfo.getCpOrderId();
            sdkTransId = purchaseInfo.getTransId();
        }

        // These keys are always written, so an error map carries eight fixed keys plus the
        // optional msg.
        callbackParams.put("sdkTransId", sdkTransId);
        callbackParams.put("sdkOrderId", sdkOrderId);
        callbackParams.put("coOrderId", coOrderId);
        callbackParams.put("cpOrderId", cpOrderId);
        callbackParams.put("productId", productId);
        callbackParams.put("cpProductId", cpProductId);
        callbackParams.put("ext", extMsg);
        callbackParams.put("purchaseStep", purchaseStep);
        return callbackParams;
    }

    public static Map<String, String> buildSuccessCallbackParams(PurchaseInfo purchaseInfo, String msg,
            Bundle ext) {
        LogHelper.d(TAG,
                "getSuccCallbackParams purchaseInfo=" + purchaseInfo + " msg=" + msg + " ext=" + ext);

        Map<String, String> callbackParams = new HashMap<>();
        if (StringUtil.isNotEmpty(msg)) {
            callbackParams.put("msg", msg);
        }

        String sdkOrderId = "";
        String coOrderId = "";
        // Bundle.getString with a default yields "" when the key is absent or its value is null.
        // Success maps carry no ext or purchaseStep key.
        if (null != ext && ext.size() > 0) {
            sdkOrderId = ext.getString("SDK_ORDER_ID", "");
            coOrderId = ext.getString("CO_ORDER_ID", "");
        }

        String productId = "";
        String cpProductId = "";
        String cpOrderId = "";
        String sdkTransId = "";
        if (null != purchaseInfo) {
            productId = purchaseInfo.getProductId();
            cpProductId = purchaseInfo.getCpProductId();
            cpOrderId = purchaseInfo.getCpOrderId();
            sdkTransId = purchaseInfo.getTransId();
        }

        callbackParams.put("sdkTransId", sdkTransId);
        callbackParams.put("sdkOrderId", sdkOrderId);
        callbackParams.put("coOrderId", coOrderId);
        callbackParams.put("cpOrderId", cpOrderId);
        callbackParams.put("productId", productId);
        callbackParams.put("cpProductId", cpProductId);
        return callbackParams;
    }

    /**
     * The null checks let a subclass that reassigns the protected field to null read false instead
     * of failing.
     */
    public boolean isCancelled() {
        if (null != cancelled) {
            return cancelled.get();
        }
        return false;
    }

    public void setCancelled(boolean cancelled) {
        if (null != this.cancelled) {
            this.cancelled.set(cancelled);
        }
    }

}
