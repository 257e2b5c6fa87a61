package com.lanrato.riversdk.core.purchase.action.chain;

import android.content.Context;

import com.lanrato.riversdk.core.purchase.Action;
import com.lanrato.riversdk.core.purchase.ActionChain;
import com.lanrato.riversdk.core.purchase.ActionChainBase;
import com.lanrato.riversdk.core.purchase.PreRegisterEndAction;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.QueryPurchasesAction;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;

/**
 * The chain that finishes a store purchase already made (a pending purchase or the
 * pre-registration reward): it is consumed and delivered like a new one. When the store is
 * queried, the next step gets the store purchase of the chain's product from the list, or null
 * when the store has none. An added pre-registration step runs on the purchase before it is
 * consumed, the other added steps at the end.
 */
public class StorePurchaseChain extends ActionChainBase {

    public StorePurchaseChain(Context context, List<Action> actions, int currentIndex,
                              PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        super(context, actions, currentIndex, purchaseHandler, purchaseAction);
    }

    public StorePurchaseChain(Context context, List<Action> actions, int currentIndex,
                              PurchaseHandler purchaseHandler, PurchaseAction purchaseAction, String actionFlow) {
        super(context, actions, currentIndex, purchaseHandler, purchaseAction, actionFlow);
    }

    @Override
    protected ActionChain createChain(Context context, List<Action> actions, int currentIndex,
                                      PurchaseHandler purchaseHandler, PurchaseAction action, String actionFlow) {
        return new StorePurchaseChain(getContext(), actions, currentIndex, purchaseHandler, action, actionFlow);
    }

    @Override
    protected void onStepResult(String actionName, PurchaseResult purchaseResult, Object params) {
        if (!QueryPurchasesAction.ACTION_NAME.equals(actionName)) {
            super.onStepResult(actionName, purchaseResult, params);
            return;
        }
        StorePurchaseData chainPurchase = null;
        // The query result has to be a list of StorePurchaseData.
        for (Object purchase : (List<?>) purchaseResult.getData()) {
            // The chain's purchase needs a product id. When several store purchases match, the
            // last one in the list is taken.
            if (purchaseInfo.getProductId().equals(((StorePurchaseData) purchase).getProductId())) {
                chainPurchase = (StorePurchaseData) purchase;
            }
        }
        // null goes on when the store holds no purchase of this product, and the next step has to
        // handle it.
        proceed(chainPurchase);
    }

    @Override
    public void appendActions(Action... appendActions) {
        if (appendActions == null) {
            return;
        }
        for (Action action : appendActions) {
            // Looked up again for each action, so every pre-registration step lands right before
            // the consume step, in the order given. Example: Query, Consume, Deliver plus one
            // pre-registration step gives Query, PreRegisterEnd, Consume, Deliver. Without a
            // consume step the action is appended at the end.
            int consumeIndex = indexOfAction("ConsumeAction");
            if (action instanceof PreRegisterEndAction && consumeIndex >= 0) {
                addAction(consumeIndex, action);
            } else {
                super.appendActions(action);
            }
        }
    }
}
