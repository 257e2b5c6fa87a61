/*
 * Runs in-app purchases for the SDK. openPurchaseActivity and openPurchaseView fill in the order,
 * set the store keys and start GooglePlayV3Activity, while startPurchase, checkPurchaseHistory and
 * getGooglePreRegisterRewardIfNeed hand their work to the PurchaseInstrumentation singleton, with
 * this object as its server and channel callbacks. Store credentials sit in PlatformInfo's static
 * settings, so openPurchaseView and checkPurchaseHistory call configurePlatform before handing
 * off, and the reward flow sets the Google key itself. checkPurchaseHistory takes the
 * pre-registration item out of the store results, records it on UserInformation and queues the
 * other purchases with ResupplyManager; the reward flow then claims it and records the claim in
 * purchaseChannel. Subclasses supply the recharge-mode dialog and may set requestUtils to build
 * order records themselves.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.Callback2;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.PurchaseServerAction;
import com.lanrato.riversdk.core.purchase.ResupplyAction;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.CustomLimitedStrategy;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.DeliverInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.BasePurchasePresenter;
import com.lanrato.riversdk.core.ResupplyManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BasePurchaseBusiness implements PurchaseServerAction, ResupplyAction.ContactServiceListener, PurchaseChannel {

    private static final String TAG = "BasePurchaseBusinessImp";

    /**
     * The stores for which checkPurchaseHistory queries past purchases; for any other platform
     * that method returns at once.
     */
    private static final Set<PlatformInfo.Platform> SUPPORTED_PLATFORMS = new HashSet<>();
    static {
        SUPPORTED_PLATFORMS.add(PlatformInfo.Platform.ONESTORE);
        SUPPORTED_PLATFORMS.add(PlatformInfo.Platform.GOOGLEPLAY);
    }

    /**
     * When set, createOrderInfo builds order records through this object instead of OrderFactory.
     */
    protected BasePurchaseBusiness2 requestUtils;

    /**
     * Holds the saved order bundle and the record of whether the pre-registration reward was
     * received.
     */
    protected final PurchaseDao purchaseChannel = new PurchaseDao();
    /**
     * Pre-registration applies only when the publish platform setting equals googlePlay exactly
     * (case matters) and OrderFactory gives a non-empty pre-registration product id.
     */
    private boolean isPreRegisterAvailable(Context applicationContext) {
        String publishPlatformStr = SdkInformation.getInstance().getDataBundle().getStringData("RiverSDK.PublishPlatform");
        if (!"googlePlay".equals(publishPlatformStr)) {
            return false;
        }
        if (!StringUtils.isNotEmpty(getProductId(applicationContext))) {
            return false;
        }
        return true;
    }


    /**
     * Shows no view itself. It registers a WEBVIEW callback so that the given status and message
     * go to the purchase callback when the web view is dismissed.
     */
    protected void showPurchaseViewAndNotify(final PurchaseInfo purchaseInfo, final int statusCode, final String msg, final Callback2 callback) {
        ShowViewCallback dismissCallback = new ShowViewCallback() {
            @Override
            public void onViewShow() {

            }

            @Override
            public void onViewDismiss() {
                // The result is reported only on dismissal, so the caller hears of it after the
                // user closes the view.
                notifyPurchaseResult(purchaseInfo, statusCode, msg, null);
            }
        };
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, dismissCallback);
    }

    /**
     * Stores the order fields through purchaseChannel under the application context, so they can
     * be read after the activity is gone.
     */
    public void savePurchaseInfo(Activity activity, PurchaseInfo purchaseInfo) {
        Bundle savedata = new Bundle();
        savedata.putString("PREF_PRODUCTID", purchaseInfo.getProductId());
        savedata.putString("PREF_SERVER_CODE", purchaseInfo.getServerId());
        savedata.putString("PREF_ROLE_ID", purchaseInfo.getRoleId());
        savedata.putString("PREF_ROLE_NAME", purchaseInfo.getRoleName());
        savedata.putString("PREF_ROLE_LEVEL", purchaseInfo.getRoleLevel());
        savedata.putString("PREF_CP_ORDERID", purchaseInfo.getCpOrderId());
        savedata.putString("PREF_REMARK", purchaseInfo.getRemark());

        savedata.putInt("PREF_PURCHASE_TYPE", purchaseInfo.getPurchaseType());

        purchaseChannel.setBundle(activity.getApplicationContext(), savedata);
    }

    /**
     * Null-safe: a null purchase info counts as not Huawei.
     */
    protected boolean isHuaweiPurchase(PurchaseInfo purchaseInfo) {
        return purchaseInfo != null && purchaseInfo.getPlatform() == PlatformInfo.Platform.HUAWEI;
    }

    /**
     * Reports through the same dismiss-triggered path, with no purchase info attached.
     */
    protected void notifyResult(final int stateCode, final String msg, Callback2 callback) {
        showPurchaseViewAndNotify(null, stateCode, msg, callback);
    }

    /**
     * Looks up the registered PURCHASE callback and sends the status and message through
     * BasePurchasePresenter.sendErrorCallback, whatever the status is.
     */
    protected void notifyPurchaseResult(PurchaseInfo purchaseInfo, int statusCode, String msg, Callback2 callback) {
        SDKCallback sdkCallbackException = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);

        BasePurchasePresenter.sendErrorCallback(purchaseInfo, statusCode, msg, null, sdkCallbackException);
    }

    /**
     * Logs and returns if the view path is empty or purchaseInfo is null. Otherwise it fills in
     * the order, configures the store keys and starts GooglePlayV3Activity with the platform, the
     * view class path and the purchase info as extras.
     */
    public void openPurchaseView(Activity activity, String viewClassPath, PurchaseInfo purchaseInfo) {
        if (StringUtils.isEmpty(viewClassPath)) {
            LogHelper.e(TAG, "viewClassPath is empty!!!!");
            return;
        }
        if (purchaseInfo == null) {
            LogHelper.e(TAG, "purchaseInfo is null!!!!");
            return;
        }

        // Runs before the platform is read, so the platform that is configured and sent is the one
        // on the prepared order.
        OrderFactory.preparePurchaseInfo(purchaseInfo);
        final PlatformInfo.Platform platform = purchaseInfo.getPlatform();
        configurePlatform(platform);

        // With an invalid activity nothing is started, though the store keys have already been
        // set.
        if (CommonUtils.isValidActivity(activity)) {
            LogHelper.i(TAG, "startActivity GooglePlayV3Activity platform=" + platform + " purchaseInfo="
                    + StringUtils.describe(purchaseInfo));
            Intent intent = new Intent(activity, GooglePlayV3Activity.class);
            intent.putExtra("PURCHASE_PLATFORM", platform);
            intent.putExtra("IVIEW_CLASS_PATH", viewClassPath);
            intent.putExtra("PURCHASEINFO", purchaseInfo);
            activity.startActivity(intent);
        }
    }

    /**
     * Records the pre-registration reward as received in purchaseChannel and clears the
     * pre-purchase data held by UserInformation.
     */
    private void clearPurchaseState(Context applicationContext) {
        purchaseChannel.savePreRegisterRewardReceived(applicationContext);
        UserInformation.getInstance().clearPrePurchaseData();
    }

    /**
     * Gets the view class path from getPurchaseViewClassPath and passes it on; an empty path makes
     * openPurchaseView log and return.
     */
    public void openPurchaseActivity(Activity activity, PurchaseInfo purchaseInfo) {
        LogHelper.d("BasePurchaseBusinessImpl", "openPurchaseActivity activity=" +
                "" + activity + " purchaseInfo=" + purchaseInfo);
        String viewClassPath = getPurchaseViewClassPath();
        openPurchaseView(activity, viewClassPath, purchaseInfo);
    }

    /**
     * Copies store credentials from the SDK config map into PlatformInfo. ONESTORE gets its app id
     * and API key; every other platform ends up with the Google API key.
     */
    private void configurePlatform(PlatformInfo.Platform platform) {
        switch (platform) {
            case ONESTORE:
                String onestoreApiKey = SdkInformation
                        .getInstance().getConfigDataMap()
                        .getStringData("ONESTORE_API_KEY");
                PlatformInfo.setOneStoreConfig(SdkInformation
                                .getInstance().getConfigDataMap()
                                .getStringData("ONESTORE_APPID"),
                        onestoreApiKey);
                break;
            case HUAWEI:
                String huaweiApiKey = SdkInformation.getInstance()
                        .getConfigDataMap().getStringData("GOOGLE_API_KEY");
                PlatformInfo.setHuaweiApiKey(huaweiApiKey);
                platform = PlatformInfo.Platform.HUAWEI;
            default:
                PlatformInfo.setGoogleApiKey(SdkInformation.getInstance().getConfigDataMap()
                        .getStringData("GOOGLE_API_KEY"));
                break;
        }
    }

    /**
     * A CustomLimitedStrategy is made only when the order has limits turned on; otherwise null is
     * passed. This object is passed three times because it implements PurchaseServerAction,
     * ResupplyAction.ContactServiceListener and PurchaseChannel.
     */
    public void startPurchase(Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo,
                              PurchaseCallback<Bundle> listener) {
        CustomLimitedStrategy limitedStrategy = null;
        if (purchaseInfo.isOpenLimited()) {
            limitedStrategy = new CustomLimitedStrategy();
        }
        PurchaseInstrumentation
                .getInstance().purchase(activity, platform, purchaseInfo,
                this, this, limitedStrategy, listener, this);
    }

    /**
     * Queries the store for past purchases on supported platforms. All real work happens in the
     * listener below; the outer callback only logs.
     */
    public void checkPurchaseHistory(Context context) {
        final Context applicationContext = context.getApplicationContext();
        final PlatformInfo.Platform platform = OrderFactory.getPlatform();
        if (!SUPPORTED_PLATFORMS.contains(platform)) {
            return;
        }
        configurePlatform(platform);

        final PurchaseListener purchaseListener = new PurchaseListener() {
            private static final String TAG = "CheckPurchaseHistory";

            @Override
            public void queryPurchaseEnd(int code, String msg, List<StorePurchaseData> storePurchaseDatas) {
                LogHelper.d(TAG, "queryPurchaseEnd code=" + code + " msg="
                        + msg + " storePurchaseDatas=" + StringUtils.describe(storePurchaseDatas));
                // Only status 1 is acted on; any other code is just logged.
                if (code == 1) {
                    // Runs first so the pre-registration purchase is removed from
                    // storePurchaseDatas before the copy, and so it is never queued for resupply.
                    handlePreRegister(context, storePurchaseDatas);
                    // Works on a copy so the filter below does not change the list the listener
                    // was given.
                    List<StorePurchaseData> restoredList = new ArrayList<>(storePurchaseDatas);
                    if (0 == restoredList.size()) {
                        return;
                    }
                    // Walks backward so that removing index i does not shift entries still to be
                    // visited. Example: [A with type 2 and consume status 1, B with type 1] checks
                    // B at i=1 and keeps it, then removes A at i=0, leaving [B].
                    for (int i = restoredList.size() - 1; i >= 0; i--) {
                        StorePurchaseData data = restoredList.get(i);
                        if (data.getPurchaseType() == 2 && data.getConsumeStatus() == 1) {
                            restoredList.remove(i);
                        }
                    }
                    // The remaining purchases are queued with ResupplyManager in one batch.
                    ResupplyManager.getInstance().addTaskBatch(restoredList, false);
                }
            }

            @Override
            public void consumeEnd(int code, String msg, List<StorePurchaseData> succList, Map<StorePurchaseData, PurchaseResult> unConsumeMap) {
                LogHelper.d(TAG, "consumeEnd code=" + code + " msg="
                        + msg + " consumeList=" + StringUtils.describe(succList));
                // Consumed purchases and acknowledged purchases both update consume status in
                // ResupplyManager; a null or empty success list changes nothing.
                if (code == 1) {
                    if (succList != null && succList.size() > 0) {
                        ResupplyManager.getInstance().updateConsumeStatusBatch(succList);
                    }
                }
            }

            @Override
            public void acknowledgeEnd(int code, String msg, List<StorePurchaseData> succList, Map<StorePurchaseData, PurchaseResult> unAckMap) {
                LogHelper.d(TAG, "acknowledgeListEnd timestamp:" + CommonUtils.currentTimeStamp());
                if (code == 1) {
                    if (succList != null && succList.size() > 0) {
                        ResupplyManager.getInstance().updateConsumeStatusBatch(succList);
                    }
                }
            }
        };
        // A blank PurchaseInfo is passed, because no order fields are set for the history query.
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        PurchaseInstrumentation.getInstance().checkPurchaseHistory(applicationContext, purchaseInfo, platform,
                purchaseListener, new PurchaseCallback<List<StorePurchaseData>>() {
                    @Override
                    public void onCancel() {
                        LogHelper.w(TAG, "checkPurchaseHistory onCancel");
                    }

                    @Override
                    public void onSuccess(List<StorePurchaseData> res) {
                        LogHelper.d(TAG, "checkPurchaseHistory onSuccess res = " + (res == null ? "null" : res.toString()));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        String errorMsg = "[ code = " + code + " ] " + msg;
                        LogHelper.w(TAG, "checkPurchaseHistory onFailure msg = " + errorMsg);
                    }

                    @Override
                    public void onError(int code, String message, Map<String, Object> retData) {
                        String errorMsg = "[ code = " + code + " ] " + message;
                        LogHelper.w(TAG, "checkPurchaseHistory onFailure msg = " + errorMsg);
                    }
                });
    }

    /**
     * The pre-registration product id comes from OrderFactory; an empty value switches off
     * pre-registration handling both here and in handlePreRegister.
     */
    private String getProductId(Context applicationContext) {
        return OrderFactory.getPreRegisterProductId(applicationContext);
    }

    /**
     * Cancels work in the shared PurchaseInstrumentation singleton.
     */
    public void release() {
        PurchaseInstrumentation.getInstance().cancel();
    }

    /**
     * Looks for the pre-registration product in the store results. An empty product id leaves
     * everything as it is. A null or empty list sets the pre-register flag to false. A match
     * stores the purchase on UserInformation and sets the flag to true, and a non-empty list with
     * no match leaves the flag unchanged.
     */
    private void handlePreRegister(Context context, List<StorePurchaseData> res) {
        LogHelper.d("BasePurchaseBusinessImpl", "handlePreRegister context=" + context + " res=" + res);
        String preProductId = getProductId(context);
        if (StringUtils.isEmpty(preProductId)) {
            LogHelper.i(TAG, "handlePreRegister preProductId is null!!!");
            return;
        }
        if (res == null || res.size() == 0) {
            LogHelper.i(TAG, "handlePreRegister success, but not found preRegisterId!!!");
            UserInformation.getInstance().setPreRegisterFlag(false);
            return;
        }

        StorePurchaseData targetPurchaseData = null;
        // If the id occurs more than once, each match fires the tracking event and the last match
        // is the one kept and removed.
        for (StorePurchaseData purchaseData : res) {
            if (preProductId.equals(purchaseData.getProductId())) {
                RiverDataMonitor.getInstance().trackEvent("custom_pre_register_reward", "from_pre_register");

                UserInformation.getInstance().setPrePurchaseData(purchaseData);
                UserInformation.getInstance().setPreRegisterFlag(true);
                targetPurchaseData = purchaseData;
            }
        }
        // Removal happens after the loop, not inside the for-each. It changes the caller's list,
        // which is how checkPurchaseHistory keeps this purchase out of resupply.
        if (targetPurchaseData != null) {
            res.remove(targetPurchaseData);
        }
    }

    /**
     * Claims the pre-registration reward once per install. It runs only when pre-registration is
     * available, the user has no unfinished purchase or came from pre-registration, and
     * purchaseChannel has not recorded the reward yet.
     */
    public void getGooglePreRegisterRewardIfNeed(Activity activity,
                                                 String serverCode, String roleId,
                                                 String roleName, PurchaseServerAction serverPurchaseAction) {
        LogHelper.d("BasePurchaseBusinessImpl", "getGooglePreRegisterRewardIfNeed activity=" + activity + " serverCode=" + serverCode
                + " roleId=" + roleId + " roleName=" + roleName + " serverPurchaseAction=" + serverPurchaseAction);
        final Context appContext = activity.getApplicationContext();
        if (!isPreRegisterAvailable(appContext)) {
            LogHelper.d(TAG, "getGooglePreRegisterRewardIfNeed invalid pre register!!");

            return;
        }
        // Goes on only if the user has no unfinished purchase or came from pre-registration;
        // otherwise it just logs.
        if (UserInformation.getInstance().hasNoUnfinishedPurchase() || UserInformation.getInstance().isFromPreRegister()) {
            String googlePreproductId = getProductId(activity.getApplicationContext());
            LogHelper.i(TAG, "getGooglePreRegisterRewardIfNeed productId=" + googlePreproductId);
            if (purchaseChannel.hasPreRegisterReward(activity)) {
                LogHelper.i(TAG, "you had got the pre-register reward. id=" + googlePreproductId);

                return;
            }

            // Builds the reward order from the role and server arguments and the pre-registration
            // product id; the other fields are fixed values.
            final PurchaseInfo purchaseInfo = new PurchaseInfo(roleId, roleName, "1", serverCode, googlePreproductId, "", "", "1");
            OrderFactory.preparePurchaseInfo(purchaseInfo);
            // Sets the Google key directly because this path always targets GOOGLEPLAY and does
            // not call configurePlatform.
            PlatformInfo.setGoogleApiKey(SdkInformation.getInstance().getConfigDataMap().getStringData("GOOGLE_API_KEY"));

            // Passes the purchase data that handlePreRegister stored on UserInformation during
            // checkPurchaseHistory.
            PurchaseInstrumentation.getInstance().getPreRegisterReward(activity,
                    PlatformInfo.Platform.GOOGLEPLAY, purchaseInfo,
                    UserInformation.getInstance().getPrePurchaseData(),
                    serverPurchaseAction, this, new PurchaseCallback<Bundle>() {
                        @Override
                        public void onCancel() {
                            LogHelper.w(TAG, "getPreRegisterReward onCancel");
                        }

                        @Override
                        public void onSuccess(Bundle bundle) {
                            LogHelper.i(TAG, "getPreRegisterReward onSuccess");
                            clearPurchaseState(appContext);
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            String errorMsg = "[ code = " + code + " ] " + msg;
                            LogHelper.w(TAG, "getPreRegisterReward onFailure msg = " + errorMsg);
                            // Status 20051 is handled like success: the reward is recorded and the
                            // pre-purchase data is cleared. Any other failure is reported to
                            // RiverDataMonitor as a failed purchase and leaves that state as it
                            // was.
                            if (code == 20051) {
                                clearPurchaseState(appContext);
                            } else {
                                RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, PlatformInfo.Platform.GOOGLEPLAY, code, msg);
                            }
                        }

                        @Override
                        public void onError(int code, String message, Map<String, Object> retData) {
                            // Errors take the same path as failures, including the 20051 case.
                            onFailure(code, message);
                        }
                    });
        } else {
            LogHelper.d(TAG, "用户不是来自于预注册！");
        }
    }

    protected PurchaseInfo toPurchaseInfo(OrderInfo orderInfo) {
        return OrderFactory.toPurchaseInfo(orderInfo);
    }

    public abstract void showChooseRechargeModeDialog(Activity activity, PurchaseInfo purchaseInfo, final SDKCallback sdkCallback);

    /**
     * Forwards the host activity's results to PurchaseInstrumentation.
     */
    public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
        PurchaseInstrumentation.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onDestroy(Activity activity) {
        PurchaseInstrumentation.getInstance().destroy(activity);
    }

    /**
     * Uses requestUtils when it is set and OrderFactory otherwise. OrderIdCallback turns each
     * server order id into an order through this method.
     */
    @Override
    public OrderInfo createOrderInfo(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        if (requestUtils != null) {
            return requestUtils.createOrderInfo(orderId, purchaseInfo, productDetails);
        }
        return OrderFactory.createOrderInfo(orderId, purchaseInfo, productDetails);
    }

    /**
     * Adapts a ResultCallback for an order id into a PurchaseCallback for OrderInfo. On success it
     * builds the order from the stored purchase info and product details; errors and failures pass
     * through with their codes, and a null listener drops every result. As an inner class it needs
     * an enclosing BasePurchaseBusiness and uses that object's requestUtils.
     */
    public class OrderIdCallback implements ResultCallback<String> {

        private PurchaseInfo purchaseInfo;

        private PurchaseProductDetails productDetails;

        private PurchaseCallback<OrderInfo> listener;

        public OrderIdCallback(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, PurchaseCallback<OrderInfo> listener) {
            this.purchaseInfo = purchaseInfo;
            this.productDetails = productDetails;
            this.listener = listener;
        }

        @Override
        public void onSuccess(int statusCode, String orderId) {
            if (listener != null) {
                listener.onSuccess(createOrderInfo(orderId, purchaseInfo, productDetails));
            }
        }

        @Override
        public void onError(int statusCode, String errorMsg) {
            if (listener != null) {
                // No extra return data is attached on error.
                listener.onError(statusCode, errorMsg, null);
            }
        }

        @Override
        public void onFailure(int statusCode, String errorMsg) {
            if (listener != null) {
                listener.onFailure(statusCode, errorMsg);
            }
        }
    }

    /**
     * Wraps a store purchase in a DeliverInfo that carries its product id and the full purchase
     * data. Errors and failures pass through unchanged, and a null listener drops all results.
     */
    public class StorePurchaseCallback implements ResultCallback<StorePurchaseData> {

        private PurchaseCallback<DeliverInfo> listener;

        public StorePurchaseCallback(PurchaseCallback<DeliverInfo> listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(int statusCode, StorePurchaseData purchaseResult) {
            if (null != listener) {
                DeliverInfo deliverInfo = new DeliverInfo();
                deliverInfo.setProductId(purchaseResult.getProductId());
                deliverInfo.setPurchaseData(purchaseResult);
                listener.onSuccess(deliverInfo);
            }
        }

        @Override
        public void onError(int statusCode, String errorMsg) {
            if (null != listener) {
                listener.onError(statusCode, errorMsg, null);
            }
        }

        @Override
        public void onFailure(int statusCode, String errorMsg) {
            if (null != listener) {
                listener.onFailure(statusCode, errorMsg);
            }
        }
    }
}
