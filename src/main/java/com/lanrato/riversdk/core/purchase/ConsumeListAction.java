/*
 * Consumes, through the purchase handler, the store purchases whose purchase type is 1, and
 * reports the outcome to the chain's optional listener and to the chain itself. run filters the
 * incoming list, sends consumeStart, and ends the chain early when nothing is left. Otherwise it
 * hands the filtered list to acknowledgeAll, whose callback turns each outcome (cancel, error,
 * failure, success) into a consumeEnd call followed by chain.finished. On success, the returned
 * map is used to mark consumed items and log failed ones before the action's purchase result is
 * set.
 */
package com.lanrato.riversdk.core.purchase;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.ActionChain;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConsumeListAction extends Action<List<StorePurchaseData>,PurchaseResult<List<StorePurchaseData>>> {

    public static final String ACTION_NAME = "ConsumeListAction";

    public ConsumeListAction(String mName) {
        super(mName);
    }

    @Override
    public void run(ActionChain actionChain, List<StorePurchaseData> purchaseList){
        LogHelper.i(name, "comsumeLisyAsyn purchaseList="+ StringUtils.objectToString(purchaseList));
        
        ActionChain chain = actionChain;

        // 过滤出属于消耗类型的商品进行消耗
        final List<StorePurchaseData> comsumePurchaseList = filterByType(purchaseList, 1);

        // Listener Callback
        PurchaseListener listener = chain.listener;
        if(listener != null){
            // consumeStart is sent before the empty check, so the listener sees a start even for a
            // null or empty list.
            listener.consumeStart(comsumePurchaseList);
        }
        // Covers both a null input and a list where no entry had type 1; the chain finishes with
        // status 0 and the purchase handler is never called.
        if(null == comsumePurchaseList || comsumePurchaseList.size() == 0){
            LogHelper.w(name, "comsumeLisyAsyn error! the purchases is empty!");
            // Listener Callback
            if(listener != null){
                listener.consumeEnd(20041, "comsumeLisyAsyn error! the purchases is empty!", null, null);
            }
            // purchase callback
            chain.finished(name, 0, 20040, "comsumeLisyAsyn error! the purchases is empty!", null);
            return;
        }

        try{
            // start consume
            chain.purchaseHandler.acknowledgeAll(chain.getContext(), comsumePurchaseList, new PurchaseCallback<Map<String, Object>>() {
                @Override
                public void onCancel() {
                    LogHelper.w(name, "comsumeLisyAsyn cancel!");
                    if(chain.listener != null){
                        chain.listener.consumeEnd(20041, "CANCEL", null, null);
                    }
                    // Cancel passes -1 as both status and code, while the error and failure paths
                    // forward the handler's errorCode.
                    chain.finished(name, -1, -1, "CANCEL", null);
                }

                @Override
                public void onError(int errorCode, String errorMsg, Map<String, Object> ext) {
                    LogHelper.w(ConsumeListAction.this.name, "comsumeLisyAsyn error! code="+errorCode+ " errorMsg=" + errorMsg);
                    if(chain.listener != null){
                        chain.listener.consumeEnd(20041, errorMsg, null, null);
                    }
                    // onError forwards ext to the chain with status 2, while onFailure passes null
                    // with status 0.
                    chain.finished(name, 2, errorCode, errorMsg, ext);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    LogHelper.w(ConsumeListAction.this.name, "comsumeLisyAsyn error! code="+errorCode+ " errorMsg=" + errorMsg);
                    if(chain.listener != null){
                        chain.listener.consumeEnd(20041, errorMsg, null, null);
                    }
                    chain.finished(name, 0, errorCode, errorMsg, null);
                }

                @Override
                public void onSuccess(Map<String,Object> returnMap) {
                    LogHelper.i(ConsumeListAction.this.name, "comsumeLisyAsyn success!!");
                    LogHelper.i(ConsumeListAction.this.name, returnMap);
                    // A null map skips status marking and the listener's consumeEnd, but the
                    // action still records success and finishes the chain below.
                    if(returnMap != null){

                        // The cast checks only the raw List type; a missing key gives null, which
                        // consumeSucc ignores.
                        List<StorePurchaseData> consumeSucList = (List<StorePurchaseData>)returnMap.get("CONSUME_SUCCESS_LIST");
                        consumeSucc(consumeSucList);

                        Map<StorePurchaseData, PurchaseResult> consumeFailMap = (Map<StorePurchaseData, PurchaseResult>) returnMap.get("CONSUME_FAIL_MAP");
                        consumeFailed(consumeFailMap);

                        if(chain.listener != null){
                            chain.listener.consumeEnd(1, "SUCCESS", consumeSucList, consumeFailMap);
                        }
                    }
                    // The stored result holds the whole filtered list, including entries that were
                    // reported in CONSUME_FAIL_MAP.
                    ConsumeListAction.this.setPurchaseResult(new PurchaseResult(1,1,"SUCCESS",true,comsumePurchaseList));
                    chain.finished(ACTION_NAME, 1, 1, "SUCCESS", null);

                }
            });
        }catch (Exception e){
            e.printStackTrace();
            if(chain.listener != null){
                chain.listener.consumeEnd(20041, e.toString(), null, null);
            }
            // Catches anything thrown on this thread while acknowledgeAll is being started, such
            // as a null purchaseHandler, and reports it with code 20040.
            exceptionCallback(chain.getContext(), chain, name,20040,e);
        }
    }

    /**
     * Sets consume status 1 on each purchase the handler reported as consumed; a null or empty
     * list changes nothing.
     */
    private void consumeSucc(List<StorePurchaseData> succList) {
        LogHelper.i(ACTION_NAME, "consumeSucc succList:" + StringUtils.objectToString(succList));
        if (null != succList && succList.size() != 0) {
            for (StorePurchaseData data : succList) {
                data.setConsumeStatus(1);
            }
        }
    }

    /**
     * Only logs each failed purchase with its result; the entries are not modified, so their
     * consume status stays as it was.
     */
    private void consumeFailed(Map<StorePurchaseData, PurchaseResult> failMap) {
        LogHelper.i(ACTION_NAME, "consumeFailed failMap:" + StringUtils.objectToString(failMap));
        if (failMap != null && failMap.size() > 0) {
            Iterator<Map.Entry<StorePurchaseData, PurchaseResult>> iterator = failMap.entrySet().iterator();
            LogHelper.w(ACTION_NAME, name + " consume Faild data start!");
            while (iterator.hasNext()) {
                Map.Entry<StorePurchaseData, PurchaseResult> entry = iterator.next();
                StorePurchaseData k = entry.getKey();
                PurchaseResult e = entry.getValue();
                LogHelper.w(ACTION_NAME, "----------");
                LogHelper.w(ACTION_NAME, "StorePurchaseData = " + StringUtils.objectToString(k));
                LogHelper.w(ACTION_NAME, "purchaseResult = " + StringUtils.objectToString(e));
            }
            LogHelper.w(ACTION_NAME, name + " consume Faild data end!");
        }
    }

    /**
     * 按照商品消耗类型进行过滤
     */
    protected List<StorePurchaseData> filterByType(List<StorePurchaseData> allStorePurchaseDatas, int purchaseType) {
        // Returns the same reference, not a copy, when the input is null or empty, so callers must
        // still handle null.
        if (allStorePurchaseDatas == null || allStorePurchaseDatas.size() == 0) {
            return allStorePurchaseDatas;
        }
        // Otherwise a new list is built in input order, and the caller's list is left as it was.
        List<StorePurchaseData> storePurchaseDatas = new ArrayList<StorePurchaseData>();
        for (StorePurchaseData storePurchaseData : allStorePurchaseDatas) {
            if (storePurchaseData.getPurchaseType() == purchaseType) {
                storePurchaseDatas.add(storePurchaseData);
            }
        }
        return storePurchaseDatas;
    }
}
