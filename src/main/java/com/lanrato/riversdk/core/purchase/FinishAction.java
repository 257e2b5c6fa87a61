/*
 * Ends a limited-purchase chain by reporting error 20080 with the message LIMITED_PURCHASE_CANCEL
 * through the chain's onError; the store purchase list it receives is ignored.
 */
package com.lanrato.riversdk.core.purchase;

import com.lanrato.riversdk.core.purchase.Action;
import com.lanrato.riversdk.core.purchase.ActionChain;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;

public class FinishAction extends Action<List<StorePurchaseData>, PurchaseResult<Object>> {
    public static final String NAME = "FinishAction";

    /**
     * The name is passed to the Action base; callers use NAME.
     */
    public FinishAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(ActionChain actionChain, List<StorePurchaseData> storePurchaseDatas) {
        // Report the limited purchase as cancelled
        // 限购的情况进行处理

        actionChain.onError(
                20080,
                "LIMITED_PURCHASE_CANCEL",
                null);
    }
}
