/*
 * Asks the business server, through chain.serverAction, to deliver a single store purchase, and
 * reports the outcome to the chain's listener and to the chain. run sends deliverStart, rejects a
 * null purchase, then calls deliver. deliver casts the chain context to an Activity and passes
 * purchaseInfo, the purchase and getBundle() to the server action. Success and failure set the
 * action's purchase result and finish the chain; a server error sets a result with status 2 and
 * ends through netErrorCallback; cancel finishes without setting a result.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.ActionChain;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.DeliverInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

public class DeliverAction extends Action<StorePurchaseData, PurchaseResult<StorePurchaseData>> {

    public static final String ACTION_NAME = "DeliverAction";

    public DeliverAction(String name) {
        super(name);
        // The action is marked non-cancelable at construction; how that flag is honoured lives in
        // Action and ActionChain.
        setActionCancelable(false);
    }

    @Override
    public void run(ActionChain actionChain, StorePurchaseData purchases) {
        LogHelper.i(ACTION_NAME, "deliver run purchases:" + StringUtils.objectToString(purchases));

        ActionChain chain = actionChain;

        // Listener Callback
        PurchaseListener listener = chain.listener;
        if(listener != null){
            // deliverStart fires before the null check, so it may receive null.
            listener.deliverStart(purchases);
        }

        // A null purchase is reported through unKnownErrorCallback with code 20051 instead of
        // chain.finished, and no delivery request is sent.
        if(null == purchases){
            LogHelper.e(name, "deliver error! the originalPurchase is null!");
            // Listener Callback
            if(listener != null){
                listener.deliverEnd(20051, "deliver error! the originalPurchase is null!", null);
            }
            // purchase callback
            unKnownErrorCallback(chain, name, 20051, null);
            return;
        }


        try{
            // Anything thrown on this thread while the request is built or sent, such as a
            // ClassCastException when the context is not an Activity, reaches the catch below with
            // code 20051.
            deliver(chain,purchases);
        }catch (Exception e){
            e.printStackTrace();
            if(chain.listener != null){
                chain.listener.deliverEnd(20051, e.toString(), null);
            }
            exceptionCallback(chain.getContext(), chain, name, 20051,e,null);
        }
    }

    private void deliver(final ActionChain chain, final StorePurchaseData purchase) {
        LogHelper.i(name, "deliver purchase:" + StringUtils.objectToString(purchase));
        // 通知业务服发货
        Activity activity = (Activity) chain.getContext();
        chain.serverAction.deliver(activity, chain.purchaseInfo,
                purchase, getBundle(),
                new PurchaseCallback<DeliverInfo>() {
                    @Override
                    public void onCancel() {
                        LogHelper.w(name, "devliver onFailure[" + purchase.toString()+ "] onCancel!!");
                        if(chain.listener != null){
                            chain.listener.deliverEnd(20051, "CANCEL", purchase);
                        }

                        // Cancel finishes with status -1 and code 20051 but leaves the purchase
                        // result unset.
                        chain.finished(name, -1, 20051, "CANCEL", null);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        LogHelper.w(name, "devliver onFailure[" + purchase.toString() + "] statusCode = " + errorCode + " errorMsg = "
                                + errorMsg);
                        if (chain.listener != null) {
                            chain.listener.deliverEnd(20051, errorMsg, purchase);
                        }
                        // A failure records status 0 with the fixed code 20051; the server's
                        // errorCode appears only in the log.
                        DeliverAction.this.setPurchaseResult(new PurchaseResult<>(0, 20051, errorMsg, false, purchase));
                        chain.finished(name, 0, 20051, errorMsg, null);
                    }

                    @Override
                    public void onSuccess(DeliverInfo deliverInfo) {
                        LogHelper.i(name, "devliver onSuccess!! devliver=" + StringUtils.objectToString(deliverInfo));
                        if (chain.listener != null) {
                            chain.listener.deliverEnd(1, "SUCCESS", purchase);
                        }
                        DeliverAction.this.setPurchaseResult(new PurchaseResult(1,1,"SUCCESS",true,purchase));
                        chain.finished(name, 1, 1, "SUCCESS", null);

                    }

                    @Override
                    public void onError(int errorCode, String errorMsg, Map<String, Object> ext) {
                        LogHelper.e(name, "devliver onError[" + purchase.toString() + "] statusCode = " + errorCode + " errorMsg = "
                                + errorMsg);
                        if (chain.listener != null) {
                            chain.listener.deliverEnd(20050, errorMsg, purchase);
                        }
                        // Server errors use code 20050 and status 2, and the chain is ended
                        // through netErrorCallback with ext instead of finished.
                        DeliverAction.this.setPurchaseResult(new PurchaseResult<>(2, 20050, errorMsg, false, purchase));
                        netErrorCallback(chain.getContext(), chain, name, 20050, errorMsg, ext);

                    }
                });
    }

    /**
     * Hook for extra request data; it returns null here, so the server action gets no extras
     * unless a subclass overrides it.
     */
    protected Bundle getBundle() {
        return null;
    }
}
