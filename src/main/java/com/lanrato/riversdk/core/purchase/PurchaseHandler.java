package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

/**
 * 
 * ClassName: PurchaseHandler <br/>
 * Function: 支付组件类，所有支付组件需要继承该类.<br/>
 *
 */
public abstract class PurchaseHandler implements ComponentHandler {
	/**成功状态*/
	public final static int SUCCESS = 1;
	/**失败状态*/
	public final static int FAILURE = 0;
	/**取消*/
	public final static int CANCELLED = -1;

	/**
	 * 进入支付流程
	 * @param activity
	 * @param orderInfo 订单信息
	 * @param listener 
	 * @throws Exception
	 */
    public abstract void purchaseProduct(Activity activity, OrderInfo orderInfo,
            PurchaseCallback<StorePurchaseData> listener) throws Exception;

	/**
	 * 处理onActivityResult
	 * @param context
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public abstract void onActivityResult(Activity context, int requestCode, int resultCode, Intent data);


	/**
	 * 初始化支付组件
     */
    public abstract void init3(Context context);

    /**
     * 查询SKU信息
     * @param context
     * @param productIdList
     * @param listener
     */
    @Deprecated
    public void queryProductListLegacy(Context context, List<String> productIdList,
                                       PurchaseCallback<List<PurchaseProductDetails>> listener) {
    }

    /**
     * Default does nothing, so a handler that does not override it never calls the listener back;
     * type is passed through unchanged from PurchaseAction.queryProductList.
     */
    public void queryProductList(Context context, int type, List<String> productIdList,
                                 PurchaseCallback<List<PurchaseProductDetails>> listener) {
    }

    /**
     * 查询所有未支付成功的订单，用于补单
     * @param context
     * @param platformConfig
     * @param listener
     * @throws Exception
     */
    public abstract void queryPurchaseState(Context context, PlatformInfo.PlatformConfig platformConfig, PurchaseCallback<Integer> listener) throws Exception;


    /**
     * Default does nothing and never invokes the listener; callers waiting on the callback will
     * wait forever unless the subclass overrides this.
     */
    public void consumeStorePurchase(Context context, StorePurchaseData purchase,
                                     PurchaseCallback<StorePurchaseData> listener) throws Exception {
    }

    /**
     * 检测商店服务是否可用
     * @param context
     * @param listener
     */
    public abstract void checkAvailability(Context context, PurchaseCallback<Integer> listener) throws Exception;

    /**
     *
     * 查询商品信息
     * @param context
     * @param listener
     */
    public abstract void queryProductDetails(Context context, String goodId, PurchaseCallback<PurchaseProductDetails> listener) throws Exception;

    /**
     * Default is a no-op that never calls the listener; subclasses that support acknowledgement
     * must override it.
     */
    public void acknowledgePurchases(Context context, List<StorePurchaseData> purchaseList,
                                    PurchaseCallback<Map<String, Object>> listener) throws Exception {
    }

    /**
     * 订阅
     *
     * @param activity
     * @param orderInfo
     * @param listener
     * @throws Exception
     */
    public abstract void purchaseSubscription(Activity activity, OrderInfo orderInfo,
            PurchaseCallback<StorePurchaseData> listener) throws Exception;

    /**
     * 直接consume接口
     * @param storePurchaseData
     * @param listener
     * @throws Exception
     */
    public abstract void consumePurchase(Context context, StorePurchaseData storePurchaseData, PurchaseCallback<StorePurchaseData> listener) throws Exception;

    /**
     * queryPurchases
     *
     * @param context
     * @param skuType
     * @param listener
     * @throws Exception
     */
    public abstract void queryPurchases(Context context, String skuType, PurchaseCallback<List<StorePurchaseData>> listener) throws Exception;

    /**
     * acknowledgeAll
     *
     * @param context
     * @param purchaseList
     * @param listener
     * @throws Exception
     */
    public abstract void acknowledgeAll(Context context, List<StorePurchaseData> purchaseList,
            PurchaseCallback<Map<String, Object>> listener) throws Exception;

    /**
     * 查询SKU详情，异步
     * @param context
     * @param goodsId
     * @param listener
     */
    public abstract void queryProductDetailsAsync(Context context, String goodsId,
            PurchaseCallback<PurchaseProductDetails> listener) throws Exception;

}
