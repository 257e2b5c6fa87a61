/*
 * Acknowledges a batch of subscription purchases, skips those already marked as acknowledged, and
 * reports the split between successes and failures to the chain's listener. run narrows the input
 * with filterAcknowledged, announces acknowledgeStart with the narrowed list, and stops early if
 * nothing remains. Otherwise acknowledgePurchases answers with a map. Items under
 * CONSUME_SUCCESS_LIST get consume status 1 from markAcknowledged, and items under
 * CONSUME_FAIL_MAP are only logged by logFailures. filterByType and exceptionCallback are
 * inherited from ConsumeListAction.
 */
package com.lanrato.riversdk.core.purchase;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.action.chain.RealActionChain;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @Description 订阅确认列表异步对象
 */
public class AcknowledgeListAction extends ConsumeListAction {


    /**
     * This is the log tag for the private helpers, and it matches the literal passed to finished
     * on success. run's other logging and finished calls use the instance name instead.
     */
    public static final String NAME = "SubsAckListAction";

    public AcknowledgeListAction(String name) {
        super(name);
    }

    @Override
    public void run(final ActionChain chain, final List<StorePurchaseData> originPurchaseList) {
        LogHelper.i(name, "acknowledgeLisyAsyn purchaseList=" + StringUtils.toDebugString(originPurchaseList));
        final RealActionChain realChain = (RealActionChain) chain;
        // The listener is given only the filtered list, so it cannot see which input items the
        // filter dropped.
        final List<StorePurchaseData> unacknowledgedList = filterAcknowledged(originPurchaseList);

        if (realChain.listener != null) {
            realChain.listener.acknowledgeStart(unacknowledgedList);
        }
        // A null or empty filtered list ends the action without calling the purchase manager. The
        // listener receives 20046 and the chain is finished with status code 20045, both without
        // lists.
        if (unacknowledgedList == null || unacknowledgedList.size() == 0) {
            LogHelper.w(name, "acknowledgeLisyAsyn error! the purchases is empty!");
            if (realChain.listener != null) {
                realChain.listener.acknowledgeEnd(20046, "acknowledgeLisyAsyn error! the purchases is empty!", null, null);
            }
            realChain.finished(name, 0, 20045, "acknowledgeLisyAsyn error! the purchases is empty!", null);
            return;
        }

        try {
            realChain.purchaseManager.acknowledgePurchases(realChain.context(), unacknowledgedList, new PurchaseCallback<Map<String, Object>>() {
                @Override
                public void onCancel() {
                    LogHelper.w(name, "acknowledgeLisyAsyn cancel!");
                    if (realChain.listener != null) {
                        realChain.listener.acknowledgeEnd(20046, "CANCEL", null, null);
                    }
                    realChain.finished(name, -1, -1, "CANCEL", null);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    LogHelper.w(name, "acknowledgeLisyAsyn error! code=" + statusCode + " errorMsg=" + errorMsg);
                    if (realChain.listener != null) {
                        realChain.listener.acknowledgeEnd(20046, errorMsg, null, null);
                    }
                    realChain.finished(name, 0, statusCode, errorMsg, null);
                }

                @Override
                public void onError(int statusCode, String errorMsg, Map<String, Object> otherParams) {
                    LogHelper.w(name, "acknowledgeLisyAsyn error! code=" + statusCode + " errorMsg=" + errorMsg);
                    if (realChain.listener != null) {
                        realChain.listener.acknowledgeEnd(20046, errorMsg, null, null);
                    }
                    realChain.finished(name, 2, statusCode, errorMsg, otherParams);
                }

                @Override
                public void onSuccess(Map<String, Object> data) {
                    LogHelper.i(name, "acknowledgeLisyAsyn success!!");
                    LogHelper.i(name, data);
                    // A null data map skips the marking and the listener notification, but the
                    // code still falls through and reports success for the whole filtered list.
                    if (data != null) {
                        // Both values are read through unchecked casts. The map must hold a List
                        // of StorePurchaseData and a Map from StorePurchaseData to PurchaseResult
                        // under these keys, or a ClassCastException follows.
                        List<StorePurchaseData> succList = (List<StorePurchaseData>) data.get("CONSUME_SUCCESS_LIST");

                        markAcknowledged(succList);

                        Map<StorePurchaseData, PurchaseResult> failMap = (Map<StorePurchaseData, PurchaseResult>) data.get("CONSUME_FAIL_MAP");
                        logFailures(failMap);
                        if (realChain.listener != null) {
                            realChain.listener.acknowledgeEnd(1, "SUCCESS", succList, failMap);
                        }

                    }
                    // The stored result wraps every item that was sent, including any that ended
                    // up in the fail map, and its success flag is true regardless of the split.
                    setPurchaseResult(new PurchaseResult<>(1, 1, "SUCCESS", true, unacknowledgedList));
                    realChain.finished("SubsAckListAction", 1, 1, "SUCCESS", null);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (realChain.listener != null) {
                realChain.listener.acknowledgeEnd(20046, e.toString(), null, null);
            }
            exceptionCallback(realChain.context(), realChain, name, 20045, e);
        }
    }

    /**
     * 排除已经确认订阅订单
     */
    private List<StorePurchaseData> filterAcknowledged(List<StorePurchaseData> originPurchaseList) {
        // A null or empty result from the inherited filterByType is returned unchanged, so run's
        // emptiness check deals with it.
        List<StorePurchaseData> unacknowledgedList = filterByType(originPurchaseList, 2);
        if (unacknowledgedList == null || unacknowledgedList.size() == 0) {
            return unacknowledgedList;
        }

        // Walking backwards means remove(i) never shifts an element that is still to be visited.
        // For [A, B, C] with A and C acknowledged, the loop removes C at index 2, checks B at
        // index 1 and then removes A at index 0, leaving [B].
        for (int i = unacknowledgedList.size() - 1; i >= 0; i--) {
            StorePurchaseData dataTmp = unacknowledgedList.get(i);
            // Status 1 is the same mark that markAcknowledged sets, so an item acknowledged in an
            // earlier batch is skipped here.
            if (dataTmp.getConsumeStatus() == 1) {
                LogHelper.i(NAME, "data is already acknowledge!!!" + dataTmp.getOriginPurchaseData());
                unacknowledgedList.remove(i);
            }
        }

        return unacknowledgedList;
    }

    /**
     * 循环标记为已经确认的订阅订单
     */
    private void markAcknowledged(List<StorePurchaseData> succList) {
        LogHelper.i(NAME, "acknowledgeSucc succList:" + StringUtils.toDebugString(succList));
        // Null and empty lists are tolerated. The objects in the list are changed in place before
        // the same list is passed to the listener.
        if (succList != null && succList.size() != 0) {
            for (StorePurchaseData succData : succList) {
                // 标记为已确认成功
                succData.setConsumeStatus(1);
            }
        }
    }

    /**
     * 打印确认失败的数据
     */
    private void logFailures(Map<StorePurchaseData, PurchaseResult> failMap) {
        LogHelper.i(NAME, "acknowledgeFailed failMap:" + StringUtils.toDebugString(failMap));
        // This method only logs, and it leaves the consume status of failed items untouched.
        if (failMap != null && failMap.size() > 0) {
            Iterator<Map.Entry<StorePurchaseData, PurchaseResult>> iterator = failMap.entrySet().iterator();
            LogHelper.w(NAME, name + " acknowledge Faild data start!");
            while (iterator.hasNext()) {
                Map.Entry<StorePurchaseData, PurchaseResult> entry = iterator.next();
                StorePurchaseData purD = entry.getKey();
                PurchaseResult purchaseResult = entry.getValue();
                LogHelper.w(NAME, "----------");
                LogHelper.w(NAME, "StorePurchaseData = " + StringUtils.toDebugString(purD));
                LogHelper.w(NAME, "purchaseResult = " + StringUtils.toDebugString(purchaseResult));
            }
            LogHelper.w(NAME, name + " acknowledge Faild data end!");
        }
    }
}
