/*
 * Asks the store which purchases exist for the chain's product and tells the chain listener when
 * the query starts and ends. A non-empty list is handed to the next action through proceed. An
 * empty or null list ends the chain as a success with status 1. Cancel, error and failure end the
 * chain with statuses -1, 2 and 0. A thrown exception goes to exceptionCallback. Each non-success
 * path first reports 20009 to queryPurchaseEnd.
 */
package com.lanrato.riversdk.core.purchase;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.ActionChain;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

@Deprecated
public class CheckPurchasesAction extends Action<Object, PurchaseResult<List<StorePurchaseData>>> {
    public static final String NAME = "CheckPurchasesAction";

    public CheckPurchasesAction(String name) {
        super(name);
    }

    @Override
    public void run(ActionChain actionChain, final Object params) {
        LogHelper.i(NAME, "CheckPurchasesAction params:" + StringUtils.stringify(params));

        final ActionChain realChain = (ActionChain)actionChain;
        // The listener is optional, and every hook call is null-guarded.
        if(realChain.listener != null) {
            realChain.listener.queryPurchaseStart(realChain.purchaseInfo);
        }
        try {
            // The callback may arrive later; params is final so the anonymous callback can pass it
            // on to handleQueryResult.
            realChain.purchaseHandler.queryPurchases(realChain.getContext(), realChain.purchaseInfo.getProductId(), new PurchaseCallback<List<StorePurchaseData>>() {
                @Override
                public void onSuccess(List<StorePurchaseData> storePurchaseDatas) {
                    handleQueryResult(realChain, storePurchaseDatas, params);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(NAME, "CheckPurchasesAction onCancel!!!!");
                    if(realChain.listener != null) {
                        realChain.listener.queryPurchaseEnd(20009, "CANCEL", null);
                    }
                    // The listener always gets 20009, but finished receives the store's own code
                    // (-1 here), so the two can differ.
                    realChain.finished(NAME, -1, -1, "CANCEL", null);
                }

                @Override
                public void onError(int errorCode, String errorMsg, Map<String, Object> extMap) {
                    LogHelper.e(NAME, "CheckPurchasesAction error = " + errorMsg);
                    if(realChain.listener != null) {
                        realChain.listener.queryPurchaseEnd(20009, errorMsg, null);
                    }
                    // Error is the only path that passes the store's extMap on to finished.
                    realChain.finished(NAME, 2, errorCode, errorMsg, extMap);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    LogHelper.e(NAME, "CheckPurchasesAction error = " + errorMsg);
                    if(realChain.listener != null) {
                        realChain.listener.queryPurchaseEnd(20009, errorMsg, null);
                    }
                    realChain.finished(NAME, 0, errorCode, errorMsg, null);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            if(realChain.listener != null) {
                realChain.listener.queryPurchaseEnd(20009, e.toString(), null);
            }
            // A synchronous throw from queryPurchases is reported with 20009 through
            // exceptionCallback instead of finished.
            exceptionCallback(realChain.getContext(), realChain, NAME, 20009, e);
        }
    }

    private void handleQueryResult(ActionChain realChain, List<StorePurchaseData> storePurchaseDatas,
                                   Object initParams) {
        if(realChain.listener != null) {
            // queryPurchaseEnd reports code 1 before the emptiness check, so the listener sees
            // success even when nothing is owned.
            realChain.listener.queryPurchaseEnd(1, "SUCCESS", storePurchaseDatas);
        }
        LogHelper.i(NAME, "CheckPurchasesAction success storePurchaseDatas:" + StringUtils.stringify((Object) storePurchaseDatas));
        if(storePurchaseDatas != null && storePurchaseDatas.size() != 0) {
            // 查询到已购买商品，交给下一个action处理
            realChain.proceed(storePurchaseDatas);
        } else {
            LogHelper.w(NAME, "you don't own any product.");

            // A null or empty list still yields a success result whose data is that same null or
            // empty list.
            setPurchaseResult(
                    new PurchaseResult<>(
                            1,
                            1,
                            "SUCCESS",
                            true,
                            storePurchaseDatas
                    )
            );
            realChain.finished(NAME, 1, 1, "you don't own any product.", null);
        }
    }
}
