/*
 * Wraps the outer PurchaseCallback and normalises codes before forwarding them. On cancel, error
 * or failure, it looks at the last action the ActionChain has run, using currentIndex and actions.
 * It turns the incoming code into a code in the 20000–20060 range for that action's name. It then
 * calls finishAction, which marks the owning PurchaseAction finished, and forwards the mapped
 * code. A successful result is forwarded unchanged after the action is marked finished.
 */
package com.lanrato.riversdk.core.purchase;

import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.ReflectionUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.ActionChain;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 最外层的PurchaseCallback，根据当前执行到的action对错误码进行统一映射后再回调给外部
 */
public class BasePurchaseListener implements PurchaseCallback{
    /**
     * Only the three-argument constructor sets this, so it may be null; finishAction and onSuccess
     * then skip markFinished.
     */
    protected PurchaseAction purchaseAction;
    protected ActionChain actionChain;
    protected PurchaseCallback listener;

    public BasePurchaseListener(ActionChain actionChain, PurchaseCallback listener) {
        this.actionChain = actionChain;
        this.listener = listener;
    }

    public BasePurchaseListener(PurchaseAction PurchaseAction, ActionChain actionChain,
                                PurchaseCallback listener) {
        this.purchaseAction = PurchaseAction;
        this.actionChain = actionChain;
        this.listener = listener;
    }

    /**
     * 错误码的映射，根据当前执行到的action名称统一映射为20xxx的错误码
     */
    private int mapErrorCode(int originCode, boolean isErrorType) {
        // currentIndex is read as one past the last action that ran, so currentIndex 3 looks at
        // actions.get(2). With 0, nothing has run and the code passes through unchanged.
        if(actionChain != null && actionChain.currentIndex > 0 && actionChain.currentIndex <= actionChain.actions.size()){
            int remapCode = 0;
            //如果已经是正确规范的20xxx，就不用再进行一次转化了
            if(20000 <= originCode && originCode <= 20060){
                remapCode = originCode;
            }else{
                // The match is on the action's name string. A name not listed below falls to
                // default and keeps its original code.
                String lastActionClsSimpleName = actionChain.actions.get(actionChain.currentIndex-1).name;
                switch (lastActionClsSimpleName){
                    case "InitAction":
                    case "SubsInitAction":
                        remapCode = 20000;
                        break;
                    case "QueryAction":
                    case "SubsQueryAction":
                        remapCode = 20010;
                        break;
                    case "GetOrderIdAsyncAction":
                    case "GetOrderIdAction":
                        // isErrorType chooses between the paired codes: 20020 when the message
                        // contains "10001", 20021 otherwise.
                        remapCode = isErrorType ? 20020 : 20021;
                        break;
                    case "InAppPurchaseAction":
                        remapCode = 20030;
                        break;
                    case "SubsPurchaseAction":
                        remapCode = 20030;
                        break;
                    case "ConsumeAction":
                        remapCode = 20040;
                        break;
                    case "ConsumeListAction":
                        remapCode = 20041;
                        break;
                    case "AcknowledgeAction":
                        remapCode = 20045;
                        break;
                    case "SubsAckListAction":
                        remapCode = 20046;
                        break;
                    case "DeliverAsyncAction":
                    case "DeliverAction":
                        remapCode = isErrorType ? 20050 : 20051;
                        break;
                    default:
                        remapCode = originCode;
                        break;
                }
            }
            return remapCode;
        }
        return originCode;
    }

    @Override
    public void onCancel() {
        // Cancel is mapped from -1. After ConsumeAction this gives 20040; if no action has run it
        // stays -1.
        int relMappedCode = mapErrorCode(-1, false);
        finishAction(relMappedCode, "取消", null);
        if(listener != null) {
            Map<String, Object> extMsg = new HashMap<>();
            //ext_msg中的是我们里面的状态码，重新映射后的状态码
            extMsg.put("EXT_MSG", relMappedCode);
            // The outer listener sees cancel as onError with code -1, not as onCancel. The mapped
            // code travels in the map under "EXT_MSG".
            listener.onError(-1, "Recharge canceled", extMsg);
        }
    }

