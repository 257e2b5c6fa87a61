/*
 * Wraps a Play Billing client behind callback-style methods for connecting, querying product
 * details and purchases, launching a purchase, and consuming or acknowledging purchases. Each
 * request becomes a BillingTask passed to executeServiceRequest, which runs it at once on a ready,
 * connected client, or otherwise builds the client if needed and starts a connection whose
 * listener runs the task after setup. Play results return through the *Finished methods, which
 * first call retryIfNeeded to resubmit the same task for retryable codes, capped per tag and code
 * by failureCounts. The fields context, currentTask, purchaseListener and skuDetails are shared by
 * all requests and reset by destroy.
 */
package app.billing.google;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseIntArray;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles all the interactions with Play Store (via Billing library), manages the connection to the
 * Play Store.
 * 【注意】
 * 1. 此代码中，所有“queryXXX"，除了type参数不一样(如"inapp", "subs")，别的没有区别，可共用
 */
public class BillingManager implements PurchasesUpdatedListener {
    // -101 内部服务器异常
    private static final int INTERNAL_ERROR_CODE = -101;

    /**
     * Synthetic result fed to onSkuDetailsFinished when a retrying SKU query finds no client; its
     * code is retryable and, having no RETRY_LIMITS entry, gets DEFAULT_RETRY_LIMIT, one retry.
     */
    private static final BillingResult INTERNAL_ERROR_RESULT = BillingResult.newBuilder()
            .setResponseCode(INTERNAL_ERROR_CODE)
            .setDebugMessage("An internal error occurred.")
            .build();

    /**
     * -1 连接被断开
     */
    private static final BillingResult DISCONNECTED_RESULT = BillingResult.newBuilder()
            .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
            .setDebugMessage("Service connection is disconnected.")
            .build();

    /**
     * Default log tag.
     */
    private static final String TAG = "BillingManagerV3";

    /**
     * Tags name the task kind and form half of the failureCounts key, so tasks sharing a tag share
     * a retry budget: both consume entry points use CONSUME_TASK and both acknowledge entry points
     * use ACKNOWLEDGE_TAG.
     */
    private static final String INIT_TASK_NAME = "INIT_TASK";
    private static final String SUBS_SUPPORT_TASK_NAME = "SUBS_SUPPORT_TAG";
    private static final String QUERY_PURCHASE_TASK_NAME = "QUERY_PURCHASE_TASK";
    private static final String QUERY_PRODUCT_TASK_NAME = "QUERY_PRODUCT_TASK";
    private static final String QUERY_PRODUCTLIST_TASK_NAME = "QUERY_PRODUCTLIST_TAG";
    private static final String LAUNCH_FLOW_TASK_NAME = "LAUNCH_FLOW_TASK";
    private static final String CONSUME_TASK_NAME = "CONSUME_TASK";
    private static final String ACKNOWLEDGE_TASK_NAME = "ACKNOWLEDGE_TAG";

    // error code and retry limit
    private static final int DEFAULT_RETRY_LIMIT = 1;
    /**
     * Number of retries one tag may make per response code; a code with no entry falls back to
     * DEFAULT_RETRY_LIMIT through the default argument of SparseIntArray.get. Only codes accepted
     * by isRetryableError are looked up.
     */
    private static final SparseIntArray RETRY_LIMITS = new SparseIntArray();

    static {
        RETRY_LIMITS.put(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, 2);
        RETRY_LIMITS.put(BillingClient.BillingResponseCode.SERVICE_TIMEOUT, DEFAULT_RETRY_LIMIT);
    }

    /**
     * Callback stored by the latest launchPurchaseFlow; onPurchasesUpdated and handlePurchase
     * report through it, and several task and batch failure paths report through it as well.
     */
    PurchaseCallback<Purchase> purchaseListener;

    /**
     * Product stored by the latest launchPurchaseFlow; handlePurchase accepts only purchases whose
     * SKU equals this one's.
     */
    private SkuDetails skuDetails;

    /**
     * listener 连接状态
     */
    private BillingConnectionListener connectionListener;

    /**
     * Public key set by init and read by verifySignature; while it is empty, every purchase fails
     * verification.
     */
    private String apiKey = "";

    /**
     * 联网状态
     */
    BillingClient billingClient;

    /**
     * Application context stored by most entry points and reused by retries, SKU query callbacks
     * and getResourceString.
     */
    Context context;

    /**
     * 当前执行的billingTask
     */
    private BillingTask currentTask = null;

    /**
     * Failure count per (task tag, response code) pair, used to cap retries; only destroy clears
     * it, so counts carry over between requests that share a tag.
     */
    private final Map<Pair<String, Integer>, Integer> failureCounts = new HashMap<>();

    /**
     * 查询订阅商品详情
     *
     * @param context  上下文
     * @param skuList  商品列表
     * @param listener 查询商品回调
     */
    public void querySubsSkuDetails(Context context, List<String> skuList,
                                    PurchaseCallback<List<SkuDetails>> listener) {
        querySkuDetails(context, skuList, BillingClient.SkuType.SUBS, listener);
    }

