/*
 * Base for one step of a purchase flow. A subclass implements run, and each step either passes a
 * value on through the chain or ends the flow with the chain's finished call, giving a status and
 * an error code. start records the input before calling run, so getParams is valid both during and
 * after run. The shared callbacks turn exceptions, network errors and unknown errors into finished
 * calls with STATUS_ERROR or STATUS_FAILED. A step's output is kept with setPurchaseResult so the
 * caller can read it.
 */
package com.lanrato.riversdk.core.purchase;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;

import java.util.HashMap;
import java.util.Map;

public abstract class Action<IN, OUT extends PurchaseResult> {
    public static final int STATUS_CANCEL = -1;
    public static final int STATUS_FAILED = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_ERROR = 2;

    // 各步骤对应的错误码
    private static final Map<String, Integer> ERROR_CODE_MAP = new HashMap<>();

    static {
        ERROR_CODE_MAP.put("ConsumeAction", 20040);
        ERROR_CODE_MAP.put("ConsumeListAction", 20041);
        ERROR_CODE_MAP.put("DeliverAction", 20051);
        ERROR_CODE_MAP.put("DeliverAsyncAction", 20051);
        ERROR_CODE_MAP.put("GetOrderIdAction", 20021);
        ERROR_CODE_MAP.put("GetOrderIdAsyncAction", 20021);
        ERROR_CODE_MAP.put("InAppPurchaseAction", 20030);
        ERROR_CODE_MAP.put("InitAction", 20000);
        ERROR_CODE_MAP.put(QueryAction.ACTION_NAME, 20010);
        ERROR_CODE_MAP.put(QueryProductListAction.ACTION_NAME, 20010);
        ERROR_CODE_MAP.put(QueryPurchases2Action.ACTION_NAME, 20009);
        ERROR_CODE_MAP.put(QueryPurchasesAction.ACTION_NAME, 20009);
        ERROR_CODE_MAP.put("SubsInitAction", 20000);
        ERROR_CODE_MAP.put("SubsPurchaseAction", 20031);
        ERROR_CODE_MAP.put("SubsQueryAction", 20011);
        ERROR_CODE_MAP.put("AcknowledgeAction", 20045);
        ERROR_CODE_MAP.put("SubsAckListAction", 20046);
    }

    private IN params;
    private OUT purchaseResult;
    /**
     * Defaults to true, and because it is public it can be changed directly as well as through
     * setActionCancelable.
     */
    public boolean cancelable = true;

    public final String name;

    public interface Chain {
        void proceed(Object params);

        void proceed(Object params, int status);

        void finished(String action, int status, int errorCode, String msg, Map<String, Object> params);
    }

    public Action(String name) {
        this.name = name;
    }


    public void start(ActionChain chain, IN params) {
        // Stored before run, so run and any later caller of getParams see the same input.
        this.params = params;
        run(chain, params);
    }

    public abstract void run(ActionChain chain, IN params);

    /**
     * 未知异常,复写有需要
     */
    public void unKnownErrorCallback(ActionChain realChain, String action, int errorCode, Map<String, Object> map) {
        realChain.finished(action, STATUS_FAILED, errorCode, "Error during purchase.", map);
    }


    /**
     * 异常回调，针对当前链路中所有业务节点
     */
    public void exceptionCallback(Context context, final ActionChain realChain, String actionName, int errorCode, Exception e) {
        exceptionCallback(context, realChain, actionName, errorCode, e, null);
    }

    /**
     * 异常回调，针对当前链路中所有业务节点
     */
    public void exceptionCallback(Context context, final ActionChain realChain, String actionName, int errorCode, Exception e, Map<String, Object> params) {
        LogHelper.exception(name, e);
        // Uses a fixed English text when there is no context to look up the localized string.
        String msg = context != null ? ResourceUtils.getString(context, "r1_gp_purchase_error") : "Error during purchase.";

        // EXT_MSG holds the exception text and, when there is one, the first stack frame on a new
        // line; deeper frames are dropped.
        StringBuilder builder = new StringBuilder();
        builder.append(e.toString());
        StackTraceElement[] stackTrace = e.getStackTrace();
        if (stackTrace.length >= 1) {
            builder.append(System.getProperty("line.separator"));
            builder.append(stackTrace[0].toString());
        }

        // A map passed in by the caller is written into rather than copied, so it gains the
        // EXT_MSG entry; a null map is replaced by a new one.
        Map<String, Object> callbackParams = params;
        if (callbackParams == null) {
            callbackParams = new HashMap<>(4);
        }
        callbackParams.put("EXT_MSG", builder.toString());
        realChain.finished(actionName, STATUS_ERROR, errorCode, msg, callbackParams);
    }

    /**
     * 网络异常,默认提示统一
     */
    public void netErrorCallback(Context context, final ActionChain realChain, String actionName, int errorCode, String msg, Map<String, Object> params) {
        String errMsg = msg;
        // A null or empty msg is replaced by the localized network error text, and the message
        // given to finished always starts with "[10001]".
        if (TextUtils.isEmpty(errMsg)) {
            errMsg = ResourceUtils.getString(context, "r1_network_error");
        }
        realChain.finished(actionName, STATUS_ERROR, errorCode, "[10001]" + errMsg, params);
    }

    public void setActionCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public IN getParams() {
        return params;
    }

    public OUT getPurchaseResult() {
        return purchaseResult;
    }

    public void setPurchaseResult(OUT data) {
        this.purchaseResult = data;
    }

    public static int getErrorCodeByStep(String action) {
        // A null or empty name gives 10000, and so does a name missing from the map;
        // "DeliverAsyncAction", for example, gives 20051.
        if (TextUtils.isEmpty(action)) {
            return 10000;
        }
        if (ERROR_CODE_MAP.containsKey(action)) {
            return ERROR_CODE_MAP.get(action);
        }
        return 10000;
    }

}
