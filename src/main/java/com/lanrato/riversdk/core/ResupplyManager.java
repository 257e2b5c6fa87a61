/*
 * Tracks store purchases that still need server-side delivery and retries that delivery through a
 * queue of DeliverTask objects. Two in-memory maps mirror a ResupplyStorage through
 * ResupplyDbHelper: purchase data keyed by store order id, and order info keyed by SDK transaction
 * id (the developer payload). Most public methods wrap a matching *Sync helper in a Runnable
 * submitted to ExecutorUtils, so cache and storage writes happen off the caller's thread. init
 * must run first; recoverPurchases then turns each pending purchase into a task, dispatchTask
 * takes tasks from the head, and reDeliver runs each one, records the result and calls
 * dispatchTask again, so one dispatch drains the queue. A manual resupply puts a task with a UI
 * callback at the head of the queue, and that callback reports back on the main thread.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.PurchaseServerAction;
import com.lanrato.riversdk.core.purchase.OrderFactory;
import com.lanrato.riversdk.core.purchase.PurchaseBusinessFactory;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.ContactServiceAction;
import com.lanrato.riversdk.core.DialogListener;
import com.lanrato.riversdk.core.ResupplyResultCallback;
import com.lanrato.riversdk.core.ResupplyDbHelper;
import com.lanrato.riversdk.core.ResupplyInfo;
import com.lanrato.riversdk.core.ServerResult;
import com.lanrato.riversdk.core.ResupplyStorage;
import com.lanrato.riversdk.core.DeliverTask;
import com.lanrato.riversdk.core.DeliverTaskWithCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONObject;

/**
 * 补单管理器
 * 提供订单查询和补单功能
 */
public class ResupplyManager {
    /**
     * Set once by getInstance; volatile so the double-checked read sees a fully constructed
     * instance.
     */
    private static volatile ResupplyManager instance;

    /**
     * Guards only evictFailedOrders; other cache writes rely on the concurrent maps alone.
     */
    private final Object lock = new Object();

    private static final String TAG = "ResupplyPlugin";

    /**
     * reDeliver requeues a retryable failed task only while its getResupplyTime() is below this,
     * so values 0 and 1 requeue and 2 or more stop retrying.
     */
    private static final int MAX_RETRY_COUNT = 2;
    /**
     * Passed to storage.getOrderInfos during init, bounding how many order records are preloaded
     * into orderInfoCache.
     */
    private static final int ORDER_LOAD_LIMIT = 15;
    /**
     * Used twice: as the stored-record threshold in trimStorage, and as the in-memory order cache
     * size that triggers evictFailedOrders.
     */
    private static final int MAX_ORDER_CACHE_SIZE = 20;
    /**
     * Upper bound on how many status -1 orders one evictFailedOrders pass removes.
     */
    private static final int CLEAR_BATCH_SIZE = 10;

    /**
     * A deque so manual resupply tasks can jump to the head (offerFirst) while recovered and
     * retried tasks go to the tail; dispatchTask always takes from the head.
     */
    private final Deque<DeliverTask> taskQueue = new LinkedBlockingDeque<>();
    /**
     * Holds a task only for the duration of its execute call, so dispatchTask can detect a task
     * that is already mid-delivery.
     */
    private final Queue<DeliverTask> runningTasks = new ConcurrentLinkedQueue<>();

    /**
     * Keyed by transaction id, which purchase data carries as its developer payload.
     */
    private final Map<String, OrderInfo> orderInfoCache = new ConcurrentHashMap<>(32);
    /**
     * Keyed by store order id; a key present here is what addTask and addTaskBatch treat as an
     * already known purchase.
     */
    private final Map<String, StorePurchaseData> purchaseDataCache = new ConcurrentHashMap<>();

    /**
     * Created in init and passed to every ResupplyDbHelper call; until init runs it is null.
     */
    private ResupplyStorage storage;

