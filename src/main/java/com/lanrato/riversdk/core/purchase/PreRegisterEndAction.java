/*
 * Prepares a store purchase for the rest of the chain: it stamps the purchase with a generated
 * developer payload, hands a matching order to ResupplyManager, and passes the purchase on with
 * chain.proceed.
 */
package com.lanrato.riversdk.core.purchase;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.ActionChain;
import com.lanrato.riversdk.core.purchase.OrderFactory;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.ResupplyManager;

public class PreRegisterEndAction extends Action<StorePurchaseData, PurchaseResult<StorePurchaseData>> {

    public static final String ACTION_NAME = "PreRegisterEndAction";

    public PreRegisterEndAction(String name) {
        super(name);
    }

    @Override
    public void run(final ActionChain actionChain, StorePurchaseData storePurchaseData) {
        // 判断数据是否有效
        final ActionChain chain = actionChain;

        // A null purchase ends the chain through netErrorCallback with code 20050 and an empty
        // message, and no order is saved.
        if (storePurchaseData == null) {
            LogHelper.e(ACTION_NAME, "the purchases is invalid!");
            netErrorCallback(chain.getContext(), chain, ACTION_NAME, 20050, "",null);
            return;
        }
        LogHelper.w(ACTION_NAME, "storePurchaseDatas = "+StringUtils.objectToString(storePurchaseData));
        // The payload is "PRE_REGISTER_" plus the current time in milliseconds, for example
        // "PRE_REGISTER_1000" at 1000 ms.
        String developerPayload = "PRE_REGISTER_"+System.currentTimeMillis();
        storePurchaseData.setDeveloperPayload(developerPayload);
        // The same payload string set on the purchase is passed to createOrder as its order id,
        // and saveOrderInfo is called before proceed.
        ResupplyManager.getInstance().saveOrderInfo(createOrder(developerPayload,chain.purchaseInfo));
        chain.proceed(storePurchaseData);
    }

    /**
     * Delegates to OrderFactory with the payload, the chain's purchaseInfo and a null third
     * argument.
     */
    private OrderInfo createOrder(String preRegisterOid,PurchaseInfo purchaseInfo){
        return OrderFactory.createOrderInfo(preRegisterOid,purchaseInfo,null);
    }

}
