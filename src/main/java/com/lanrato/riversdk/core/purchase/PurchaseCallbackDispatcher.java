/*
 * Normalizes a purchase callback to one of three status codes before passing it down the handler
 * chain: 1 for success, -1 for cancel-like results and 0 for failures no store handler claims.
 * Messages are written into the params map as errorCode, errorMsg and a code-prefixed msg, and a
 * default msg is filled in when the callback has none. On success, handle also sets the event's
 * code to 10000. Other codes go to a store-specific StatusCodeHandler that is created once and
 * cached.
 */
package com.lanrato.riversdk.core.purchase;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.event.CallbackEvent;
import com.lanrato.riversdk.core.purchase.CallbackHandler;
import com.lanrato.riversdk.core.purchase.DefaultErrorCodeHandler;
import com.lanrato.riversdk.core.purchase.ErrorCodeHandler;
import com.lanrato.riversdk.core.purchase.listener.stage.handler.StatusCodeHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 内购，统一错误返回码
 */
public class PurchaseCallbackDispatcher extends CallbackHandler {

    private static final String TAG = "UnitedStatusCodeStage";

    /**
     * Created on first use by obtainHandler and reused for later calls, whatever their platform.
     */
    private StatusCodeHandler handler;

    public PurchaseCallbackDispatcher(Context context, CallbackHandler nextHandler) {
        super(context, nextHandler);
    }

    @Override
    protected int handle(CallbackEvent event) {
        if (dispatch(event.getCallbackParams())) {
            event.code = 10000;
        }
        return super.handle(event);
    }

    /**
     * 统一回调的状态码与消息
     *
     * @param callbackParams 回调参数信息
     * @return 状态码为成功时返回 true
     */
    public boolean dispatch(CallbackEvent.CallbackParams callbackParams) {
        int code = callbackParams.getStatusCode();
        Map<String, String> params = callbackParams.getParams();
        // A missing map is replaced so the puts below work; updateCallbackParams stores it on the
        // callback.
        if (params == null) {
            params = new HashMap<>(8);
        }

        String msg = resolveMessage(code, params);
        LogHelper.w(TAG, "onProcess originalCode:" + code + " originalMsg:" + msg);

        int outCode;
        String outMsg;

        // Success keeps status 1 and adds no error keys.
        if (code == 1) {
            updateCallbackParams(1, params, callbackParams);
            return true;
        }

        // Worked cases: -1 gives errorMsg "[10000]" plus the cancel text and msg "[-1][10000]...";
        // 10003 keeps outCode 10003 but reports errorCode -1, giving msg "[-1][10003]..."; 20070
        // gives errorCode 20070 and msg "[20070][10000]...". All three end with status -1.
        if (isReportedAsCancel(code)) {
            outCode = 10000;

            if (code == -1) { //sdk取消
                // Replaces any incoming msg, including one that resolveMessage kept.
                msg = ResourceUtils.getString(context, "r1_gp_user_canceled");
            } else if (code == 10003) {
                outCode = code;
                code = -1;
            }

            outMsg = "[" + outCode + "]" + msg;
            params.put("errorCode", String.valueOf(code));
            params.put("errorMsg", outMsg);
            putErrorMessage(code, outMsg, params);
            updateCallbackParams(-1, params, callbackParams);
            return false;
        }

        params.put("errorCode", String.valueOf(code));
        params.put("errorMsg", msg);

        // errorCode and errorMsg are set before the store handler runs, so it can read or
        // overwrite them.
        final StatusCodeHandler handler = obtainHandler(callbackParams.getPlatform());
        boolean hasDispatched = handler.dispatch(callbackParams);
        // When the store handler claims the code, status and map are left for it to set; otherwise
        // the failure is reported as status 0 with "[10000]" before the message.
        if (!hasDispatched) {
            outMsg = "[10000]" + msg;
            params.put("errorMsg", outMsg);
            putErrorMessage(code, outMsg, params);
            updateCallbackParams(0, params, callbackParams);
        }
        return false;
    }

    private String resolveMessage(int originalCode, Map<String, String> params) {
        String originalMsg = params.get("msg");
        // A non-empty msg is kept as is; only a missing or empty one gets a default, which is also
        // stored in the map.
        if (!StringUtils.isEmpty(originalMsg)) {
            return originalMsg;
        }

        if (originalCode == -1) { //sdk取消
            originalMsg = ResourceUtils.getString(context, "r1_gp_user_canceled");
        } else if (originalCode == 1) {
            originalMsg = "SUCCESS";
        } else {
            originalMsg = ResourceUtils.getString(context, "r1_gp_purchase_error");
        }

        params.put("msg", originalMsg);
        return originalMsg;
    }

    public StatusCodeHandler obtainHandler(String source) {
        if (handler == null) {
            handler = new HandlerFactory().getHandler(source);
        }
        return handler;
    }

    /**
     * 工厂类
     */
    private static class HandlerFactory {

        public StatusCodeHandler getHandler(String source) {
            if ("oneStore".equals(source)) {
                return new DefaultErrorCodeHandler();
            } else {
                return new ErrorCodeHandler();
            }
        }
    }

    private void putErrorMessage(int code, String msg, Map<String, String> params) {
        // Prefixes the code to an already prefixed message, producing the "[code][outCode]text"
        // form.
        String outMsg = "[" + code + "]" + msg;
        params.put("msg", outMsg);
    }

    private void updateCallbackParams(int code, Map<String, String> params, CallbackEvent.CallbackParams callbackParams) {
        callbackParams.setStatusCode(code);
        callbackParams.setParams(params);
    }

    private boolean isReportedAsCancel(int code) {
        return code == -1
                || code == 20070
                || code == 10003;
    }

}
