/*
 * Handles a store purchase that still has to be delivered. With tips on, it shows a resupply
 * dialog, and when the dialog returns a server reply it stores a result and passes the purchase
 * down the chain. A null purchase, tips off, a thrown exception, a dialog failure, a cancel or a
 * contact-service request instead records an error result with 20060 and ends the flow through
 * netErrorCallback. The optional ContactServiceListener is called only when the dialog reports a
 * contact-service choice.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.action.chain.RealActionChain;
import com.lanrato.riversdk.core.purchase.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.ContactServiceAction;
import com.lanrato.riversdk.core.ResupplyManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * 补单
 * 成功: 继续下一步
 * 失败: 结束链路
 */
public class ResupplyAction extends Action<StorePurchaseData, PurchaseResult<StorePurchaseData>> {
    public static final String ACTION_NAME = "ResupplyAction";
    /**
     * True unless the three-argument constructor passes false.
     */
    private boolean showTips = true;
    private ContactServiceListener contactServiceListener;

    public ResupplyAction(String name, ContactServiceListener contactServiceListener) {
        super(name);
        this.contactServiceListener = contactServiceListener;
    }

    public ResupplyAction(String name, ContactServiceListener contactServiceListener,boolean showTips) {
        super(name);
        this.contactServiceListener = contactServiceListener;
        this.showTips = showTips;
    }

    @Override
    public void run(ActionChain chain, StorePurchaseData params) {
        final RealActionChain realChain = (RealActionChain) chain;
        if (params == null) {
            onResupplyError(realChain.getContext(), realChain, params, ACTION_NAME, 20060, "", null);
            return;
        }
        try {
            if (showTips) {
                startResupply(realChain, params);
            }else {
                // With tips off the purchase is handed to ResupplyManager to be saved, and the
                // flow still ends as an error with 20060.
                ResupplyManager.getInstance().saveStorePurchaseData(params);
                onResupplyError(realChain.getContext(), realChain, params, ACTION_NAME, 20060, "", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onResupplyError(realChain.getContext(), realChain, params, ACTION_NAME, 20060, "", null);
        }
    }

    private void startResupply(final RealActionChain realChain, final StorePurchaseData data) {
        PurchaseListener purchaseListener = realChain.purchaseListener;
        if (purchaseListener != null) {
            purchaseListener.resupplyStart(data);
        }

        // The chain's context must be an Activity; otherwise the ClassCastException is caught in
        // run and the step ends with 20060.
        final Activity activity = (Activity) realChain.getContext();
        ResupplyManager.getInstance().showResupplyDialog(activity, data, new ContactServiceAction<JSONObject>() {
            @Override
            public void onResupplySuccess(JSONObject content) {
                PurchaseListener purchaseListener = realChain.purchaseListener;
                if (purchaseListener != null) {
                    purchaseListener.resupplyEnd(STATUS_SUCCESS, "SUCCESS", data);
                }
                if (content == null) {
                    onResupplyFailure(null);
                    return;
                }
                // A result of 1 stores a successful result with code 1. Any other value, including
                // 0 from a missing field, stores a failed result with 20060. In both cases the
                // purchase is passed on.
                int result = content.optInt("result");
                String content_msg = content.optString("msg");
                if (result == 1) {
                    storeResult(data, true, STATUS_SUCCESS, 1, content_msg);
                } else {
                    storeResult(data, false, STATUS_FAILED, 20060, content_msg);
                }
                realChain.proceed(data);
            }

            @Override
            public void onResupplyFailure(String msg) {
                // A null or empty message is replaced by the localized network error text.
                if (TextUtils.isEmpty(msg)) {
                    msg = ResourceUtils.getString(realChain.getContext(), "r1_network_error");
                }
                PurchaseListener purchaseListener = realChain.purchaseListener;
                if (purchaseListener != null) {
                    purchaseListener.resupplyEnd(20060, msg, data);
                }
                onResupplyError(realChain.getContext(), realChain, data, ACTION_NAME, 20060, msg, null);

            }

            @Override
            public void onResupplyCancel() {
                // A cancel, like a contact-service request, takes the failure path with a null
                // message, so it ends with the network error text.
                onResupplyFailure(null);
            }

            @Override
            public void onContactService() {
                if (contactServiceListener != null) {
                    contactServiceListener.contactCS(activity);
                }
                onResupplyFailure(null);
            }
        });
    }


    private void onResupplyError(Context context, RealActionChain realChain, StorePurchaseData data, String action, int errorCode, String msg, Map<String, Object> params) {
        String errMsg = msg;
        if (TextUtils.isEmpty(errMsg)) {
            errMsg = ResourceUtils.getString(context, "r1_network_error");
        }
        // The stored result carries STATUS_ERROR and the message with "[10001]" in front;
        // netErrorCallback then adds the same prefix to the message it gives to finished.
        this.storeResult(data, false, STATUS_ERROR, 20060, "[10001]" + errMsg);
        super.netErrorCallback(context, realChain, action, errorCode, errMsg, params);
    }


    private void storeResult(StorePurchaseData data, boolean success, int status, int errorCode, String msg) {
        // Arguments are passed in the order status, errorCode, msg, success, data, the same order
        // the other actions use for PurchaseResult.
        setPurchaseResult(new PurchaseResult<>(status, errorCode, msg, success, data));
    }

    /**
     * 联系CS 业务接口
     */
    public interface ContactServiceListener {
        /**
         * 进行CS联系业务操作
         */
        void contactCS(Activity activity);
    }
}
