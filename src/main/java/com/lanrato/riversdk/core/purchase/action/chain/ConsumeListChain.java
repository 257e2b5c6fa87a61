/*
 * Sends purchases through the steps like RealActionChain, except around the consume step. When
 * consuming succeeds, the next step gets the list the consume step was given, not the consume
 * step's result. When consuming fails and a step remains, the chain goes on with that same list
 * instead of failing. Every other step result and failure goes to the parent unchanged.
 */
package com.lanrato.riversdk.core.purchase.action.chain;

import android.content.Context;

import com.lanrato.riversdk.core.purchase.Action;
import com.lanrato.riversdk.core.purchase.ActionChain;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;

import java.util.List;
import java.util.Map;

/**
 * The chain that finishes every pending store purchase: the queried purchases go to the consume
 * step, which takes the one-time products, and then, whatever consuming gave, the same list goes
 * to the acknowledge step, which takes the subscriptions.
 */
public class ConsumeListChain extends RealActionChain {
    private static final String CONSUME_LIST_ACTION = "ConsumeListAction";

    public ConsumeListChain(Context context, List<Action> actions, int currentIndex,
                            PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        super(context, actions, currentIndex, purchaseHandler, purchaseAction);
    }

    public ConsumeListChain(Context context, List<Action> actions, int currentIndex,
                            PurchaseHandler purchaseHandler, PurchaseAction purchaseAction, String actionFlow) {
        super(context, actions, currentIndex, purchaseHandler, purchaseAction, actionFlow);
    }

    @Override
    protected ActionChain createChain(Context context, List<Action> actions, int currentIndex,
                                      PurchaseHandler purchaseHandler, PurchaseAction action, String actionFlow) {
        // A new link must be a ConsumeListChain again, or the later links would fall back to
        // RealActionChain, which passes on the step's result data instead of the list.
        return new ConsumeListChain(getContext(), actions, currentIndex, purchaseHandler, action, actionFlow);
    }

    @Override
    protected void onStepResult(String actionName, PurchaseResult purchaseResult, Object params) {
        if (CONSUME_LIST_ACTION.equals(actionName)) {
            // params is the list the consume step received, so the acknowledge step sees the
            // subscriptions that consuming skipped.
            proceed(params);
            return;
        }
        super.onStepResult(actionName, purchaseResult, params);
    }

    @Override
    protected void handleCallbackFailed(String actionName, int code, String msg, Map<String, Object> ext) {
        // The chain goes on only while a step is left to run. If none is left, the failure reaches
        // the listener through the parent. getPreviousAction is the consume step that just ran, so
        // its params are the same list.
        if (CONSUME_LIST_ACTION.equals(actionName) && currentIndex < actions.size()) {
            proceed(getPreviousAction().getParams());
            return;
        }
        super.handleCallbackFailed(actionName, code, msg, ext);
    }
}