    @Override
    public void onError(int errCode, String errMsg, Map es) {
        // A null message counts as false. For example, code 5 with a message containing "10001"
        // after DeliverAction becomes 20050; without it, 20051.
        boolean isErrorType = errMsg != null && errMsg.contains(String.valueOf(10001));
        int relMappedCode = mapErrorCode(errCode, isErrorType);
        finishAction(relMappedCode, errMsg, es);
        if(listener != null) {
            listener.onError(relMappedCode, errMsg, es);
        }
    }

    /**
     * 通知当前的PurchaseAction流程已结束
     */
    protected void finishAction(int errCode, String errMsg, Map es) {
        // Subclasses can override this hook with the mapped code and message; the base version
        // only marks the action finished.
        if(this.purchaseAction != null) {
            this.purchaseAction.markFinished();
        }
    }

    @Override
    public void onFailure(int errorCode, String errMsg) {
        // Same rule as onError: the message text, not the code, decides between the paired codes.
        boolean isErrorType = errMsg != null && errMsg.contains(String.valueOf(10001));
        int relMappedCode = mapErrorCode(errorCode, isErrorType);
        finishAction(relMappedCode, errMsg, null);
        if(listener != null) {
            listener.onFailure(relMappedCode, errMsg);
        }
    }

    @Override
    public void onSuccess(Object result) {
        // Success skips finishAction and mapping; the result object reaches the outer listener as
        // is.
        if(this.purchaseAction != null) {
            this.purchaseAction.markFinished();
        }
        if(listener != null) {
            listener.onSuccess(result);
        }
    }

    @Deprecated
    private String appendExtMsg(String errMsg, Map es) {
        // errMsg comes back unchanged when there is no map or no "ext_msg" key. Otherwise a
        // non-empty ext value that differs from errMsg is appended, so "timeout" with "E1" becomes
        // "timeout-E1"; a null value counts as empty.
        if(es == null || !es.containsKey("ext_msg")) {
            return errMsg;
        } else {
            Object extMsgObject = es.get("ext_msg");
            if(extMsgObject == null) {
                extMsgObject = "";
            }

            String extMsg = extMsgObject.toString();
            if(!TextUtils.isEmpty(extMsg) && !extMsg.equals(errMsg)) {
                errMsg = errMsg + "-" + extMsg;
            }

            return errMsg;
        }
    }

    @Deprecated
    private final void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int resultCode, String resultMsg) {
        try {
            // The monitor is found by class name, its static getInstance is called, then its
            // trackPurchaseFailed. Every reflective exception is printed and swallowed, so a
            // missing class or method ends the call quietly.
            Class monitorClass = Class.forName("com.lanrato.riversdk.core.monitor.RiverDataMonitor");

            try {
                Method getInstanceMethod = monitorClass.getDeclaredMethod("getInstance", new Class[0]);
                ReflectionUtils.makeAccessible(getInstanceMethod);

                try {
                    Object riverDataMonitor = getInstanceMethod.invoke((Object)null, new Object[0]);

                    try {
                        Method trackMethod = monitorClass.getDeclaredMethod("trackPurchaseFailed",
                                new Class[]{PurchaseInfo.class, PlatformInfo.Platform.class, Integer.TYPE, String.class});
                        ReflectionUtils.makeAccessible(trackMethod);
                        // Integer.TYPE in the lookup matches a primitive int parameter; the boxed
                        // value is unboxed by invoke.
                        trackMethod.invoke(riverDataMonitor, new Object[]{purchaseInfo, platform, Integer.valueOf(resultCode), resultMsg});
                    } catch (IllegalAccessException ex) {
                        ex.printStackTrace();
                    } catch (InvocationTargetException ex) {
                        ex.printStackTrace();
                    }
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                } catch (InvocationTargetException ex) {
                    ex.printStackTrace();
                }
            } catch (NoSuchMethodException ex) {
                ex.printStackTrace();
            }
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }

    }
}