    /**
     * 联网后，回调函数
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> purchases) {
        LogHelper.d(TAG,
                "Purchase Updated. Response code: " + (billingResult == null ? "null" : billingResult.getResponseCode()));
        LogHelper.d(TAG,
                "Purchase Updated. Response msg: " + (billingResult == null ? "null" : billingResult.getDebugMessage()));
        LogHelper.d(TAG, "Purchase Updated. purchases list: " + StringUtils.toString((Object) purchases));

        // Without a purchase-flow callback there is nobody to notify, so updates arriving before
        // any launchPurchaseFlow are only logged.
        if (purchaseListener == null) {
            return;
        }

        if(billingResult == null){
            LogHelper.w(TAG,"Purchase Updated. billingResult is null!!!");
            purchaseListener.onFailure(10005, getResourceString("r1_gp_billing_exception"));
            return;
        }

        /*
         * 支付流程执行中遇到可重试的错误时，重试该流程
         */
        if (currentTask != null && LAUNCH_FLOW_TASK_NAME.equals(currentTask.getTag())
                && retryIfNeeded(currentTask, billingResult)) {
            // Returning means LaunchFlowTask was resubmitted, reopening the purchase screen, and a
            // later onPurchasesUpdated reports the outcome; if another request has replaced
            // currentTask meanwhile, no retry happens.
            return;
        }

        if (!isResultOk(billingResult)) {
            // Prefers Play's debug message and falls back to BillingError.describe, then prefixes
            // the code: a code 7 result with an empty message becomes "[7]:" followed by
            // BillingError.describe(7).
            String msg = StringUtils.isNotEmpty(billingResult.getDebugMessage()) ? billingResult.getDebugMessage() :
                    BillingError.describe(billingResult.getResponseCode());
            msg = "[" + billingResult.getResponseCode() + "]:" + msg;
            LogHelper.w(TAG, "Purchase Updated. billingResult is failed!!! msg=" + msg);
            purchaseListener.onFailure(10005, msg);
            return;
        }

        // 结果OK但购买列表为空，回调失败
        if (purchases == null || purchases.size() == 0) {
            LogHelper.w(TAG, "Purchase Updated. billingResult is failed!!! purchases list is empty!!!");
            purchaseListener.onFailure(10005, getResourceString("r1_gp_billing_exception"));
            return;
        }

