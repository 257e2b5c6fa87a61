/*
 * Global purchase business that routes a purchase either to the store purchase screen or to a
 * third-party web payment page, and forwards order and deliver requests to its requestUtils.
 * purchase assigns a transId for mode "2" and starts a third-party payment status request whose
 * callbacks record the outcome in purchaseChannel. It then saves the purchase and chooses the
 * route from that stored flag, the publish platform config and isHuaweiPurchase. Order creation
 * and delivery wrap the caller's listener in OrderIdCallback or StorePurchaseCallback before
 * calling requestUtils.
 */
package com.lanrato.riversdk.global;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.constant.PlatformConstants;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.BasePurchaseBusiness;
import com.lanrato.riversdk.core.purchase.OrderFactory;
import com.lanrato.riversdk.core.purchase.PurchaseEventTracker;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.DeliverInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.webview.WebViewLauncher;

import java.util.Map;

import org.json.JSONObject;

public class GlobalPurchaseBusiness extends BasePurchaseBusiness {

    private static final String TAG = "GlobalPurchaseBusiImpl";

    public GlobalPurchaseBusiness() {
        // requestUtils and purchaseChannel are inherited; subclasses such as
        // AsyncGooglePurchaseBusiness replace requestUtils in their own constructors after this
        // one runs.
        requestUtils = new GlobalPurchaseRequestUtils(purchaseChannel);
    }

    @Override
    public void contactCS(Activity activity) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "contactCS activity=" + activity);
        // Opens the FAQ web view built by WebViewLauncher, passing no extra data.
        WebViewUtil.openWebView(activity, WebViewLauncher.buildWebViewData(activity, WebViewUtil.WebType.FAQ, null));
    }

    @Override
    public void getThirdPaymentStatus(final Activity activity, final PurchaseInfo purchaseInfo) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getThirdPaymentStatus activity=" + activity + " purchaseInfo=" + purchaseInfo);
        // Every outcome stores the flag on purchaseChannel: success sets it true, failure and
        // error set it false, and only an error is also tracked as a purchase failure.
        requestUtils.getThirdPaymentStatus(activity, purchaseInfo, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int retcode, JSONObject data) {
                purchaseChannel.setThirdPaymentOpen(activity, true);
            }

            @Override
            public void onFailure(int errorcode, String errorMessage) {
                purchaseChannel.setThirdPaymentOpen(activity, false);
            }

            @Override
            public void onError(int errorcode, String errorMessage) {
                purchaseChannel.setThirdPaymentOpen(activity, false);
                PurchaseEventTracker.trackPurchaseFailure(purchaseInfo, errorcode, errorMessage);
            }
        });
    }

    @Override
    public void purchase(final Activity activity, PurchaseInfo purchaseInfo, final SDKCallback callback) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "purchase activity=" + activity + " purchaseInfo=" + purchaseInfo + " callback=" + callback);
        // getPurchaseMode must be non-null. Only mode "2" gets a freshly created transId; other
        // modes keep whatever transId they already carry.
        if (purchaseInfo.getPurchaseMode().equals("2")) {
            purchaseInfo.setTransId(OrderFactory.createTransId(purchaseInfo));
        }
        //利用接口判断是否要弹出网页支付
        getThirdPaymentStatus(activity, purchaseInfo);
        savePurchaseInfo(activity, purchaseInfo);
        // The publish platform falls back to "googlePlay" when the RiverSDK.PublishPlatform key is
        // absent.
        String googlePlay = SdkInformation.getInstance().getDataBundle().getStringData("RiverSDK.PublishPlatform", "googlePlay");
        // This flag is read from purchaseChannel, where the status request callbacks above store
        // it.
        boolean thirdPaymentOpen = purchaseChannel.isThirdPaymentOpen(activity);
        // A purchase for which isHuaweiPurchase is true always takes the store path. Otherwise the
        // web dialog is used when third-party payment is open or the publish platform is not in
        // PlatformConstants.PLATFORMS. For example, with the flag false and a listed platform the
        // purchase goes to openPurchaseActivity, and with the flag true it goes to the dialog.
        if (!isHuaweiPurchase(purchaseInfo) && (thirdPaymentOpen || !PlatformConstants.PLATFORMS.contains(googlePlay))) {
            LogHelper.i(TAG, "sqSDKInAppPurchase googlePlay:" + googlePlay);
            showChooseRechargeModeDialog(activity, purchaseInfo, callback);
        } else {
            RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "google");
            openPurchaseActivity(activity, purchaseInfo);
        }

    }

    @Override
    public void showChooseRechargeModeDialog(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "showChooseRechargeModeDialog activity=" + activity + " purchaseInfo=" + purchaseInfo + " callback=" + callback);
        // The callback receives result code 20070 with the r1_thrid_payment_close string before
        // the third-party payment page is shown.
        notifyPurchaseResult(purchaseInfo, 20070, ResourceUtils.getString(activity,"r1_thrid_payment_close"), callback);
        WebViewLauncher.showThirdPayment(activity, purchaseInfo);
    }

    @Override
    public void getSDKOrderId(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails sku,
                          Bundle ext, PurchaseCallback<OrderInfo> listener) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getSDKOrderId activity=" + activity + " purchaseInfo=" + purchaseInfo
                + " productDetails=" + sku + " ext=" + ext + " listener=" + listener);
        // The listener is not handed to requestUtils directly; requestUtils reports to an
        // OrderIdCallback built from purchaseInfo, sku and the listener.
        requestUtils.getSDKOrderId(activity, purchaseInfo, sku, ext, new OrderIdCallback(purchaseInfo, sku, listener));
    }

    @Override
    public void deliver(final Activity activity, final PurchaseInfo purchaseInfo,
                         StorePurchaseData purchaseData, Bundle ext,
                         final PurchaseCallback<DeliverInfo> listener) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "deliver activity=" + activity + " purchaseInfo=" + purchaseInfo
                + " storePurchaseData=" + purchaseData + " ext=" + ext + " listener=" + listener);
        // Likewise, requestUtils reports the deliver result to a StorePurchaseCallback that wraps
        // the caller's listener.
        requestUtils.requestServerDeliver(activity, purchaseInfo, purchaseData, ext, new StorePurchaseCallback(listener));
    }

    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData purchaseData, Bundle ext) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getDeliverParams purchaseInfo=" + purchaseInfo + " storePurchaseData=" + purchaseData + " ext=" + ext);
        return requestUtils.getDeliverParams(purchaseInfo, purchaseData, ext);
    }

    @Override
    public Map<String, String> getDeliverParams(OrderInfo orderInfo, StorePurchaseData storePurchaseData) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getDeliverParams orderInfo=" + orderInfo + " storePurchaseData=" + storePurchaseData);
        // This passes a null ext, so this path adds no extra fields; AsyncGooglePurchaseBusiness
        // overrides it to pass price, currency and order ids.
        return getDeliverParams(toPurchaseInfo(orderInfo), storePurchaseData, null);
    }

    @Override
    public String getDeliverURL(PlatformInfo.Platform platform) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getDeliverURL platform=" + platform);
        return requestUtils.getDeliverURL(platform);
    }

    @Override
    public String getPurchaseViewClassPath() {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getPurchaseViewClassPath");
        // The view class is named only by this string, which the compiler does not check, so
        // renaming or moving GlobalPurchaseView requires updating it here.
        return "com.lanrato.riversdk.global.purchase.view.GlobalPurchaseView";
    }
}
