/*
 * Base class for purchase flow callbacks: each step has a start hook and an end hook. Every hook
 * is empty, so a subclass overrides only the steps it needs. End hooks receive a status code and
 * message along with the step's result. List overloads cover batch consume and acknowledge, whose
 * end hooks also get a list of purchases and a map from purchases to PurchaseResult. A small
 * per-listener map holds extra values, and factoryOf adapts one listener to the Factory interface.
 */
package com.lanrato.riversdk.core.purchase;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 内购回调监听器
 */
@SuppressWarnings("unused")
public abstract class PurchaseListener {
    public final static String SUCCESS = "SUCCESS";
    public final static String CANCEL = "CANCEL";

    /**
     * Shared instance that overrides nothing, so every call on it does nothing; its ext map is
     * shared by all users of DEFAULT.
     */
    public final static PurchaseListener DEFAULT = new PurchaseListener() {
    };

    /**
     * Keyed extra values attached to this listener, read with getExt and written with setExt.
     */
    private Map<String, Object> ext = new HashMap<>(4);

    public Object getExt(String key, Object defaultValue) {
        // Returns defaultValue when the map is null or lacks the key; a key stored with a null
        // value returns null, not the default.
        return (ext == null) ? defaultValue : ext.containsKey(key) ? ext.get(key) : defaultValue;
    }

    public void setExt(String key, Object value) {
        // Recreates the map if it is null so the put always has a target.
        if (ext == null) {
            ext = new HashMap<>(4);
        }
        ext.put(key, value);
    }

    /**
     * 初始化开始
     */
    public void initStart(PurchaseInfo purchaseInfo) {

    }

    /**
     * 初始化结束
     */
    public void initEnd(int code, String msg, PurchaseInfo purchaseInfo) {

    }

    /**
     * 查询购买记录开始
     */
    public void queryPurchaseStart(PurchaseInfo purchaseInfo) {

    }

    /**
     * 查询购买记录结束
     */
    public void queryPurchaseEnd(int code, String msg, List<StorePurchaseData> storePurchaseDatas) {

    }

    /**
     * 查询商品开始
     */
    public void queryProductStart(String sku) {

    }

    /**
     * 查询商品结束
     */
    public void queryProductEnd(int code, String msg, PurchaseProductDetails purchaseProductDetails) {

    }

    /**
     * Batch counterpart of queryProductStart and queryProductEnd for several SKUs at once.
     */
    public void queryProductListStart(List<String> skuList) {

    }

    public void queryProductListEnd(int code, String msg, List<PurchaseProductDetails> purchaseProductDetails) {

    }

    /**
     * 获取订单ID开始
     */
    public void getOrderIdStart(PurchaseInfo purchaseInfo, PurchaseProductDetails purchaseProductDetails) {

    }

    /**
     * 获取订单ID结束
     */
    public void getOrderIdEnd(int code, String msg, OrderInfo orderInfo) {

    }

    public void inAppPurchaseStart(OrderInfo orderInfo) {

    }

    public void inAppPurchaseEnd(int code, String msg, StorePurchaseData storePurchaseData) {

    }

    /**
     * 内购发货开始
     */
    public void deliverStart(StorePurchaseData storePurchaseData) {

    }

    /**
     * 内购发货结束
     */
    public void deliverEnd(int code, String msg, StorePurchaseData storePurchaseData) {

    }

    public void consumeStart(StorePurchaseData storePurchaseData) {

    }

    public void consumeStart(List<StorePurchaseData> storePurchaseDatas) {

    }

    /**
     * 消耗结束
     */
    public void consumeEnd(int code, String msg, StorePurchaseData storePurchaseData) {

    }

    public void consumeEnd(int code, String msg, List<StorePurchaseData> succList, Map<StorePurchaseData, PurchaseResult> unConsumeMap) {

    }

    /**
     * 确认开始
     */
    public void acknowledgeStart(StorePurchaseData storePurchaseData) {

    }

    public void acknowledgeStart(List<StorePurchaseData> storePurchaseDatas) {

    }

    public void acknowledgeEnd(int code, String msg, StorePurchaseData storePurchaseData) {

    }

    public void acknowledgeEnd(int code, String msg, List<StorePurchaseData> succList, Map<StorePurchaseData, PurchaseResult> unAckMap) {

    }

    public void resupplyStart(StorePurchaseData originalPurchases) {

    }

    public void resupplyEnd(int code, String msg, StorePurchaseData storePurchases) {

    }

    /**
     * Every create() call returns this same instance, so all callers share its state, including
     * ext.
     */
    static Factory factoryOf(final PurchaseListener listener){
        return new Factory() {
            @Override
            public PurchaseListener create() {
                return listener;
            }
        };
    }

    /**
     * Lets callers obtain a listener on demand; factoryOf supplies one that always returns a fixed
     * instance.
     */
    public interface Factory{
        PurchaseListener create();
    }
}