        // 逐个校验并回调购买结果
        for (Purchase purchase : purchases) {
            // Each purchase is checked and reported separately, so a list of n purchases can call
            // purchaseListener n times with mixed outcomes.
            handlePurchase(purchase);
        }
    }

    /**
     * 判断服务器是否连接
     * @return
     */
    private boolean isConnected() {
        // True only after the current listener's setup finished OK and no disconnect followed;
        // false when no listener exists.
        return null != connectionListener && connectionListener.connected;
    }

    /**
     * Checks if subscriptions are supported for current client
     */
    @Deprecated
    private boolean areSubscriptionsSupported() {
        if (null == billingClient) {
            if (null == context) {
                return false;
            } else {
                billingClient = BillingClient.newBuilder(context)
                        .enablePendingPurchases()
                        .setListener(this)
                        .build();
            }
        }

        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            LogHelper.w(TAG, "areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * 查询订阅权限
     *
     * @param context
     * @param listener
     */
    public void querySubsPurchases(Context context, PurchaseCallback<List<Purchase>> listener) {
        queryPurchases(context, BillingClient.SkuType.SUBS, listener);
    }

    /**
     * 使当前连接监听失效并释放
     */
    private void disconnectConnectionListener() {
        // Invalidating before dropping the listener stops a setup callback still in flight from
        // running its task after a newer connection replaced it.
        if (null != connectionListener) {
            connectionListener.invalidate();
            connectionListener = null;
        }
    }

    /**
     * 查询商品详情
     *
     * @param context
     * @param skuList
     * @param listener
     */
    public void queryInappSkuDetails(final Context context, final List<String> skuList,
                                     final PurchaseCallback<List<SkuDetails>> listener) {
        querySkuDetails(context, skuList, BillingClient.SkuType.INAPP, listener);
    }

    /**
     * 查询支付权限
     *
     * @param context
     * @param listener
     */
    public void queryInappPurchases(Context context, PurchaseCallback<List<Purchase>> listener) {
        queryPurchases(context, BillingClient.SkuType.INAPP, listener);
    }


    /**
     * 查询商品支付情况
     * 1.api为空，则则创建新的BillingClient ， 连接service
     * 2.api不为空，则创建listener 查询支付情况
     *
     * @param context
     * @param skuType inapp | subs
     * @param listener
     */

    private void queryPurchases(Context context, final String skuType, final PurchaseCallback<List<Purchase>> listener) {
        LogHelper.i(TAG, context, skuType, listener);

        if (context != null) {
            // Retries and SKU query callbacks read this field rather than the argument, so it is
            // refreshed on every call that supplies a context.
            this.context = context.getApplicationContext();
        }

        // 建立服务器连接,查询权限
        executeServiceRequest(context, new QueryPurchasesTask(this, QUERY_PURCHASE_TASK_NAME, listener, skuType));
    }

    /**
     * 联网成功后，根据google服务端内容，回调支付信息
     *
     * @param context
     * @param runnable
     * @param result
     * @param listener
     */
    void onQueryPurchasesFinished(Context context, BillingTask runnable, Purchase.PurchasesResult result, PurchaseCallback<List<Purchase>> listener) {

        LogHelper.i(TAG, "onQueryPurchasesFinished result=" + StringUtils.toString(result));

        // A null result or missing BillingResult fails at once with 10004 and is never retried.
        if (null == result || null == result.getBillingResult()) {
            LogHelper.e(TAG, "onQueryPurchasesFinished result is null!");
            listener.onFailure(10004, getResourceString("r1_gp_query_exception"));
            return;
        }
        LogHelper.d(TAG, "Query Purchases Finished Response code:" + result.getBillingResult().getResponseCode());
        LogHelper.d(TAG, "Query Purchases Finished Response msg:" + result.getBillingResult().getDebugMessage());
        LogHelper.d(TAG, "Query Purchases Finished purchases:" + StringUtils.toString((Object) result.getPurchasesList()));

        // 重试机制
        if (retryIfNeeded(runnable, result.getBillingResult())) {
            return;
        }

        if (isResultOk(result.getBillingResult())) {
            LogHelper.d(TAG, "Query purchases was successful.");

            List<Purchase> purchaseList = result.getPurchasesList();
            LogHelper.d(TAG, "query purchases finished unConsume purchaseDataList:" + StringUtils.toString((Object) purchaseList));

            // Any OK result succeeds; a null or empty list is replaced by a new empty ArrayList,
            // so callers never receive null.
            if (null != purchaseList && purchaseList.size() > 0) {
                listener.onSuccess(purchaseList);
            } else {
                listener.onSuccess(new ArrayList<>());
            }

        } else {
            // Same code-prefixed message format as onPurchasesUpdated.
            String msg = StringUtils.isNotEmpty(result.getBillingResult().getDebugMessage()) ? result.getBillingResult().getDebugMessage() :
                    BillingError.describe(result.getBillingResult().getResponseCode());
            msg = "[" + result.getBillingResult().getResponseCode() + "]:" + msg;
            LogHelper.w(TAG, "onQueryPurchasesFinished failed!!!msg=" + msg);
            listener.onFailure(10004, msg);
        }
    }

    /**
     * 初始化链接器。
     * 1.建立BillingClient
     * 2.建立listener，操作startConnection
     * 参数 3为请求结果。成功返回int 1
     */
    public void init(Context context, String googleApiKey, final PurchaseCallback<Integer> listener) {
        // 如果可连接，直接返回成功
        if (null != billingClient && isConnected() && billingClient.isReady()) {
            // The ready path returns 1 without reading googleApiKey, so the key from the earlier
            // init stays in use.
            LogHelper.d(TAG, "Already setup.");
            listener.onSuccess(1);
            return;
        }

        // 初始化google支付SDK必备参数
        LogHelper.d(TAG, "Creating Billing client.");
        if (null == context) {
            LogHelper.e(TAG, "init failed!!! context is null");
            // getResourceString(null) returns the generic "Error during purchase" text.
            listener.onFailure(10003, getResourceString(null));
            return;
        }

        this.context = context.getApplicationContext();
        apiKey = googleApiKey;
        // A fresh client is built with pending purchases enabled and this manager as its
        // PurchasesUpdatedListener, so launch flow results reach onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this.context)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        LogHelper.d(TAG, "Starting setup.");
        // StartConnectionTask receives the setup BillingResult through params and turns it into
        // the init callback.
        startServiceConnection(new StartConnectionTask(this, INIT_TASK_NAME, listener));
    }

    /**
     * 1.把runable赋值给当前BillingTask
     * 2.生成新的连接监听并发起连接
     *
     * @param runnable
     */
    private void startServiceConnection(final BillingTask runnable) {
        // Recorded before connecting so onPurchasesUpdated can tell whether the launch flow is the
        // active task.
        currentTask = runnable;
        //  判定初始化是否完成
        if (billingClient == null) {
            LogHelper.d(TAG, "startServiceConnection failed because the billClient is null!!!. the next task is " + runnable.getTag());
            // 把runnable转给CurrentTask. 进入下一阶段
            if (currentTask != null) {
                // With no client the task runs immediately and handles the absence itself;
                // StartConnectionTask, for instance, fails because params was never set.
                currentTask.run();
            }
            return;
        }

        // Only one connection listener is live at a time; the previous one is invalidated so its
        // pending setup callback runs nothing.
        disconnectConnectionListener();
        connectionListener = new BillingConnectionListener(runnable);
        billingClient.startConnection(connectionListener);
    }


    /**
     * 消耗商品(一次一个)
     *
     * @param context 上下文
     */
    public void consumePurchases(Context context, List<Purchase> purchaseList, final PurchaseCallback<Map<String, Object>> listener) {
        LogHelper.i(TAG, context, purchaseList, listener);
        if (context != null) {
            this.context = context.getApplicationContext();
        }

        // One map, list and result holder are created per call and shared by all of its tasks.
        HashMap<Purchase, BillingError> failMap = new HashMap<>();
        ArrayList<Purchase> succList = new ArrayList<>();
        HashMap<String, Object> consumeResult = new HashMap<>();
        // purchaseList must be non-null; an empty list starts no task and never calls listener.
        // lastone is true only for index size-1, so for three purchases only the third task's
        // callback reports the collected results.
        for (int i = 0; i < purchaseList.size(); i++) {
            consumeBatchPurchase(context, purchaseList.get(i), failMap, succList, consumeResult, i == (purchaseList.size() - 1), listener);
        }
    }

    /**
     * 一次性消耗批处理的支付
     *  1.执行服务
     *  2 第一个参数是this
     *
     * @param context
     * @param purchase
     * @param failMap
     * @param succList
     * @param consumeResult
     * @param lastone
     * @param listener
     */
    private void consumeBatchPurchase(final Context context, final Purchase purchase,
                                      final Map<Purchase, BillingError> failMap, final List<Purchase> succList, final Map<String, Object> consumeResult,
                                      final boolean lastone, final PurchaseCallback<Map<String, Object>> listener) {

        LogHelper.d(TAG, "Start consume purchase flow.............");

        LogHelper.d(TAG, "Consume purchase flow. purchase:" + StringUtils.toString(purchase));
        if (null == purchase) {
            LogHelper.d(TAG, "Consume purchase flow. purchase is null!!!!");
            // A null purchase is reported through purchaseListener by onConsumeBatchFinished and
            // is added to neither collection.
            onConsumeBatchFinished(null, null, null, failMap, succList, consumeResult, lastone, listener);
            return;
        }

        // Each task of the batch passes through executeServiceRequest, each one replacing
        // currentTask.
        executeServiceRequest(context, new ConsumeBatchTask(this, CONSUME_TASK_NAME, purchase, failMap, succList, consumeResult, lastone, listener));
    }

    /**
     * 检查支付结果
     * 1. 支付结果和查询商品是否一样的
     * 2. 校验signature
     *
     * @param purchase
     */
    private void handlePurchase(Purchase purchase) {
        // The purchase SKU is compared with the SKU stored by launchPurchaseFlow, so skuDetails
        // must have been set there first.
        String productId = purchase.getSku();
        // 1.检查查询结果 和 支付结果
        if (!productId.equals(skuDetails.getSku())) {
            LogHelper.w(TAG, "handlePurchase purchase reult purcaseSku not equals query sku!!!");
            purchaseListener.onFailure(10005, BillingErrors.DEFAULT_ERROR.getMessage());
            return;
        }

        // 2.校验signature
        if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
            String msg = "Got a purchase: " + purchase.toString() + "; but signature is bad; please rechecked your RSA_KEY!!!";
            LogHelper.w(TAG, msg);
            purchaseListener.onFailure(10005, msg);
            return;
        }

        LogHelper.i(TAG, "Purchase Updated. onSuccess!!!");
        // Only a purchase that passes both the SKU and signature checks reaches onSuccess.
        purchaseListener.onSuccess(purchase);

    }

    /**
     * consume 支付成功后的支付码
     *
     * @param result
     * @param runnable
     * @param purchase
     * @param consumeResult
     * @param lastone
     * @param listener
     */
    final void onConsumeBatchFinished(BillingResult result, final BillingTask runnable, Purchase purchase,
                                      final Map<Purchase, BillingError> failMap, final List<Purchase> succList, final Map<String, Object> consumeResult,
                                      boolean lastone, final PurchaseCallback<Map<String, Object>> listener) {
        LogHelper.i(TAG, result, purchase, failMap, succList, consumeResult, lastone, listener);
        // A null purchase or result reports code 10006 through purchaseListener, not listener, and
        // returns before the lastone check.
        if (null == purchase || null == result) {
            LogHelper.e(TAG, "Consume purchase failed!!!! the BillingResult or Purchase is null!!!");
            purchaseListener.onFailure(10006, getResourceString("r1_gp_consume_exception"));
            return;
        }

        //消费异常重试机制
        if (retryIfNeeded(runnable, result)) {
            return;
        }

        //分别将消费成功或者失败的订单放入不同的集合中
        if (isResultOk(result)) {
            // OK adds the purchase to succList; any other code that was not retried is mapped to a
            // BillingError keyed by the purchase.
            succList.add(purchase);
        } else {
            failMap.put(purchase, BillingError.from(result.getResponseCode()));
        }

        // Completion is signalled by the last purchase's callback, not by counting results; the
        // same map and list objects are placed into consumeResult.
        if (lastone) {
            consumeResult.put("consume_fail_map", failMap);
            consumeResult.put("consume_succ_list", succList);
            listener.onSuccess(consumeResult);
        }
    }

    /**
     * 查询商品信息
     *
     * @param context
     * @param skuList
     * @param itemType inapp | subs
     * @param listener
     */
    private void querySkuDetails(Context context, final List<String> skuList,
                                 final String itemType, final PurchaseCallback<List<SkuDetails>> listener) {
        LogHelper.i(TAG, context, skuList, itemType, listener);

        if (context != null) {
            this.context = context.getApplicationContext();
        }

        //原生api建立联网查询
        executeServiceRequest(context, new InappSkuQueryTask(this, QUERY_PRODUCT_TASK_NAME, skuList, itemType, listener));
    }

    /**
     * 请求商品信息
     *
     * @param task
     * @param retry
     * @param skuList
     * @param itemType
     * @param listener
     */
    void executeSkuDetailsQuery(final BillingTask task, final boolean retry,
                                final List<String> skuList, final String itemType, final PurchaseCallback<List<SkuDetails>> listener) {
        // retry selects how a missing client is handled: true routes INTERNAL_ERROR_RESULT through
        // onSkuDetailsFinished so retryIfNeeded can rebuild the client, false fails at once with
        // 10004.
        if (null == billingClient) {
            LogHelper.e(TAG, "queryInventory billingClient is null!");
            if (retry) {
                // Code -101 has no RETRY_LIMITS entry, so one retry is allowed: the first pass
                // records a count of 1 and resubmits; if the client is still null, 1 < 1 fails and
                // the caller gets "[-101]:An internal error occurred.".
                onSkuDetailsFinished(context, task, skuList, itemType, INTERNAL_ERROR_RESULT, null, listener);
            } else {
                listener.onFailure(10004, getResourceString("r1_gp_query_exception"));
            }

            return;
        }

        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList).setType(itemType);
        // The response arrives asynchronously and goes to onSkuDetailsFinished with the same task,
        // so a retry reuses it.
        billingClient.querySkuDetailsAsync(builder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        onSkuDetailsFinished(context, task, skuList, itemType, billingResult, skuDetailsList, listener);
                    }
                }
        );
    }


    /**
     * 消耗商品  一次一个
     *
     * @param context
     */
    public void consumePurchase(Context context, final Purchase purchase, final PurchaseCallback<Purchase> listener) {
        LogHelper.d(TAG, "Start consume purchase flow.............");

        LogHelper.d(TAG, "Consume purchase flow. purchase:" + StringUtils.toString(purchase));
        // A null purchase is passed to onConsumeSingleFinished, which fails the listener with
        // BillingErrors.DEFAULT_ERROR before any client work.
        if (null == purchase) {
            LogHelper.d(TAG, "Consume purchase flow. purchase is null!!!!");
            onConsumeSingleFinished(null, null, null, listener);
            return;
        }

        if (context != null) {
            this.context = context.getApplicationContext();
        }

        executeServiceRequest(context, new ConsumeSingleTask(this, CONSUME_TASK_NAME, purchase, listener));
    }

    /**
     * 查询商品信息 回调
     *
     * @param context
     * @param runnable
     * @param skuList
     * @param itemType
     * @param result
     * @param skuDetailsList
     * @param listener
     */
    private void onSkuDetailsFinished(Context context, BillingTask runnable, List<String> skuList,
                                      String itemType, BillingResult result,
                                      List<SkuDetails> skuDetailsList, final PurchaseCallback<List<SkuDetails>> listener) {
        LogHelper.d(TAG, "Query SkuDetails finished. Response code: " + (result == null ? "null" : result.getResponseCode()));
        LogHelper.d(TAG, "Query SkuDetails finished. Response msg: " + (result == null ? "null" : result.getDebugMessage()));
        LogHelper.d(TAG, "Query SkuDetails finished. skuDetailsList: " + (skuDetailsList == null ? "null" : skuDetailsList.toString()));

        // With no listener the result is only logged and no retry is attempted.
        if (null == listener) {
            return;
        }

        if (null == result) {
            LogHelper.e(TAG, "onSkuDetailsResponse result is null!");
            listener.onFailure(10004, getResourceString("r1_gp_query_exception"));
            return;
        }

        // 可重试的错误先重试
        if (retryIfNeeded(runnable, result)) {
            return;
        }


        // This check follows the retry step, so a retryable code arrives here only after its retry
        // limit is used up.
        if (!isResultOk(result)) {
            //处理google返回的错误信息
            String msg = StringUtils.isNotEmpty(result.getDebugMessage()) ? result.getDebugMessage() :
                    BillingError.describe(result.getResponseCode());
            msg = "[" + result.getResponseCode() + "]:" + msg;
            LogHelper.e(TAG, "querySkuDetails failed!!!msg=" + msg);
            listener.onFailure(10004, msg);
            return;
        }

        // 如果查询到的商品列表为空。证明itemId不存在。直接返回错误
        if (null == skuDetailsList || skuDetailsList.size() == 0) {
            // An OK response with no details means none of the requested ids exist for itemType;
            // this is reported as a failure, not as an empty success.
            String msg = getResourceString("r1_gp_product_id_not_exists");
            LogHelper.e(TAG, "querySkuDetails success!! but not found the productIds！！！");
            LogHelper.e(TAG, "querySkuDetails itemType=" + itemType);
            LogHelper.e(TAG, "querySkuDetails skuList=" + StringUtils.toString((Object) skuList));
            listener.onFailure(10004, msg);
            return;
        }

        listener.onSuccess(skuDetailsList);
    }

    /**
     * consume 支付成功后的支付码
     *
     * @param result
     * @param runnable
     * @param purchase
     * @param listener
     */
    final void onConsumeSingleFinished(BillingResult result, final BillingTask runnable, Purchase purchase,
                                       final PurchaseCallback<Purchase> listener) {
        LogHelper.i(TAG, result, purchase, listener);
        // Unlike the batch variant, a null purchase or result fails this call's own listener with
        // DEFAULT_ERROR.
        if (null == purchase || null == result) {
            LogHelper.e(TAG, "Consume purchase failed!!!! the BillingResult or Purchase is null!!!");
            BillingError error = BillingErrors.DEFAULT_ERROR;
            listener.onFailure(error.getCode(), error.getMessage());
            return;
        }

        //消费异常重试机制
        if (retryIfNeeded(runnable, result)) {
            return;
        }

        // A non-OK code that was not retried is converted to a BillingError, whose code and
        // message go to the listener.
        if (isResultOk(result)) {
            listener.onSuccess(purchase);
        } else {
            BillingError error = BillingError.from(result.getResponseCode());
            listener.onFailure(error.getCode(), error.getMessage());
        }
    }

    public boolean isResultOk(BillingResult result) {
        // A null result counts as not OK.
        return result != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Initiate the UI flow for an in-app purchase. Call this method to initiate an in-app purchase,
     * which will involve bringing up the Google Play screen. The calling activity will be paused while
     * the user interacts with Google Play , and the response will be delivered via the listener.
     *
     * @param activity   the activity to use as a context for the purchase flow
     * @param skuDetails product details
     * @param orderId    order id
     * @param accountId  account id
     */
    public void launchPurchaseFlow(Activity activity, SkuDetails skuDetails, String orderId, String accountId,
                                   final PurchaseCallback<Purchase> listener) {
        launchPurchaseFlow(activity, skuDetails, null, orderId, accountId, listener);
    }

    /**
     * Initiate the UI flow for an in-app purchase. Call this method to initiate an in-app purchase,
     * which will involve bringing up the Google Play screen. The calling activity will be paused while
     * the user interacts with Google Play , and the response will be delivered via the listener.
     *
     * @param activity   the activity to use as a context for the purchase flow
     * @param skuDetails product details
     * @param oldSku     old product id
     * @param orderId    order id
     * @param accountId  account id
     */
    public void launchPurchaseFlow(final Activity activity, final SkuDetails skuDetails, final String oldSku,
                                   final String orderId, final String accountId, final PurchaseCallback<Purchase> listener) {
        LogHelper.d(TAG, "Start launching in-app purchase flow.............");
        LogHelper.d(TAG, "Launching in-app purchase flow. activity:" + activity);
        LogHelper.d(TAG, "Launching in-app purchase flow. SkuDetails:" + StringUtils.toString(skuDetails));
        LogHelper.d(TAG, "Launching in-app purchase flow. oldSku:" + StringUtils.toString((Object) oldSku));
        LogHelper.d(TAG, "Launching in-app purchase flow. orderId:" + StringUtils.toString((Object) orderId));
        LogHelper.d(TAG, "Launching in-app purchase flow. accountId:" + StringUtils.toString((Object) accountId));
        LogHelper.d(TAG, "Launching in-app purchase flow. listener:" + listener);

        // activity must be non-null; the callback and product stored here replace those of any
        // earlier purchase flow.
        this.context = activity.getApplicationContext();
        this.purchaseListener = listener;
        this.skuDetails = skuDetails;

        // The task only opens the purchase screen; the outcome arrives later in
        // onPurchasesUpdated, which reports through the listener stored above.
        LaunchFlowTask launchTask = new LaunchFlowTask(BillingManager.this,
                LAUNCH_FLOW_TASK_NAME,
                oldSku,
                skuDetails,
                accountId,
                orderId,
                activity);
        executeServiceRequest(this.context, launchTask);
    }


    /**
     * 确认商品  一次一个
     *
     * @param context
     */
    public void acknowledgePurchase(Context context, final Purchase purchase, final PurchaseCallback<Purchase> listener) {
        LogHelper.d(TAG, "Start acknowledge purchase flow.............");

        LogHelper.d(TAG, "acknowledge purchase flow. purchase:" + StringUtils.toString(purchase));
        if (null == purchase) {
            LogHelper.d(TAG, "acknowledge purchase flow. purchase is null!!!!");
            // A null purchase fails the listener with DEFAULT_ERROR before any client work.
            onAcknowledgeSingleFinished((BillingResult)null, (BillingTask) null, (Purchase) null, listener);
            return;
        }

        if (context != null) {
            this.context = context.getApplicationContext();
        }

        executeServiceRequest(context, new AcknowledgeSingleTask(this, ACKNOWLEDGE_TASK_NAME, purchase, listener));
    }

    /**
     * acknowledge 支付成功后的支付码
     *
     * @param result
     * @param runnable
     * @param purchase
     * @param listener
     */
    void onAcknowledgeSingleFinished(BillingResult result, final BillingTask runnable, Purchase purchase,
                                     final PurchaseCallback<Purchase> listener){
        LogHelper.i(TAG, result, purchase, listener);
        if (null == purchase || null == result) {
            LogHelper.e(TAG, "acknowledge purchase failed!!!! the BillingResult or Purchase is null!!!");
            BillingError error = BillingErrors.DEFAULT_ERROR;
            listener.onFailure(error.getCode(), error.getMessage());
            return;
        }

        //消费异常重试机制
        if (retryIfNeeded(runnable, result)) {
            return;
        }

        if (isResultOk(result)) {
            listener.onSuccess(purchase);
        } else {
            BillingError error = BillingError.from(result.getResponseCode());
            listener.onFailure(error.getCode(), error.getMessage());
        }
    }

    /**
     * acknowledge消耗商品(一次一个)
     */
    public void acknowledgePurchases(Context context, List<Purchase> purchaseList, final PurchaseCallback<Map<String, Object>> listener) {
        LogHelper.i(TAG, context, purchaseList, listener);
        if (context != null) {
            this.context = context.getApplicationContext();
        }

        HashMap<Purchase, BillingError> failMap = new HashMap<>();
        ArrayList<Purchase> succList = new ArrayList<>();
        HashMap<String, Object> consumeResult = new HashMap<>();
        // Same batching as consumePurchases: shared collections, lastone on the final index, and
        // an empty list never calls back.
        for (int i = 0; i < purchaseList.size(); i++) {
            acknowledgeBatchPurchase(context, purchaseList.get(i), failMap, succList, consumeResult, i == (purchaseList.size() - 1), listener);
        }
    }

    /**
     * acknowledge一次性消耗批处理的支付
     *
     * @param context
     * @param purchase
     * @param failMap
     * @param succList
     * @param ackResult
     * @param lastone
     * @param listener
     */
    private void acknowledgeBatchPurchase(final Context context, final Purchase purchase,
                                      final Map<Purchase, BillingError> failMap, final List<Purchase> succList, final Map<String, Object> ackResult,
                                      final boolean lastone, final PurchaseCallback<Map<String, Object>> listener) {

        LogHelper.d(TAG, "Start acknowledge purchase flow.............");

        LogHelper.d(TAG, "Acknowledge purchase flow. purchase:" + StringUtils.toString(purchase));
        if (null == purchase) {
            LogHelper.d(TAG, "Acknowledge purchase flow. purchase is null!!!!");
            onAcknowledgeBatchFinished(null, null, null, failMap, succList, ackResult, lastone, listener);
            return;
        }

        executeServiceRequest(context, new AcknowledgeBatchTask(this, ACKNOWLEDGE_TASK_NAME, purchase, failMap, succList, ackResult, lastone, listener));
    }

    /**
     * acknowledge 支付成功后的支付码
     *
     * @param result
     * @param runnable
     * @param purchase
     * @param ackResult
     * @param lastone
     * @param listener
     */
    final void onAcknowledgeBatchFinished(BillingResult result, final BillingTask runnable, Purchase purchase,
                                      final Map<Purchase, BillingError> failMap, final List<Purchase> succList, final Map<String, Object> ackResult,
                                      boolean lastone, final PurchaseCallback<Map<String, Object>> listener) {
        LogHelper.i(TAG, result, purchase, failMap, succList, ackResult, lastone, listener);
        // A null purchase or result reports code 10008 through purchaseListener and bypasses this
        // batch's listener.
        if (null == purchase || null == result) {
            LogHelper.e(TAG, "Acknowledge purchase failed!!!! the BillingResult or Purchase is null!!!");
            purchaseListener.onFailure(10008, getResourceString("r1_gp_acknowledge_exception"));
            return;
        }

        //消费异常重试机制
        if (retryIfNeeded(runnable, result)) {
            return;
        }

        //分别将消费成功或者失败的订单放入不同的集合中
        if (isResultOk(result)) {
            succList.add(purchase);
        } else {
            failMap.put(purchase, BillingError.from(result.getResponseCode()));
        }

        // Results are stored under the same keys as the consume batch, so callers read both
        // batches alike.
        if (lastone) {
            ackResult.put("consume_fail_map", failMap);
            ackResult.put("consume_succ_list", succList);
            listener.onSuccess(ackResult);
        }
    }


    /**
     * 查询订阅权限
     *
     * @param context
     * @param listener
     */
    public void isSubscriptionsSupported(Context context, final PurchaseCallback<Integer> listener) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }

        // The task checks the subscriptions feature after connecting and retries retryable codes
        // itself.
        executeServiceRequest(context, new IsSubscriptionsSupportedTask(this, SUBS_SUPPORT_TASK_NAME, listener));
    }

    public void querySkuDetailsByType(final Context context, final String itmeType,
                                      final List<String> skuList, final PurchaseCallback<List<SkuDetails>> listener) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }

        // SubsSkuQueryTask passes retry=true, so here a missing client gets one retry through
        // INTERNAL_ERROR_RESULT, unlike the in-app and subscription detail queries.
        executeServiceRequest(context, new SubsSkuQueryTask(this, QUERY_PRODUCTLIST_TASK_NAME, skuList, itmeType, listener));
    }

    /**
     * 连接状态变化。直接直接执行以后队列中的task
     *
     * @param context
     * @param runnable
     */
    private void executeServiceRequest(Context context, BillingTask runnable) {
        LogHelper.i(TAG,"executeServiceRequest context = " + context
                + " isServiceConnected = " + isConnected()
                + " billingClient.isReady = " + (billingClient == null ? "false" : String.valueOf(billingClient.isReady())));
        LogHelper.i(TAG,"executeServiceRequest runnable = " + (runnable == null ? "NULL" : runnable.getTag()));

        // Set before running so onPurchasesUpdated and the retry path see the task now in
        // progress; any later request overwrites it.
        currentTask = runnable;

        // All three checks are needed: a ready client whose connection listener is missing or
        // reported failure still goes through reconnection.
        if (null != billingClient && billingClient.isReady() && isConnected()) { // billingClient is Connected or not?
            runnable.run();// Service is connected
        } else { // billingClient is disConnected or not.
            // Service is not connected.Try to reconnect
            if ((null == billingClient) && (context != null)) {
                billingClient = BillingClient.newBuilder(context)
                        .enablePendingPurchases()
                        .setListener(this)
                        .build();
            }
            // The task then runs from BillingConnectionListener once setup finishes, whether setup
            // succeeded or failed.
            startServiceConnection(runnable);
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     * <p>Note: It's strongly recommended to perform such check on your backend since hackers can
     * replace this method with "constant true" if they decompile/rebuild your app.
     * </p>
     */
    private boolean verifySignature(String signedData, String signature) {
        // Without a public key, handlePurchase reports every purchase as having a bad signature.
        if (StringUtils.isEmpty(apiKey)) {
            LogHelper.e(TAG, "Cannot validate a purchase: the public key is not set.");
            return false;
        }

        try {
            // An IOException from SignatureVerifier is treated as a failed verification.
            return SignatureVerifier.verify(apiKey, signedData, signature);
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * 连接结束，释放资源
     */
    public void destroy() {
        LogHelper.d(TAG, "Destroying the manager.");
        // Clearing failureCounts restores the full retry budget for every tag.
        failureCounts.clear();
        currentTask = null;
        // Invalidating the listener before endConnection means a setup callback still pending runs
        // no task.
        disconnectConnectionListener();
        apiKey = "";
        skuDetails = null;
        purchaseListener = null;
        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingClient = null;
        context = null;
    }

    /**
     * @param dspKey resource name
     * @return dsp readable message
     */
    String getResourceString(String dspKey) {
        String defaultTip = "Error during purchase";
        // A missing key or context yields the English default; any exception from ResourceUtils
        // falls back to the same text.
        if (TextUtils.isEmpty(dspKey) || null == context) {
            return defaultTip;
        }

        try {
            return ResourceUtils.getString(context, dspKey);
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
            e.printStackTrace();
            return defaultTip;
        }
    }


    /**
     * 判断是否需要重试，允许重试的错误码为:
     * <li>BillingResponseCode.SERVICE_TIMEOUT
     * <li>BillingResponseCode.SERVICE_DISCONNECTED
     * <li>INTERNAL_ERROR_CODE
     *
     * @param result
     * @return
     */
    private boolean isRetryableError(BillingResult result) {
        if (result != null) {
            int code = result.getResponseCode();
            // -101 is this class's own internal code; the other two are Play Billing response
            // codes.
            return code == INTERNAL_ERROR_CODE || code == BillingClient.BillingResponseCode.SERVICE_TIMEOUT || code == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
        }
        return false;
    }

    /**
     * 记录失败次数，在多线程情况下，存在累加不准确的问题
     *
     * @param tag
     * @param responseCode
     */
    private void recordFailure(String tag, int responseCode) {
        // android.util.Pair compares both members in equals and hashCode, so a new Pair with the
        // same tag and code finds the existing entry.
        Pair<String, Integer> key = new Pair<>(tag, responseCode);
        if (!failureCounts.containsKey(key)) {
            failureCounts.put(key, 1);
        } else {
            int curCount = failureCounts.get(key);
            failureCounts.put(key, curCount + 1);
        }
    }

    /**
     * 判断是否需要重试，当前可重试的错误和次数为：
     * <li>BillingResponseCode.SERVICE_DISCONNECTED, 2
     * <li>BillingResponseCode.SERVICE_TIMEOUT, 1
     * <li>--- INTERNAL_ERROR_CODE, 1
     *
     * @param result
     * @return
     */
    private boolean shouldRetry(BillingResult result, String tag) {
        if (result == null)
            return false;

        Pair<String, Integer> key = new Pair<>(tag, result.getResponseCode());
        boolean retryEnabled = false;
        if (isRetryableError(result)) {
            // For SERVICE_DISCONNECTED the limit is 2, so counts 0 (no entry) and 1 retry while a
            // count of 2 stops; SERVICE_TIMEOUT and -101 allow one retry each.
            if (!failureCounts.containsKey(key) || failureCounts.get(key) < RETRY_LIMITS.get(result.getResponseCode(), DEFAULT_RETRY_LIMIT)) {
                retryEnabled = true;
            }
        }
        return retryEnabled;
    }

    /**
     * 执行重试
     *
     * @param currRunnable
     * @param result
     * @return true to retry.
     */
    boolean retryIfNeeded(BillingTask currRunnable, BillingResult result) {
        // A failure is counted only when a retry is granted, so each stored count equals the
        // retries already made for that tag and code.
        if (currRunnable != null && shouldRetry(result, currRunnable.getTag())) {
            recordFailure(currRunnable.getTag(), result.getResponseCode());

            LogHelper.w(TAG, "[" + currRunnable.getTag() + "]"
                    + " meet " + result.getDebugMessage() + " error!"
                    + " , retry " + 1 + " time.");

            // The same task object is resubmitted, keeping its tag, params and collections; the
            // stored context lets a missing client be rebuilt.
            executeServiceRequest(context, currRunnable);

            return true;
        }
        return false;
    }


    /**
     * Base of the deferred operations: the tag keys retry counts and identifies the launch flow,
     * params carries the setup result, and run performs the call. Subclasses are inner-class
     * instances created with billingManager.super(tag).
     */
    abstract class BillingTask {
        private String tag;
        /**
         * Set by BillingConnectionListener to the setup BillingResult just before run; among the
         * tasks, only StartConnectionTask reads it.
         */
        public Object params;

        public BillingTask(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return this.tag;
        }

        public void setParams(Object params) {
            this.params = params;
        }

        public abstract void run();
    }

    /**
     * listener
     */
    private class BillingConnectionListener implements BillingClientStateListener {
        private static final String TAG = "BillingServiceConn";

        /**
         * Starts false, becomes true only on an OK setup result and returns to false on
         * disconnect; isConnected reads it.
         */
        private volatile boolean connected;
        /**
         * Cleared by invalidate when a newer listener replaces this one; an invalid listener
         * discards its task.
         */
        private volatile boolean valid = true;
        /**
         * Pending task, run at most once: it is cleared before running and dropped if the listener
         * is invalid.
         */
        private BillingTask task;

        public BillingConnectionListener(BillingTask task) {
            this.task = task;
        }

        @Override
        public void onBillingServiceDisconnected() {
            LogHelper.w(TAG, this + " onBillingServiceDisconnected");
            // Only the flag changes; no reconnection starts here, so the next
            // executeServiceRequest sees isConnected false and reconnects.
            connected = false;
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResponse) {
            LogHelper.d(TAG, this + " Setup finished. Response code: " + (billingResponse == null ? "null" : billingResponse.getResponseCode()));
            LogHelper.d(TAG, this + " Setup finished. Response debugMsg: " + (billingResponse != null ? billingResponse.getDebugMessage() : "null"));

            if (!valid) {
                task = null;
                LogHelper.w(TAG, this + " curr connection is invalid!!!");
                return;
            }


            if (isResultOk(billingResponse)) {
                LogHelper.d(TAG, this + " Setup successful. Continue the next step.");
                connected = true;
            } else {
                LogHelper.d(TAG, this + " Setup Failed.");
                connected = false;
            }

            // The task runs whether setup succeeded or failed; it receives the result through
            // setParams and must handle a failed connection itself.
            if (valid && task != null) {
                LogHelper.d(TAG, this + " notifySetupResult. the next task is " + task.getTag());

                BillingTask temp = task;
                temp.setParams(billingResponse);
                task = null;  // avoid call runnable repeatedly
                temp.run();
            }
        }

        void invalidate() {
            LogHelper.w(TAG, this + " markInvalid");
            valid = false;
        }
    }
}