    /**
     * 添加任务
     */
    public void addTask(final StorePurchaseData storePurchaseData) {
        // A null purchase returns before anything is scheduled; the rest runs on the executor
        // thread.
        LogHelper.d(TAG, "addTask storePurchaseData=" + storePurchaseData);
        if (storePurchaseData == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // An order id already cached makes this whole run a no-op, so no recovery or
                // dispatch happens for this call.
                if (purchaseDataCache.containsKey(storePurchaseData.getOrderId())) {
                    return;
                }
                // Saved to cache and storage before recovery, so the new purchase is among those
                // recoverPurchases turns into tasks.
                saveStorePurchaseDataSync(storePurchaseData);

                // Recovery queues tasks for every cached purchase, not just this one, and
                // dispatchTask then starts draining them.
                recoverPurchases();
                dispatchTask();
            }
        };
        ExecutorUtils.getInstance().submit(task);
    }

    /**
     * 批量添加任务
     */
    public void addTaskBatch(List<StorePurchaseData> storePurchaseDataList) {
        // Always triggers dispatch after the batch is saved.
        addTaskBatch(storePurchaseDataList,true);
    }

    /**
     * 添加补单数据
     * 没有对应订单则补单就生成一个
     * 否则在原有的订单上补单
     * @param storePurchaseDataList 补单数据
     * @param isDispatchTask 是否需要触发补单
     */
    public void addTaskBatch(final List<StorePurchaseData> storePurchaseDataList, final boolean isDispatchTask) {
        LogHelper.d(TAG, "addTaskBatch storePurchaseDataList=" + storePurchaseDataList + " dispatch=" + (isDispatchTask ? 1 : 0));
        if (storePurchaseDataList == null || storePurchaseDataList.size() == 0) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Walks from the last element back to the first, so storage writes follow reverse
                // list order; entries whose order id is already cached are skipped rather than
                // overwritten.
                for (int i = storePurchaseDataList.size() - 1; i >= 0; i--) {
                    StorePurchaseData data = storePurchaseDataList.get(i);
                    if (purchaseDataCache.containsKey(data.getOrderId())) {
                        continue;
                    }

                    saveStorePurchaseDataSync(data);
                }

                // Recovery runs even when dispatch is off, so tasks are queued and wait for a
                // later dispatchTask, for example from handleEnterServer's confirm.
                recoverPurchases();
                if (isDispatchTask) {
                    dispatchTask();
                }
            }
        };
        ExecutorUtils.getInstance().submit(task);
    }

    /**
     * The count read and written here uses key -1; for example a count of 27 is over the limit of
     * 20, so setCount receives 7, while a count of 20 or less leaves storage untouched.
     */
    private void trimStorage() {
        int count = (int) storage.getCount(-1);
        if (count > MAX_ORDER_CACHE_SIZE) {
            storage.setCount(-1, count - MAX_ORDER_CACHE_SIZE);
        }
    }

    /**
     * Each delivery picks its server action by purchase mode through this factory lookup.
     */
    public PurchaseServerAction getPurchaseAction(String mode) {
        return PurchaseBusinessFactory.getBusiness(mode);
    }

    /**
     * Runs on the calling thread and blocks on execute, then hands off to the next queued task at
     * the end.
     */
    private void reDeliver(DeliverTask deliverTask) {
        LogHelper.d(TAG, "reDeliver task=" + deliverTask);
        // Mode comes from the order info when present; otherwise it stays empty.
        String purchaseMode = "";
        if (deliverTask != null
                && deliverTask.getResupplyInfo() != null
                && deliverTask.getResupplyInfo().getOrderInfo() != null) {
            purchaseMode = deliverTask.getResupplyInfo().getOrderInfo().getPurchaseMode();
        }

        // With no mode, a developer payload that OrderFactory accepts as a transaction id selects
        // mode "2"; if neither source gives a mode, the empty string goes to the factory.
        if (StringUtils.isEmpty(purchaseMode)) {
            if (isValidTransId(deliverTask.getResupplyInfo().getStorePurchaseData().getDeveloperPayload())) {
                purchaseMode = "2";
            }
        }
        PurchaseServerAction resupplyAction = getPurchaseAction(purchaseMode);
        // Added just before execute and removed right after, so dispatchTask's running check
        // covers only the execute window.
        runningTasks.add(deliverTask);
        final ServerResult result = deliverTask.execute(resupplyAction);
        runningTasks.remove(deliverTask);

        // On success the order status is derived from the result and the records are either
        // removed or updated.
        if (result.hasData()) {
            resupplySuccess(result, deliverTask.getResupplyInfo());
        } else {
            // A failed task is appended to the tail only if it asks for a retry and has been tried
            // fewer than MAX_RETRY_COUNT times; otherwise it leaves the queue, but its stored
            // purchase data remains for the next recovery.
            if (deliverTask.isNeedRetry()) {
                if (deliverTask.getResupplyTime() < MAX_RETRY_COUNT) {
                    taskQueue.offerLast(deliverTask);
                }
            }
        }

        // The result is captured in a final local so the main-thread Runnable reports the same
        // outcome that the bookkeeping above used.
        if (deliverTask.getResupplyCallback() != null) {
            final ResupplyResultCallback callback = deliverTask.getResupplyCallback();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    if (result.hasData()) {
                        callback.onResupplySuccess(result.getData());
                    } else {
                        callback.onResupplyFailure(result.getMessage());
                    }
                }
            };
            ExecutorUtils.getInstance().executeOnMainThread(runnable);
        }

        // Continues with the next queued task on the same thread, which chains every remaining
        // task through nested reDeliver and dispatchTask calls.
        dispatchTask();
    }

    /**
     * 开始补单，通过任务轮询发货。
     */
    private void dispatchTask() {
        LogHelper.d(TAG, "dispatchTask");
        LogHelper.e(TAG, "dispatchTask remain size:" + taskQueue.size());
        // Removes the head task; an empty queue ends the delivery chain.
        DeliverTask deliverTask = taskQueue.pollFirst();
        if (deliverTask == null) {
            return;
        }

        // The polled task is not put back when it is already running, and the chain stops here
        // without looking at later tasks.
        if (runningTasks.contains(deliverTask)) {
            LogHelper.e(TAG, "DeliverTask is running!!!");
            LogHelper.e(TAG, "deliverTask:" + StringUtils.toLogString(deliverTask));
            return;
        }

        reDeliver(deliverTask);
    }

    /**
     * 处理发货成功的结果。
     *
     * @param serverResult 发货结果。
     * @param resupplyInfo 发货信息。
     */
    private void resupplySuccess(ServerResult serverResult, ResupplyInfo resupplyInfo) {
        // Both null checks return before any status change, so a result without purchase data
        // leaves cache and storage as they were.
        LogHelper.d(TAG, "resupplySuccess serverResult=" + serverResult + " resupplyInfo=" + resupplyInfo);
        if (resupplyInfo == null) return;

        StorePurchaseData data = resupplyInfo.getStorePurchaseData();
        if (data == null) return;

        // Mutates the order info's status from the result code first, so the status read below
        // reflects this delivery.
        updateOrderStatusFromResult(serverResult, resupplyInfo.getOrderInfo());

        int status;
        if (resupplyInfo.getOrderInfo() == null) {
            // -100 marks a task that has no order info; updateOrderStatusSync rejects it later,
            // because it is below -1.
            status = -100;
        } else {
            status = resupplyInfo.getOrderInfo().getStatus();
        }

        // Records are removed only when the purchase is consumed (status 1) and the order is
        // delivered (status 1 or more) or has no order info; for example result code 10001 gives
        // status 0, so even a consumed purchase only gets its status saved.
        if (data.getConsumeStatus() == 1
                && (status >= 1 || status == -100)) {
            removeOrderAndDataSync(data.getDeveloperPayload(), data.getOrderId());
        } else {
            updateOrderStatusSync(data.getDeveloperPayload(), status);
        }
    }

    /**
     * Maps result codes to order status: 1 gives 1, 10001 gives 0, 20060 gives 2, and any other
     * code gives -1; the rest of the class treats 1 or more as delivered.
     */
    private void updateOrderStatusFromResult(ServerResult serverResult, OrderInfo orderInfo) {
        if (orderInfo == null) return;

        switch (serverResult.getCode()) {
            case 1:
                orderInfo.setStatus(1);
                break;
            case 10001:
                orderInfo.setStatus(0);
                break;
            case 20060:
                orderInfo.setStatus(2);
                break;
            default:
                orderInfo.setStatus(-1);
                break;
        }
    }

    /**
     * Double-checked locking: the unsynchronized read covers the common case, and the second check
     * under the class lock stops two threads from each creating an instance.
     */
    public static ResupplyManager getInstance() {
        if (instance == null) {
            synchronized (ResupplyManager.class) {
                if (instance == null) {
                    instance = new ResupplyManager();
                }
            }
        }

        return instance;
    }


    private ResupplyManager() {

    }

    /**
     * 进服控制触发补单
     *
     * @param activity 当前Activity
     */
    public void handleEnterServer(final Activity activity) {
        // Shows the in-game prompt only when tasks are waiting; confirm drains the queue on the
        // executor, and cancel leaves every task queued for a later trigger.
        LogHelper.d(TAG, "handleEnterServer activity=" + activity);

        if (isTaskQueueEmpty()) {
            return;
        }

        ResupplyDialogs.runShowIngameResupply(activity, new DialogListener() {
            @Override
            public void onConfirm() {
                dispatchTaskAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
    }

    private boolean isTaskQueueEmpty() {
        return taskQueue.isEmpty();
    }

    /**
     * 初始化补单信息
     */
    public void init(Context context) {
        // Storage is created synchronously so that calls made right after init have it; loading
        // and recovery run on the executor.
        LogHelper.d(TAG, "init context=" + context);

        storage = new ResupplyStorage(context);
        ExecutorUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // Purchase data loads before order info, and recovery needs both caches, because
                // it looks up each purchase's order by developer payload.
                loadPurchaseData();
                loadOrderInfoCache();

                recoverPurchases();
                trimStorage();
            }
        });
    }

    private void loadOrderInfoCache() {
        if (storage != null) {
            // Each loaded order is keyed by its transaction id, which overwrites any earlier entry
            // with the same id.
            List<OrderInfo> orderInfoList = storage.getOrderInfos(ORDER_LOAD_LIMIT);
            if (orderInfoList == null || orderInfoList.size() == 0) {
                return;
            }
            for (OrderInfo orderInfo : orderInfoList) {
                orderInfoCache.put(orderInfo.getTransId(), orderInfo);
            }
        }
    }

    private void loadPurchaseData() {
        if (storage != null) {
            // Each stored purchase is keyed by its store order id.
            List<StorePurchaseData> list = storage.getPurchaseData();
            if (list == null || list.size() == 0) {
                return;
            }
            for (StorePurchaseData data : list) {
                purchaseDataCache.put(data.getOrderId(), data);
            }
        }
    }

    /**
     * 检测待发放订单列表
     */
    private void recoverPurchases() {
        // Clearing runs first so purchases that are both consumed and delivered are dropped
        // instead of becoming tasks.
        clearConsumedOrders();
        if (purchaseDataCache.size() > 0) {
            // addDeliverTask may remove the current entry during this loop; ConcurrentHashMap's
            // iterators tolerate removal without throwing ConcurrentModificationException.
            for (Map.Entry<String, StorePurchaseData> entry : purchaseDataCache.entrySet()) {
                StorePurchaseData data = entry.getValue();
                addDeliverTask(data);
            }
        }
    }

    /**
     * 清除已消耗的订单
     * 消耗后无效的数据需要清理
     */
    private void clearConsumedOrders() {
        if (purchaseDataCache.size() == 0) {
            return;
        }

        for (Map.Entry<String, StorePurchaseData> entry : purchaseDataCache.entrySet()) {
            StorePurchaseData data = entry.getValue();
            // The developer payload is the transaction id that links a purchase to its order info;
            // the lookup may read storage on a cache miss.
            String key = data.getDeveloperPayload();

            OrderInfo orderInfo = getOrderInfoByTransId(key);

            // Both records go only when the order is delivered (status 1 or more) and the purchase
            // is consumed; anything else stays for delivery.
            if (orderInfo != null && orderInfo.getStatus() >= 1 && data.getConsumeStatus() == 1) {
                removeOrderAndDataSync(key, entry.getKey());
            }
        }
    }


    public boolean setDeveloperPayload(StorePurchaseData purchaseData) {
        LogHelper.d(TAG, "setDeveloperPayload storePurchaseData=" + purchaseData);
        // Returns false for null input or a purchase that already has a payload.
        if (purchaseData == null
                || StringUtils.isNotEmpty(purchaseData.getDeveloperPayload())) {
            return false;
        }
        // True whenever the storage lookup returned an order, even one that failed isValidOrder
        // and so left the payload unset.
        return fixMissingDevPayload(purchaseData) != null;
    }

    /**
     * 修复丢失的sdk订单数据
     * 增加sdk订单查询
     */
    private OrderInfo fixMissingDevPayload(StorePurchaseData purchaseData) {
        LogHelper.d(TAG, "fixMissingDevPayload storePurchaseData=" + purchaseData);
        OrderInfo orderInfo = null;
        // Works only on purchases that lack a developer payload; otherwise it returns null without
        // a lookup.
        if (StringUtils.isEmpty(purchaseData.getDeveloperPayload())) {
            String productId = purchaseData.getProductId();
            String timestamp = purchaseData.getTimestamp();

            // 没有时间戳时使用购买时间
            if (StringUtils.isEmpty(timestamp)) {
                timestamp = purchaseData.getPurchaseTime();
            }

            // Searches stored orders by product id and time to find the SDK order this purchase
            // belongs to.
            orderInfo = ResupplyDbHelper.findOrderInfo(storage, productId, timestamp);
            if (isValidOrder(orderInfo)) {
                // 找回了丢失的SDK订单
                purchaseData.setDeveloperPayload(orderInfo.getTransId());
                putOrderInfoInMemory(orderInfo);

                // Also sets the payload on the cached purchase instance for this order id, when
                // the cache holds an equal value.
                if (purchaseDataCache.containsValue(purchaseData)) {
                    purchaseDataCache.get(purchaseData.getOrderId()).
                            setDeveloperPayload(orderInfo.getTransId());
                }
            }
        }

        return orderInfo;
    }

    /**
     * 手动发起补单
     *
     * @param activity             Activity
     * @param purchaseData         SDK/Google订单数据
     * @param contactServiceAction 补单界面回调
     */
    public void showResupplyDialog(final Activity activity,
                                   final StorePurchaseData purchaseData,
                                   final ContactServiceAction<JSONObject> contactServiceAction) {
        LogHelper.d(TAG, "showResupplyDialog activity=" + activity + " storePurchaseData=" + purchaseData + " contactServiceAction=" + contactServiceAction);
        // A null purchase reports cancel right away without showing any dialog.
        if (purchaseData == null) {
            if (contactServiceAction != null) {
                contactServiceAction.onResupplyCancel();
            }
            return;
        }

        ResupplyDialogs.runShowPurchaseResupply(activity, new DialogListener() {
            @Override
            public void onConfirm() {
                // Confirm starts the manual resupply; cancel sends no callback, and a dialog error
                // is reported as a failure with the exception message.
                addResupplyTask(activity, purchaseData, contactServiceAction);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(Exception e) {
                if (contactServiceAction != null) {
                    contactServiceAction.onResupplyFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * 添加补单信息和补单任务
     *
     * @param activity             Activity
     * @param purchaseData         SDK/Google订单数据
     * @param contactServiceAction 补单界面回调
     */
    private void addResupplyTask(final Activity activity,
                                 final StorePurchaseData purchaseData,
                                 final ContactServiceAction<JSONObject> contactServiceAction) {
        LogHelper.d(TAG, "addResupplyTask activity=" + activity + " storePurchaseData=" + purchaseData + " contactServiceAction=" + contactServiceAction);
        // A weak reference keeps the queued task from holding the Activity; ResupplyCallback falls
        // back to cancel if it has been collected.
        final WeakReference<Activity> weakReference = new WeakReference<>(activity);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                String sdkOrderId = purchaseData.getDeveloperPayload();
                String googleOrderId = purchaseData.getOrderId();

                OrderInfo orderInfo;
                // With no payload, the order is recovered by product and time, and the payload is
                // read again because the recovery may have set it.
                if (TextUtils.isEmpty(sdkOrderId)) {
                    orderInfo = fixMissingDevPayload(purchaseData);
                    sdkOrderId = purchaseData.getDeveloperPayload();
                } else {
                    orderInfo = getOrderInfoByTransId(purchaseData.getDeveloperPayload());
                }

                // A purchase unknown to storage is saved in full; a known one only gets its
                // payload refreshed, and only when one exists.
                if (ResupplyDbHelper.getStorePurchaseData(storage, googleOrderId) == null) {
                    saveStorePurchaseDataSync(purchaseData);
                } else if (StringUtils.isNotEmpty(sdkOrderId)) {
                    updateDeveloperPayload(googleOrderId, sdkOrderId);
                }
                // The task carries a UI callback and goes to the head of the queue, so it runs
                // before recovered and retried tasks.
                DeliverTask deliverTask = new DeliverTaskWithCallback(purchaseData.getOrderId(), new ResupplyInfo(orderInfo, purchaseData));
                deliverTask.setResupplyCallback(new ResupplyCallback(weakReference, contactServiceAction));
                taskQueue.offerFirst(deliverTask);
                // Dispatch runs on this executor thread, so the callback is only posted once
                // execute returns.
                dispatchTask();
            }
        };
        ExecutorUtils.getInstance().submit(task);
    }

    /**
     * 补单失败后的提醒弹窗
     * @param activity             当前Activity
     * @param originalError        原始错误信息
     * @param contactServiceAction 补单回调
     */
    private void showRemindDialog(Activity activity, final String originalError, final ContactServiceAction<JSONObject> contactServiceAction) {
        // The dialog error path reports the original resupply error, not the dialog's exception
        // message.
        LogHelper.d(TAG, "showRemindDialog activity=" + activity + " originalError=" + originalError + " contactServiceAction=" + contactServiceAction);

        ResupplyDialogs.runShowContactService(activity, new DialogListener() {
            @Override
            public void onConfirm() {
                if (contactServiceAction != null) {
                    contactServiceAction.onContactService();
                }
            }

            @Override
            public void onCancel() {
                if (contactServiceAction != null) {
                    contactServiceAction.onResupplyCancel();
                }
            }

            @Override
            public void onError(Exception e) {
                if (contactServiceAction != null) {
                    contactServiceAction.onResupplyFailure(originalError);
                }
            }
        });
    }


    /**
     * Status values outside -1 to 2 are dropped later in updateOrderStatusSync.
     */
    public void updateOrderStatus(String transId, int orderStatus) {
        LogHelper.d(TAG, "updateOrderStatus transId=" + transId + " status=" + orderStatus);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                updateOrderStatusSync(transId, orderStatus);
            }
        };
        ExecutorUtils.getInstance().submit(task);
    }

    public void updateConsumeStatus(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "updateConsumeStatus storePurchaseData=" + storePurchaseData);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Saves the whole purchase if it is not cached; otherwise only its consume status
                // changes.
                updateConsumeStatusSync(storePurchaseData);
            }
        };
        ExecutorUtils.getInstance().submit(task);
    }

    public void updateConsumeStatusBatch(final List<StorePurchaseData> storePurchaseDataList) {
        LogHelper.d(TAG, "updateConsumeStatusBatch storePurchaseDataList=" + storePurchaseDataList);
        if (storePurchaseDataList == null || storePurchaseDataList.size() == 0) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Unlike the single-purchase version, entries missing from the cache are ignored
                // rather than saved.
                updateConsumeStatusBatchSync(storePurchaseDataList);
            }
        };
        ExecutorUtils.getInstance().submit(task);
    }

    public void removeOrderAndPurData(final String transId, final String orderId) {
        LogHelper.d(TAG, "removeOrderAndPurData developerPayload=" + transId + " gpOrderId=" + orderId);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Removes the order by transaction id and the purchase by store order id; an empty
                // id skips only its own half.
                removeOrderAndDataSync(transId, orderId);
            }
        };
        ExecutorUtils.getInstance().submit(task);
    }

    public void saveStorePurchaseData(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "saveStorePurchaseData storePurchaseData=" + storePurchaseData);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                saveStorePurchaseDataSync(storePurchaseData);
            }
        };
        ExecutorUtils.getInstance().submit(task);
    }

    public void updateProductDetailsAsync(final String transId, final String productId,
                                          final String localMoney, final String localCurrency) {
        LogHelper.d(TAG, "updateProductDetetailsAsync transId=" + transId + " productId=" + productId +
                " localMoney=" + localMoney + " localCurrency=" + localCurrency);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Goes straight to storage; the cached order info is not updated.
                ResupplyDbHelper.updateProductDetails(storage, transId, productId, localMoney, localCurrency);
            }
        };
        ExecutorUtils.getInstance().submit(task);
    }

    public void updateSdkOrderIdAsync(final String transId, final String sdkOrderId) {
        LogHelper.d(TAG, "updateSDKOrderIdAsync transId=" + transId + " orderId=" + sdkOrderId);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Storage only, like updateProductDetailsAsync; neither cache changes.
                ResupplyDbHelper.updateSdkOrderId(storage, transId, sdkOrderId);
            }
        };
        ExecutorUtils.getInstance().submit(task);
    }

    /**
     * 异步查询可补单订单并加入补单队列
     */
    public void checkPendingOrdersAsync() {
        ExecutorUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // The returned list is discarded; the call exists for its side effect of queuing
                // pending purchases.
                getPendingOrders();
            }
        });
    }

    /**
     * 查询符合可补单商品的信息
     */
    public List<OrderInfo> getPendingOrders() {
        // Runs on the caller's thread, and an empty purchase cache returns an empty list without
        // scheduling anything.
        List<OrderInfo> orderInfoList = new ArrayList<>();
        List<StorePurchaseData> purchaseDataList = new ArrayList<>();
        if (purchaseDataCache.size() == 0) {
            return orderInfoList;
        }

        for (Map.Entry<String, StorePurchaseData> entry : purchaseDataCache.entrySet()) {
            StorePurchaseData data = entry.getValue();
            String key = data.getDeveloperPayload();

            // Reads only the in-memory order cache, so a purchase whose order is not cached is
            // never reported as pending.
            OrderInfo orderInfo = orderInfoCache.get(key);
            // Status below 1 counts as undelivered; the two lists grow together, so the same index
            // refers to the same purchase and order.
            if (orderInfo != null && orderInfo.getStatus() < 1) {
                purchaseDataList.add(data);
                orderInfoList.add(orderInfo);
            }
        }

        // 将待补单数据加入补单队列
        if (purchaseDataList.size() > 0) {
            // Scheduled asynchronously with dispatch, so the returned orders may already be under
            // delivery when the caller sees them.
            addTaskBatch(purchaseDataList);
        }

        return orderInfoList;
    }

    /**
     * 查询SDK订单
     *
     * @return 失败返回null
     */
    public OrderInfo getOrderInfoByTransId(String transId) {
        LogHelper.d(TAG, "getOrderInfoByTransId transId=" + transId);

        // An empty id returns null without touching cache or storage.
        if (StringUtils.isEmpty(transId)) {
            return null;
        }

        if (orderInfoCache.get(transId) != null) {
            return orderInfoCache.get(transId);
        }

        // A cache miss reads storage; the result is cached only if valid but returned either way,
        // so callers may get an invalid order.
        OrderInfo orderInfo = ResupplyDbHelper.getOrderInfo(storage, transId);
        putOrderInfoInMemory(orderInfo);
        return orderInfo;
    }

    /**
     * 更新消耗结果
     *
     * @param gpOrderId     google order id
     * @param consumeStatus 消耗结果
     */
    private void updateConsumeStatusSync(String gpOrderId,int consumeStatus) {
        LogHelper.d(TAG, "updateConsumeStatusSync " + "gpOrderId=" + gpOrderId + " consumeStatus=" + consumeStatus);
        // An empty id changes nothing; otherwise the cached copy is updated if present, and
        // storage is always written.
        if (StringUtils.isEmpty(gpOrderId)) {
            return;
        }

        if (purchaseDataCache.get(gpOrderId) != null) {
            purchaseDataCache.get(gpOrderId).setConsumeStatus(consumeStatus);
        }
        ResupplyDbHelper.updateConsumeStatus(storage, gpOrderId, consumeStatus);
    }


    /**
     * 删除订单信息
     *
     * @param sdkOrderId 关联的sdk订单号
     */
    private void removeOrderInfoSync(String sdkOrderId) {
        LogHelper.d(TAG, "removeOrderInfoSync sdkOrderId=" + sdkOrderId);
        // Cache entry and stored row are removed together; an empty id skips both.
        if (StringUtils.isEmpty(sdkOrderId)) {
            return;
        }

        orderInfoCache.remove(sdkOrderId);
        ResupplyDbHelper.deleteOrderInfo(storage, sdkOrderId);
    }

    /**
     * 同步删除订单信息和购买记录信息
     */
    private void removeOrderAndDataSync(final String sdkOrderId, final String gpOrderId){
        LogHelper.d(TAG, "removeOrderAndDataSync developerPayload=" + sdkOrderId + " gpOrderId=" + gpOrderId);
        // Order first, then purchase, each skipping itself on an empty id.
        removeOrderInfoSync(sdkOrderId);
        removeStorePurchaseDataSync(gpOrderId);
    }


    /**
     * 保存订单信息
     *
     * @param orderInfo 订单信息
     */
    public void saveOrderInfo(final OrderInfo orderInfo) {
        LogHelper.d(TAG, "saveOrderInfo orderInfo=" + orderInfo);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                saveOrderInfoSync(orderInfo);
            }
        };
        ExecutorUtils.getInstance().submit(task);
    }

    /**
     * 删除订单信息
     *
     * @param sdkOrderId 关联的sdk订单号
     */
    public void removeOrderInfo(final String sdkOrderId) {
        LogHelper.d(TAG, "removeOrderInfo sdkOrderId=" + sdkOrderId);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                removeOrderInfoSync(sdkOrderId);
            }
        };
        ExecutorUtils.getInstance().submit(task);
    }

    /**
     * 更新订单信息。
     *
     * @param purchaseData 订单信息
     */
    public void updateOrderStatusOrInsert(OrderInfo purchaseData) {
        LogHelper.d(TAG, "updateOrderStatusOrInsert orderInfo=" + purchaseData);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The null check runs on the executor thread, after the task has already been
                // submitted.
                if (purchaseData == null) {
                    return;
                }

                // Insert only when storage has no order with this transaction id; an existing
                // order keeps its record and only gets its status, plus product details when
                // missing.
                OrderInfo orderInfo = ResupplyDbHelper.getOrderInfo(storage, purchaseData.getTransId());
                if (orderInfo == null) {
                    saveOrderInfoSync(purchaseData);
                } else {
                    // 已有订单缺少有效商品信息时，用新订单的商品信息更新
                    if (!hasValidProductDetails(orderInfo) && hasValidProductDetails(purchaseData)) {

                        ResupplyDbHelper.updateProductDetails(storage, purchaseData.getTransId(), purchaseData.getProductId(),
                                purchaseData.getProductDetails().getPriceMicros(),
                                purchaseData.getProductDetails().getCurrencyCode());
                    }
                    // The status update is skipped for values outside -1 to 2.
                    updateOrderStatusSync(purchaseData.getTransId(), purchaseData.getStatus());
                }
            }
        };
        ExecutorUtils.getInstance().submit(task);
    }

    /**
     * Runs synchronously on the caller's thread; the cached purchase is updated if present, and
     * storage is written in every case.
     */
    public void updateDeveloperPayload(String gpOrderId, String transId) {
        if (purchaseDataCache.get(gpOrderId) != null) {
            purchaseDataCache.get(gpOrderId).setDeveloperPayload(transId);
        }
        ResupplyDbHelper.updateDeveloperPayload(storage, gpOrderId, transId);
    }

    /**
     * 同步保存订单信息
     */
    private void saveOrderInfoSync(OrderInfo orderInfo) {
        LogHelper.d(TAG, "saveOrderInfoSync orderInfo=" + orderInfo);
        // An invalid order is neither cached nor stored.
        if (!isValidOrder(orderInfo)) {
            return;
        }

        putOrderInfoInMemory(orderInfo);

        ResupplyDbHelper.saveOrderInfo(storage, orderInfo);
    }

    private boolean hasValidProductDetails(OrderInfo orderInfo) {
        // Null-safe: missing details count as invalid.
        return orderInfo.getProductDetails() != null && orderInfo.getProductDetails().isVaild();
    }

    private boolean isValidOrder(OrderInfo orderInfo) {
        return orderInfo != null && orderInfo.isValid();
    }

    private boolean isValidTransId(String transId) {
        // Decides only whether reDeliver falls back to purchase mode "2".
        return OrderFactory.isValid(transId);
    }


    private void putOrderInfoInMemory(final OrderInfo orderInfo) {
        LogHelper.d(TAG, "putOrderInfoInMemory orderInfo=" + orderInfo);
        // Invalid orders are never cached, which is why getOrderInfoByTransId may return an order
        // that is absent from memory.
        if (!isValidOrder(orderInfo)) {
            return;
        }

        // Eviction is attempted only when the cache holds exactly MAX_ORDER_CACHE_SIZE entries,
        // and it runs under the lock.
        if (orderInfoCache.size() == MAX_ORDER_CACHE_SIZE) {
            synchronized (lock) {
                evictFailedOrders();
            }
        }
        orderInfoCache.put(orderInfo.getTransId(), orderInfo);
    }

    private void evictFailedOrders() {
        // Sorts a snapshot by OrderInfo's natural order and removes status -1 entries from the end
        // of that order; for example 20 cached orders with 3 at status -1 lose those 3, and with
        // none at -1 nothing is removed.
        List<OrderInfo> pending = new ArrayList<>();
        pending.addAll(orderInfoCache.values());
        Collections.sort(pending);
        for (int i = pending.size() - 1, j = 0; i >= 0 && j != CLEAR_BATCH_SIZE; i--) {
            OrderInfo info = pending.get(i);
            if (info.getStatus() == -1) {
                orderInfoCache.remove(info.getTransId());
                j++;
            }
        }
    }



    private void updateOrderStatusSync(String transId, int status) {
        LogHelper.d(TAG, "updateOrderStatusSync " + "transId=" + transId + " status=" + status);
        // Accepts only -1 to 2, so the -100 marker from resupplySuccess and any other out-of-range
        // value leave cache and storage untouched.
        if (StringUtils.isEmpty(transId) ||
                status < -1 ||
                status > 2) {
            return;
        }

        if (orderInfoCache.get(transId) != null) {
            orderInfoCache.get(transId).setStatus(status);
        }
        ResupplyDbHelper.updateOrderStatus(storage, transId, status);
    }

    /**
     * 保存商店支付信息
     *
     * @param purchaseData 支付信息
     */
    private void saveStorePurchaseDataSync(StorePurchaseData purchaseData) {
        LogHelper.d(TAG, "saveStorePurchaseDataSync storePurchaseData=" + purchaseData);
        // Purchases without a store order id are dropped, because that id is the cache and storage
        // key.
        if (purchaseData == null || StringUtils.isEmpty(purchaseData.getOrderId())) {
            return;
        }

        // Replaces any cached purchase with the same order id before writing storage.
        purchaseDataCache.put(purchaseData.getOrderId(), purchaseData);

        ResupplyDbHelper.saveStorePurchaseData(storage, purchaseData);
    }

    /**
     * 删除商店支付信息
     *
     * @param orderId Google订单号
     */
    private void removeStorePurchaseDataSync(String orderId) {
        LogHelper.d(TAG, "removeStorePurchaseDataSync gpOrderId=" + orderId);
        // An empty order id skips both the cache and storage removal.
        if (StringUtils.isEmpty(orderId)) {
            return;
        }

        purchaseDataCache.remove(orderId);
        ResupplyDbHelper.deleteStorePurchaseData(storage, orderId);
    }

    private void updateConsumeStatusSync(StorePurchaseData data) {
        LogHelper.d(TAG, "updateConsumeStatusSync storePurchaseData=" + data);
        if (data == null || StringUtils.isEmpty(data.getOrderId())) {
            return;
        }

        // 缓存中没有时直接保存
        if (purchaseDataCache.get(data.getOrderId()) == null) {
            saveStorePurchaseDataSync(data);
        } else {
            updateConsumeStatusSync(data.getOrderId(), data.getConsumeStatus());
        }
    }

    private void updateConsumeStatusBatchSync(List<StorePurchaseData> list) {
        LogHelper.d(TAG, "updateConsumeStatusBatchSync storePurchaseDataList=" + list);
        if (list == null || list.size() == 0) {
            return;
        }

        for (StorePurchaseData data : list) {
            // Only the consume status is copied from each entry; entries not in the cache are
            // ignored.
            StorePurchaseData storePurchaseData = purchaseDataCache.get(data.getOrderId());
            if (storePurchaseData != null) {
                updateConsumeStatusSync(data.getOrderId(), data.getConsumeStatus());
            }
        }
    }

    /**
     * 添加补单信息和补单任务
     * @param purchaseData 补单信息
     */
    private void addDeliverTask(StorePurchaseData purchaseData) {
        LogHelper.d(TAG, "addDeliverTask storePurchaseData=" + purchaseData);
        if (purchaseData == null) {
            return;
        }

        // Local copies are used for the cleanup and storage steps below; devPayload is re-read
        // after recovery, which may have set it.
        String devPayload = purchaseData.getDeveloperPayload();
        String gpOrderId = purchaseData.getOrderId();
        OrderInfo orderInfo;
        if (StringUtils.isNotEmpty(devPayload)) {
            orderInfo = getOrderInfoByTransId(devPayload);
        } else {
            orderInfo = fixMissingDevPayload(purchaseData);
            devPayload = purchaseData.getDeveloperPayload();
        }

        // When no valid order exists but a payload does, a minimal order is built from the
        // purchase; saveOrderInfoSync stores it only if it passes isValid.
        if (!isValidOrder(orderInfo)) {
            // 订单信息无效时，按支付数据补建订单
            if (StringUtils.isNotEmpty(purchaseData.getDeveloperPayload())) {
                orderInfo = new OrderInfo();
                orderInfo.setTransId(purchaseData.getDeveloperPayload());
                orderInfo.setTimestamp(purchaseData.getTimestamp());
                orderInfo.setPlatform(purchaseData.getPlatform());
                saveOrderInfoSync(orderInfo);
            }
        }

        // Duplicate detection relies on DeliverTask equality, so an equal task already queued
        // stops this one.
        DeliverTask deliverTask = new DeliverTask(purchaseData.getOrderId(), new ResupplyInfo(orderInfo, purchaseData));
        LogHelper.e(TAG, "DeliverTask:" + StringUtils.toLogString(deliverTask));
        if (taskQueue.contains(deliverTask)) {
            LogHelper.e(TAG, "DeliverTask already in queue!!!");
            return;
        }

        // Delivered orders are never queued; if the purchase is also consumed, both records are
        // removed.
        if (orderInfo != null && orderInfo.getStatus() >= 1) {
            LogHelper.e(TAG,"order already deliver!!!");
            LogHelper.e(TAG, "resupplyInfo:" + StringUtils.toLogString(deliverTask.getResupplyInfo()));
            if (purchaseData.getConsumeStatus() == 1) {
                LogHelper.d(TAG, "clear invalid info!!!");
                removeOrderAndDataSync(devPayload, gpOrderId);
            }
            return;
        }

        // Storage is written directly here because recovery callers already hold this purchase in
        // the cache.
        if (ResupplyDbHelper.getStorePurchaseData(storage, gpOrderId) == null) {
            ResupplyDbHelper.saveStorePurchaseData(storage, purchaseData);
        } else if (StringUtils.isNotEmpty(devPayload)) {
            updateDeveloperPayload(gpOrderId, devPayload);
        }

        // Recovered tasks join at the tail, behind manual tasks placed at the head.
        taskQueue.offer(deliverTask);
    }

    private void dispatchTaskAsync() {
        // Uses execute rather than submit, so dispatch starts on the executor thread instead of
        // the dialog's thread.
        ExecutorUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                dispatchTask();
            }
        });
    }

    /**
     * Adapts task results to ContactServiceAction and, on failure, shows the contact-service
     * reminder when the Activity still exists.
     */
    private class ResupplyCallback implements ResupplyResultCallback<JSONObject> {

        private WeakReference<Activity> activityWeakReference;
        private ContactServiceAction<JSONObject> serviceAction;

        public ResupplyCallback(WeakReference<Activity> reference,
                                ContactServiceAction<JSONObject> contactServiceAction) {
            serviceAction = contactServiceAction;
            activityWeakReference = reference;
        }

        @Override
        public void onResupplySuccess(JSONObject data) {
            // A null action makes success and cancel silent.
            if (serviceAction != null) {
                serviceAction.onResupplySuccess(data);
            }
        }

        @Override
        public void onResupplyCancel() {
            if (serviceAction != null) {
                serviceAction.onResupplyCancel();
            }
        }

        @Override
        public void onResupplyFailure(String result) {
            // With the Activity still alive, failure shows the reminder dialog; once it has been
            // collected, failure is reported as a cancel.
            if (activityWeakReference.get() != null) {
                // 补单失败时弹出提醒框
                showRemindDialog(activityWeakReference.get(), result, serviceAction);
            } else {
                onResupplyCancel();
            }
        }
    }
}
