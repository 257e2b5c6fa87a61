/*
 * Reports each non-successful purchase callback to RiverDataMonitor, then forwards the event
 * without changing its status. Status 1 passes straight through. For other codes, it takes
 * errorCode and errorMsg from the params, folds in the optional "ext" value, and maps purchaseStep
 * to a stage name and its stage id. It then sends one tracking call with a new OrderFactory order
 * and one without.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.text.TextUtils;

import com.lanrato.riversdk.core.callback.event.CallbackEvent;
import com.lanrato.riversdk.core.purchase.CallbackHandler;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.flow.stage.StageIdFinder;
import com.lanrato.riversdk.core.purchase.OrderFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 充值失败统计
 */
public class PurchaseFailedTrackStage extends CallbackHandler {

    public PurchaseFailedTrackStage(Activity context, CallbackHandler nextHandler) {
        super(context, nextHandler);
    }

    @Override
    protected int handle(CallbackEvent event) {
        // getParams() is dereferenced without a check below, so callbacks with a non-success
        // status must carry a params map.
        CallbackEvent.CallbackParams callbackParams = event.getCallbackParams();
        int code = callbackParams.getStatusCode();
        if (code == 1) {
            return super.handle(event);
        }

        Map<String, String> params = callbackParams.getParams();
        String errorCode = params.get("errorCode");
        String errorMsg = params.get("errorMsg");
        // For cancellation, ext replaces the error code; it is removed from the map either way, so
        // mergeMessage never sees it for -1.
        if (code == -1 && params.containsKey("ext")) {
            String ext = params.remove("ext");
            if (!TextUtils.isEmpty(ext)) {
                errorCode = ext;
            }
        }
        // Removes ext from params for other codes too, so later handlers never see it.
        errorMsg = mergeMessage(code, errorMsg, params);
        String step = params.get("purchaseStep");
        String stage = toEventName(step);

        Map<String, String> trackParams = new HashMap<>();
        trackParams.put("statusCode", String.valueOf(code));
        trackParams.put("errorCode", errorCode);
        trackParams.put("msg", errorMsg);
        trackParams.put("sdkOrderId", params.get("sdkOrderId"));
        trackParams.put("sdkTransId", params.get("sdkTransId"));
        trackParams.put("coOrderId", params.get("coOrderId"));
        trackParams.put("stage", stage);
        // Looked up under the "purchase" group with the mapped stage name, so unknown steps query
        // "unknown".
        trackParams.put("stageId", String.valueOf(StageIdFinder.getInstance().getStageId("purchase", stage)));
        RiverDataMonitor.getInstance().trackPurchaseFailed(callbackParams.getPurchaseInfo(), OrderFactory.create(), trackParams);
        RiverDataMonitor.getInstance().trackPurchaseFailed(callbackParams.getPurchaseInfo(), trackParams);
        return super.handle(event);
    }

    /**
     * 将ext的消息追加到原始消息之后
     *
     * @param originalCode 状态码
     * @param orignalMsg   原始消息
     * @param params       回调事件中的params Map
     */
    private String mergeMessage(int originalCode, String orignalMsg, Map<String, String> params) {
        if (originalCode == -1) {
            return orignalMsg;
        }
        if (!params.containsKey("ext")) {
            return orignalMsg;
        }

        String ext = params.remove("ext");
        // Example: errorMsg "[10000]fail" with ext "timeout" gives "[10000]fail-timeout"; an empty
        // ext, or one equal to the message, leaves the message unchanged.
        if (TextUtils.isEmpty(ext) || ext.equals(orignalMsg)) {
            return orignalMsg;
        }

        return orignalMsg + "-" + ext;
    }

    /**
     * 阶段key，未知阶段使用unknown
     */
    private String toEventName(String val) {
        // Matching is exact and case-sensitive; each action and its subscription or list variant
        // share one end event, so ConsumeListAction gives consume_end.
        String eventName = "unknown";
        if (TextUtils.isEmpty(val)) {
            return eventName;
        }

        switch (val) {
            case "InitAction":
            case "SubsInitAction":
                eventName = "init_end";
                break;
            case "QueryAction":
            case "SubsQueryAction":
                eventName = "query_product_end";
                break;
            case "ConsumeAction":
            case "ConsumeListAction":
                eventName = "consume_end";
                break;
            case "DeliverAction":
            case "DeliverAsyncAction":
                eventName = "deliver_end";
                break;
            case "InAppPurchaseAction":
            case "SubsPurchaseAction":
                eventName = "inapp_purchase_end";
                break;
            case "GetOrderIdAction":
            case "GetOrderIdAsyncAction":
                eventName = "get_orderid_end";
                break;
            case "AcknowledgeAction":
            case "SubsAckListAction":
                eventName = "acknowledge_end";
                break;
            default:
                break;
        }

        return eventName;
    }
}
