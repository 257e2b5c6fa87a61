package com.lanrato.riversdk.core.purchase.action.chain;

import android.content.Context;

import com.lanrato.riversdk.core.purchase.Action;
import com.lanrato.riversdk.core.purchase.ActionChain;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;

import java.util.List;

/**
 * A purchase chain whose steps hand their result on: when a step finishes with success, the next
 * step gets the data that step produced. It also gives the steps the purchase (params, orderInfo),
 * the store handler (purchaseManager) and the stage listener (purchaseListener) under the names
 * they use.
 */
public class RealActionChain extends ActionChain {

    public PurchaseListener purchaseListener;
    /** The purchase the chain runs for. */
    public final PurchaseInfo params;
    /** The purchase the chain runs for; the same object as params. */
    public final PurchaseInfo orderInfo;
    /** The store handler of the chain's platform. */
    public final PurchaseHandler purchaseManager;

    public RealActionChain(Context context, List<Action> actions, int currentIndex,
                           PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        this(context, actions, currentIndex, purchaseHandler, purchaseAction, "");
    }

    public RealActionChain(Context context, List<Action> actions, int currentIndex,
                           PurchaseHandler purchaseHandler, PurchaseAction purchaseAction, String actionFlow) {
        super(context, actions, currentIndex, purchaseHandler, purchaseAction, actionFlow);
        // Taken from the base chain at construction. setListener keeps both fields in step
        // afterwards.
        this.purchaseListener = listener;
        // params and orderInfo both hold the base chain's purchaseInfo as it was at construction.
        // Being final, they do not follow a later reassignment.
        this.params = purchaseInfo;
        this.orderInfo = purchaseInfo;
        this.purchaseManager = purchaseHandler;
    }

    public Context context() {
        return getContext();
    }

    @Override
    public void setListener(PurchaseListener listener) {
        super.setListener(listener);
        this.purchaseListener = listener;
    }

    @Override
    protected ActionChain createChain(Context context, List<Action> actions, int currentIndex,
                                      PurchaseHandler purchaseHandler, PurchaseAction action, String actionFlow) {
        // Each subclass overrides this, so the chain that runs the next step keeps the subclass's
        // handling.
        return new RealActionChain(getContext(), actions, currentIndex, purchaseHandler, action, actionFlow);
    }

    @Override
    protected void onStepResult(String actionName, PurchaseResult purchaseResult, Object params) {
        // The next step gets the finished step's result data; the step's own params are dropped.
        proceed(purchaseResult.getData());
    }
}
