/*
 * Rewrites a purchase callback's "msg" into localized text, shows it in an error dialog and then
 * passes the event down the handler chain. handle runs processEvent before super.handle, so later
 * handlers see the rewritten params. processEvent first rewrites msg from the codes
 * ErrorMessageParser finds in it. It then lets a store-specific ErrorMessageHandler adjust the
 * dialog params and the map, copies the final msg into the dialog, shows it unless hidden, and
 * writes the status code and map back to the event.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.event.CallbackEvent;
import com.lanrato.riversdk.core.purchase.CallbackHandler;
import com.lanrato.riversdk.core.purchase.ErrorMessageHandler;
import com.lanrato.riversdk.core.purchase.GoogleErrorMapper;
import com.lanrato.riversdk.core.purchase.NoOpErrorMessageHandler;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog.DialogParams;
import com.lanrato.riversdk.core.ErrorMessageParser;

import java.util.List;
import java.util.Map;

/**
 * 优化SDK返回结果消息
 */
public class ErrorMessageStage extends CallbackHandler {

    private static final String TAG = "OptimizeMsgStage";

    /**
     * Created lazily by obtainProcessor on the first event and reused for all later events,
     * whatever their platform.
     */
    private ErrorMessageHandler processor;
    private int dialogThemeColor;
    private boolean hideErrorDialog;

    public ErrorMessageStage(Activity context, int dialogThemeColor, boolean hideErrorDialog, CallbackHandler nextHandler) {
        super(context, nextHandler);
        this.dialogThemeColor = dialogThemeColor;
        this.hideErrorDialog = hideErrorDialog;
    }

    @Override
    protected int handle(CallbackEvent event) {
        processEvent(event);
        return super.handle(event);
    }

    /**
     * 输出优化消息
     *
     * @param event 对应的回调事件
     */
    private void processEvent(CallbackEvent event) {
        Map<String, String> params;

        DialogParams dialogParams = new DialogParams();
        dialogParams.themeColor = dialogThemeColor;
        dialogParams.type = PurchaseErrorTipDialog.Type.GENGERAL;

        CallbackEvent.CallbackParams callbackParams = event.getCallbackParams();
        int originalCode = callbackParams.getStatusCode();
        params = callbackParams.getParams();
        LogHelper.w(TAG, "onProcess originalCode:" + originalCode + " originalMsg:" + params.get("msg"));
        // Runs before the store handler so that handler sees the rewritten msg; the dialog message
        // is read back from the map only after both have run.
        applyErrorMessage(dialogParams, params);

        ErrorMessageHandler messsageProcessor = obtainProcessor(context.getApplicationContext(), callbackParams.getPlatform());
        messsageProcessor.handle(dialogParams, originalCode, params);

        dialogParams.message = params.get("msg");
        showErrorDialog(dialogParams);
        // Writes back the status code read at the start, so this stage changes only the params,
        // never the status code.
        applyStatus(originalCode, params, callbackParams);
    }

    /**
     * 重新构建错误消息
     *
     * @param dialogParams 对话框参数
     * @param params       回调事件中的params Map
     */
    private void applyErrorMessage(DialogParams dialogParams, Map<String, String> params) {
        // 分析错误消息
        List<String> arrStr = ErrorMessageParser.parse(params.get("msg"));
        // A null parse result means msg has no recognizable codes; the message is left unchanged
        // and no tip is set.
        if (arrStr == null) {
            return;
        }

        int code;
        int originalCode;
        String msg = null;
        // Index 0 is read as the original code and index 1 as the output code; a non-numeric value
        // or a list shorter than two ends in the catch below with msg untouched.
        String originalMsg = arrStr.get(0);
        String outMsg = arrStr.get(1);

        try {
            code = Integer.parseInt(outMsg);
            originalCode = Integer.parseInt(originalMsg);
            // Checks run in order and the first match wins, so an output code of 10001 takes
            // precedence over the 20080 check.
            if (code == 10001) {
                msg = ResourceUtils.getString(context, "r1_network_error");
            } else if (code == 10000 && isNormalError(originalCode)) {
                msg = ResourceUtils.getString(context, "r1_gp_purchase_error");
            } else if (10003 == code) {
                msg = ResourceUtils.getString(context, "r1_gp_user_canceled");
                params.put("errorMsg", "[10000]" + msg);
                code = 10000;
            } else if (20080 == originalCode) {
                msg = ResourceUtils.getString(context, "r1_sdk_ingame_resupply_tips");
                params.put("errorMsg", "[10000]" + msg);
                code = 10000;
            }

            // 重新构建消息的code[xx]和message
            if (StringUtils.isNotEmpty(msg)) {
                // Only a branch that found text rebuilds msg; other code pairs keep their message
                // as it was.
                params.put("msg", "[" + originalCode + "][" + code + "]" + msg);
            }

            // Set even when no branch above matched, so 20070 gets an extra tip while keeping its
            // original message.
            if (originalCode == 20070) {
                dialogParams.tip = ResourceUtils.getString(context, "r1_purchase_tips");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示错误提示对话框
     *
     * @param params 对话框参数
     */
    private void showErrorDialog(DialogParams params) {
        if (hideErrorDialog) {
            return;
        }

        // Prefers the stage's own context when it is an Activity, and falls back to the current
        // foreground activity otherwise or when that one is no longer valid.
        Activity activity;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = RiverSDKApplicationProxy.getCurrentActivity();
        }

        if (!CommonUtils.isValidActivity(activity)) {
            activity = RiverSDKApplicationProxy.getCurrentActivity();
        }
        PurchaseErrorTipDialog.showDialog(activity, params);
    }

    /**
     * 更新 CallbackEvent
     *
     * @param code           状态码
     * @param params         回调事件中的params Map
     * @param callbackParams 回调参数
     */
    private void applyStatus(int code, Map<String, String> params, CallbackEvent.CallbackParams callbackParams) {
        callbackParams.setStatusCode(code);
        callbackParams.setParams(params);
    }

    public ErrorMessageHandler obtainProcessor(Context context, String source) {
        if (processor == null) {
            processor = new ProcessorFactory().getProcesser(context, source);
        }
        return processor;
    }

    /**
     * 工厂类
     */
    private static class ProcessorFactory {

        public ErrorMessageHandler getProcesser(Context context, String source) {
            // Exact, case-sensitive match on "oneStore"; any other source, including null, gets
            // GoogleErrorMapper.
            if ("oneStore".equals(source)) {
                return new NoOpErrorMessageHandler(context);
            } else {
                return new GoogleErrorMapper(context);
            }
        }
    }

    /**
     * False only for 20070, -1 and 20080, the codes that get their own text or tip instead of the
     * generic purchase error.
     */
    private boolean isNormalError(int code) {
        return !(code == 20070
                || code == -1 // 用户取消
                || code == 20080); // 缓存订单补发提示
    }
}
