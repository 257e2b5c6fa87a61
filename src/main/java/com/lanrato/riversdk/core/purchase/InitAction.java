/*
 * Queries the purchase state through chain.purchaseHandler using the given platform config before
 * a purchase goes further. run sends initStart, ends the chain when the config is null, and
 * otherwise calls queryPurchaseState with the chain context. Success does not finish the chain: it
 * calls chain.proceed with the returned Integer state, so the next action receives it as input.
 * Cancel, failure and error finish the chain with statuses -1, 0 and 2.
 */
package com.lanrato.riversdk.core.purchase;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.ActionChain;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;

import java.util.Map;

public class InitAction extends Action<PlatformInfo.PlatformConfig, PurchaseResult<Integer>> {

    public static final String ACTION_NAME = "InitAction";

    public InitAction(String name) {
        super(name);
    }

    @Override
    public void run(ActionChain actionChain, PlatformInfo.PlatformConfig config) {
        LogHelper.i(ACTION_NAME, "init config:" + StringUtils.objectToString(config));

        final ActionChain chain = actionChain;
        // Listener Callback
        PurchaseListener listener = chain.listener;
        if (listener != null) {
            // initStart and every initEnd carry chain.purchaseInfo, not the config.
            listener.initStart(chain.purchaseInfo);
        }

        // A null config finishes the chain with status 0 and code 20000, and the store is not
        // queried.
        if (null == config) {
            LogHelper.w(ACTION_NAME, "can't not start purchase! the params is null!");
            // Listener Callback
            if (listener != null) {
                listener.initEnd(20000, "can't not start purchase! the params is null!", chain.purchaseInfo);
            }
            // purchase callback
            chain.finished(ACTION_NAME, 0, 20000, "can't not start purchase! the params is null!", null);
            return;
        }

        try {
            // The context is passed as it is, with no Activity cast.
            chain.purchaseHandler.queryPurchaseState(chain.getContext(), config,
                    new PurchaseCallback<Integer>() {
                        @Override
                        public void onCancel() {
                            LogHelper.w(ACTION_NAME, "init onCancel");
                            if (chain.listener != null) {
                                chain.listener.initEnd(20000, "CANCEL", chain.purchaseInfo);
                            }
                            // Cancel gives the chain -1 as both status and code, while the
                            // listener gets 20000.
                            chain.finished(ACTION_NAME, -1, -1, "CANCEL", null);
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            LogHelper.w(ACTION_NAME, "init onFailure statusCode = " + errorCode + " errorMsg = " + errorMsg);
                            if (chain.listener != null) {
                                chain.listener.initEnd(20000, errorMsg, chain.purchaseInfo);
                            }
                            // The listener gets the fixed 20000; the chain gets the handler's own
                            // errorCode.
                            chain.finished(ACTION_NAME, 0, errorCode, errorMsg, null);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg, Map<String, Object> ext) {
                            LogHelper.w(ACTION_NAME, "init onError statusCode = " + errorCode + " errorMsg = " + errorMsg);
                            if (chain.listener != null) {
                                chain.listener.initEnd(20000, errorMsg, chain.purchaseInfo);
                            }
                            // Of the callback paths, only this one forwards ext to the chain.
                            chain.finished(ACTION_NAME, 2, errorCode, errorMsg, ext);
                        }

                        @Override
                        public void onSuccess(Integer state) {
                            LogHelper.i(ACTION_NAME, "init onSuccess!!");
                            if (chain.listener != null) {
                                chain.listener.initEnd(1, "SUCCESS", chain.purchaseInfo);
                            }
                            // No purchase result is set; the state value becomes the input of the
                            // next action in the chain.
                            chain.proceed(state);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            if (chain.listener != null) {
                chain.listener.initEnd(20000, e.toString(), chain.purchaseInfo);
            }
            // Exceptions thrown on this thread while the query is being started are reported with
            // code 20000.
            exceptionCallback(chain.getContext(), chain, ACTION_NAME, 20000, e);
        }

    }
}
