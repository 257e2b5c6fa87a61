/*
 * Forwards every outcome with its original code and message, without the mapping
 * BasePurchaseListener applies, so cancel reaches the outer listener as onCancel. Its constructor
 * leaves purchaseAction unset.
 */
package com.lanrato.riversdk.core.purchase;

import com.lanrato.riversdk.core.purchase.ActionChain;

import java.util.Map;

/**
 * 不做错误码映射，直接将结果透传给外部回调
 */
@Deprecated
public class LegacyPurchaseListener extends BasePurchaseListener {
    public LegacyPurchaseListener(ActionChain actionChain, PurchaseCallback listener) {
        super(actionChain, listener);
    }

    @Override
    public void onCancel() {
        // The values passed are the same ones Base would pass before mapping, so an overriding
        // finishAction sees raw codes.
        finishAction(-1, "取消", null);
        if(listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onError(int errCode, String errMsg, Map es) {
        finishAction(errCode, errMsg, es);
        if(listener != null) {
            listener.onError(errCode, errMsg, es);
        }
    }

    @Override
    public void onFailure(int errorCode, String errMsg) {
        finishAction(errorCode, errMsg, null);
        if(listener != null) {
            listener.onFailure(errorCode, errMsg);
        }

    }

    @Override
    public void onSuccess(Object result) {
        // Unlike the base class, success does not mark any action finished.
        if(listener != null) {
            listener.onSuccess(result);
        }
    }


}
