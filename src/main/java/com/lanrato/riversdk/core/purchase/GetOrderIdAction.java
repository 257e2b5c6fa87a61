/*
 * Requests an SDK order id from the server for the chosen product details and reports the result
 * to the chain's listener and to the chain. run sends getOrderIdStart and rejects null details. It
 * then calls chain.serverAction.getSDKOrderId with the chain context cast to an Activity and a
 * null extra argument. On success the returned OrderInfo is time-stamped, stored as this action's
 * purchase result, and the chain finishes with status 1. Failure and cancel finish with code
 * 20021; server errors go through netErrorCallback with 20020.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.ActionChain;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;

import java.util.Map;

public class GetOrderIdAction extends Action<PurchaseProductDetails,PurchaseResult<OrderInfo>> {

    public static final String ACTION_NAME = "GetOrderIdAction";

    public GetOrderIdAction(String mName) {
        super(mName);
    }

    @Override
    public void run(ActionChain actionChain, final PurchaseProductDetails productDetails){
        LogHelper.i(ACTION_NAME, "getSDKOrderId productDetails:" + StringUtils.objectToString(productDetails));

        final ActionChain chain = actionChain;
        // Listener Callback
        PurchaseListener listener = chain.listener;
        if(listener != null){
            // Sent before the null check, so the listener may receive null details.
            listener.getOrderIdStart(chain.purchaseInfo,productDetails);
        }

        // Null details end the chain with status 0 and the server is not contacted.
        if(null == productDetails){
            LogHelper.w(ACTION_NAME,"getSDKOrderId " + "request store server error！the productDetails is null!");
            // Listener Callback
            if(listener != null){
                listener.getOrderIdEnd(20021, "request store server error！the productDetails is null!", null);
            }
            // purchase callback
            chain.finished(ACTION_NAME, 0, 20021, "request store server error！the productDetails is null!", null);
            return;
        }

        try{
            // Throws ClassCastException when the context is not an Activity; the catch below
            // reports it with code 20021.
            Activity mActivity = (Activity) chain.getContext();
            chain.serverAction.getSDKOrderId(mActivity,chain.purchaseInfo,productDetails,null,new PurchaseCallback<OrderInfo>(){

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    LogHelper.w(ACTION_NAME, "getSDKOrderId onFailure[" + productDetails.toString() + "] statusCode = " + errorCode + " errorMsg = " + errorMsg);
                    if(null != chain.listener){
                        chain.listener.getOrderIdEnd(20021, errorMsg, null);
                    }
                    chain.finished(ACTION_NAME, 0, 20021, errorMsg, null);
                }

                @Override
                public void onSuccess(OrderInfo orderId) {
                    LogHelper.i(ACTION_NAME, "getSDKOrderId onSuccess orderInfo=" + StringUtils.objectToString(orderId));
                    // The timestamp is the current time in milliseconds as a decimal string, set
                    // before the listener sees the order, so both the listener and the stored
                    // result carry it.
                    orderId.setTimestamp(String.valueOf(System.currentTimeMillis()));
                    if(null != chain.listener){
                        chain.listener.getOrderIdEnd(1, "SUCCESS", orderId);
                    }
                    GetOrderIdAction.this.setPurchaseResult(new PurchaseResult(1,1,"SUCCESS",true,orderId));
                    chain.finished(ACTION_NAME, 1, 1, "SUCCESS", null);

                }

                @Override
                public void onError(int errorCode, String errorMsg, Map<String, Object> ext) {
                    if(null != chain.listener){
                        chain.listener.getOrderIdEnd(20020, errorMsg, null);
                    }
                    // Unlike failure and cancel, errors go through netErrorCallback with ext and
                    // code 20020, and no purchase result is set.
                    netErrorCallback(chain.getContext(), chain, ACTION_NAME, 20020, errorMsg, ext);

                }

                @Override
                public void onCancel() {
                    LogHelper.i(ACTION_NAME, "getSDKOrderId onCancel");
                    if(null != chain.listener){
                        chain.listener.getOrderIdEnd(20021, "CANCEL", null);
                    }
                    // Cancel finishes with status -1 but keeps code 20021.
                    chain.finished(ACTION_NAME, -1, 20021, "CANCEL", null);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            if(chain.listener != null){
                chain.listener.getOrderIdEnd(20021, e.toString(), null);
            }
            exceptionCallback(chain.getContext(), chain, ACTION_NAME,20021,e);
        }
    }

}
