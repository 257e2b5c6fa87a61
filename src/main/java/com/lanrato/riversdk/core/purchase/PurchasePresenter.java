/*
 * Runs a purchase through the default purchase business from PurchaseBusinessFactory and turns
 * that business's callbacks into SDK callbacks. startPurchase unpacks the purchase info and
 * platform from the Bundle, builds a PurchaseCallback and hands it to the business. Success,
 * failure and cancel each end in a success or error map sent through the base class helpers, after
 * which a GooglePlayV3Activity host is finished. Activity results, destroy and cancel are
 * forwarded to the same business instance.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.BasePurchaseBusiness;
import com.lanrato.riversdk.core.purchase.PurchaseBusinessFactory;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PurchasePresenter extends BasePurchasePresenter {
    public static final String TAG = "PurchasePresenter";
    /**
     * Fixed at construction and checked for null before each use. When it is null, a purchase does
     * nothing and the SDK callback is never invoked.
     */
    private final BasePurchaseBusiness business;

    public PurchasePresenter() {
        business = PurchaseBusinessFactory.getDefaultBusiness();
    }

    @Override
    public void cancel() {
        // Sets the cancelled flag first, then releases the business.
        super.cancel();

        if (null != business) {
            business.release();
        }
    }

    public boolean isActivityInvalid(Activity activity) {
        return !isContextValid(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The base implementation is empty, so the business receives activity results only through
        // this forwarding.
        super.onActivityResult(activity, requestCode, resultCode, data);
        if (null != business) {
            business.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void startPurchase(Activity activity, Bundle params, SDKCallback purchaseCallback) {
        // Both keys must match those used by whoever filled the Bundle. A missing key gives null,
        // which is passed on unchanged.
        PurchaseInfo purchaseInfo = (PurchaseInfo) params.getSerializable("PURCHASEINFO");
        PlatformInfo.Platform platform = (PlatformInfo.Platform) params
                .getSerializable("PURCHASE_PLATFORM");
        startPurchase(activity, purchaseInfo, platform, purchaseCallback);
    }

    private void startPurchase(final Activity activity, final PurchaseInfo purchaseInfo,
            final PlatformInfo.Platform platform, final SDKCallback purchaseCallback) {
        LogHelper.d(TAG,
                "startPurchase activity=" + activity + " purchaseInfo=" + purchaseInfo + " platform="
                        + platform + " purchaseCallback=" + purchaseCallback);

        if (business != null) {
            PurchaseCallback<Bundle> purchaseCb = new PurchaseCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle data) {
                    LogHelper.i(TAG, "purchaseSuccess result:" + StringUtil.stringify(data));
                    // 发送成功 SDK回调
                    BasePurchasePresenter.sendSuccessCallback(purchaseInfo, null, data, purchaseCallback);

                    // Tracks the first-purchase event only while the monitor has not yet recorded
                    // it as reported.
                    if (!RiverDataMonitor.getInstance().hasReportedEvent("first_purchase")) {
                        RiverDataMonitor.getInstance().trackFirstPurchase(purchaseInfo);
                    }

                    finishIfGooglePlay(activity);
                }

                @Override
                public void onFailure(int code, String msg) {
                    // Failures carry no extra data, so the error map gets empty order ids and
                    // purchaseStep "".
                    onError(code, msg, null);
                }

                @Override
                public void onCancel() {
                    // A user cancel is reported with code -1 and a localized message taken from a
                    // string resource.
                    onError(-1,
                            ResourceUtils.getString(activity, "r1_gp_user_canceled"),
                            null);
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> ext) {

                    // The code-prefixed text is only logged; the callback receives the original
                    // code and msg.
                    String newMsg = "[ code = " + code + " ] " + msg;
                    LogHelper.w(TAG, "purchase onError msg = " + newMsg);
                    // 发送失败 SDK回调
                    BasePurchasePresenter.sendErrorCallback(purchaseInfo, code, msg, ext, purchaseCallback);

                    finishIfGooglePlay(activity);
                }
            };

            business.startPurchase(activity, platform, purchaseInfo, purchaseCb);
        }
    }

    /**
     * Only a GooglePlayV3Activity host is finished, and only while it is still valid, so other
     * host activities stay open after the purchase.
     */
    private void finishIfGooglePlay(final Activity activity) {
        if (ActivityUtils.isActivityValid(activity)) {
            if (activity instanceof GooglePlayV3Activity) {
                activity.finish();
            }
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // Runs the empty base hook first, then passes the destroy event on to the business.
        if (null != business) {
            business.onDestroy(activity);
        }
    }

    /**
     * Returns the text between the leading '[' and the first ":]", or an empty string.
     */
    @Override
    public String parseSoap(String purchaseRawstr) {
        String soap = "";
        // The lazy .*? stops at the first ":]" after a '[', and find searches anywhere in the
        // input. For example, "x[abc:]def:]" yields "abc", while input with no match yields "".
        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile("\\[(.*?)\\:]");
        Matcher matcher = pattern.matcher(purchaseRawstr);
        if (matcher.find()) {
            soap = matcher.group(1);
        }
        return soap;
    }


    // every context is treated as valid
    private boolean isContextValid(Context context) {
        return true;
    }
}
