/*
 * Runs a list of purchase steps one at a time. proceed starts the action at an index and hands it
 * a new chain whose currentIndex points one past it. The action reports back through finished with
 * a status, which routes to success, error, failure or cancel handling. On success the chain reads
 * the PurchaseResult stored on the action that just ran, then either continues with that action's
 * params or ends the purchase. Chains built during one run share the same actions list and
 * PurchaseAction, and actionFlow grows as a string of the indices started so far.
 */
package com.lanrato.riversdk.core.purchase;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.PurchaseServerAction;
import com.lanrato.riversdk.core.purchase.Action;
import com.lanrato.riversdk.core.purchase.BasePurchaseListener;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.ChainConfig;
import com.lanrato.riversdk.core.purchase.PurchaseListener;
import com.lanrato.riversdk.core.purchase.action.chain.ActionChainImpl;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ActionChain extends ActionChainImpl implements Action.Chain {

    public static final String TAG = "ActionChain";
    public static final String ERROR_DURING_PURCHASE = "Error during purchase.";
    /**
     * Decimal indices of the actions started so far, in order, e.g. "013"; each proceed appends
     * one and passes the new string to the next chain.
     */
    public String actionFlow;
    /**
     * Once set, these are fixed-size lists from Arrays.asList that record only what the last
     * prependActions or appendActions call added.
     */
    public List<Action> prependedActions = new ArrayList<>();
    public List<Action> appendedActions = new ArrayList<>();
    /**
     * Index of the action this chain starts on proceed(Object). A chain handed to the action at
     * index i holds i + 1, so currentIndex - 1 names the step that reports back here.
     */
    public final int currentIndex;
    public PurchaseHandler purchaseHandler;
    public PurchaseListener listener;

    public PurchaseAction purchaseAction;
    /**
     * Held by reference by every chain created from this one, so inserting steps shifts the
     * indices the other chains hold.
     */
    public List<Action> actions;
    public PurchaseInfo purchaseInfo;
    public PurchaseServerAction serverAction;
    private PurchaseCallback callback;
    public ChainConfig chainConfig;
    /**
     * A soft reference, so getContext can return null once the context has been collected.
     */
    private SoftReference<Context> contextRef;

    public ActionChain(Context context, List<Action> actions, int currentIndex,
                       PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        contextRef = new SoftReference<>(context);
        this.actions = actions;
        this.currentIndex = currentIndex;
        this.purchaseHandler = purchaseHandler;
        this.purchaseAction = purchaseAction;
        this.purchaseInfo = purchaseAction.getPurchaseInfo();
        this.serverAction = purchaseAction.getServerAction();
        // Needs purchaseAction set first. The callback wraps this chain and the purchase listener
        // and receives the final outcome of the run.
        this.callback = createCallback(this.purchaseAction);
        this.listener = purchaseAction.getActionListener();
        this.chainConfig = purchaseAction.getLimitedStrategy();
        // This constructor starts an empty flow; the second one continues the flow of the chain
        // that created it.
        this.actionFlow = "";
    }

    public ActionChain(Context context, List<Action> actions, int currentIndex,
                       PurchaseHandler purchaseHandler, PurchaseAction purchaseAction, String actionFlow) {
        contextRef = new SoftReference<>(context);
        this.actions = actions;
        this.currentIndex = currentIndex;
        this.purchaseHandler = purchaseHandler;
        this.purchaseAction = purchaseAction;
        this.purchaseInfo = purchaseAction.getPurchaseInfo();
        this.serverAction = purchaseAction.getServerAction();
        this.callback = createCallback(this.purchaseAction);
        this.listener = purchaseAction.getActionListener();
        this.chainConfig = purchaseAction.getLimitedStrategy();
        this.actionFlow = actionFlow;
    }

    private PurchaseCallback createCallback(PurchaseAction purchaseAction) {
        return new BasePurchaseListener(this, purchaseAction.getPurchaseListener());
    }

    public Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }

    /**
     * Entry point for actions. Any status other than cancel, success and error goes to
     * handleCallbackFailed.
     */
    @Override
    public void finished(String actionName, int statusCode, int code, String msg, Map<String, Object> ext) {
        LogHelper.d(TAG, "finished step=" + actionName + " statusCode=" + statusCode
                + " errorCode=" + code + " errorMsg=" + msg + " ext=" + ext);
        switch (statusCode) {
            case Action.STATUS_CANCEL:
                handleCallbackCancel(actionName, code, msg, ext);
                break;
            case Action.STATUS_SUCCESS:
                handleCallbackSuccess(actionName, code, msg, ext);
                break;
            case Action.STATUS_ERROR:
                handleCallbackError(actionName, code, msg, ext);
                break;
            default:
                handleCallbackFailed(actionName, code, msg, ext);
                break;
        }
    }

    /**
     * With ext data the outcome is reported as an error that carries it; without ext data it is a
     * plain failure with the code and message.
     */
    protected void handleCallbackFailed(String actionName, int code, String msg, Map<String, Object> ext) {
        LogHelper.d(TAG, "handleCallbackFailed step=" + actionName + " errorCode=" + code + " errorMsg=" + msg + " ext=" + ext);
        if (ext != null) {
            onError(code, msg, ext);
        } else {
            onFailure(code, msg);
        }
    }

    protected void handleCallbackSuccess(String actionName, int code, String msg, Map<String, Object> ext) {
        LogHelper.d(TAG, "handleCallbackSuccess step=" + actionName + " errorCode=" + code + " errorMsg=" + msg + " ext=" + ext);
        // Guards the lookup below; with a non-null list and an index in range, the previous step
        // is currentIndex - 1.
        if (actions == null || currentIndex < 0 || currentIndex > actions.size()) {
            onFailure(10000, ERROR_DURING_PURCHASE);
            return;
        }
        // The action that just ran; its stored result, not the code and message passed in, decides
        // how the flow continues.
        Action preAction = actions.get(currentIndex - 1);
        // Step-specific code, used when no result is stored or when its data has an unexpected
        // type.
        int errorCode = Action.getErrorCodeByStep(actionName);
        PurchaseResult purchaseResult = preAction.getPurchaseResult();
        LogHelper.d(TAG, "curr purchaseResult=" + StringUtils.objectToString(purchaseResult));
        if (purchaseResult == null) {
            onFailure(errorCode, ERROR_DURING_PURCHASE);
            return;
        }
        try {
            if (purchaseResult.isSuccess()) {
                // Success continues with the params the finished step kept, which by default
                // starts the action at currentIndex.
                this.onStepResult(actionName, purchaseResult, preAction.getParams());
            } else {
                // A stored result marked unsuccessful ends the purchase with that result's own
                // code and message.
                onFailure(purchaseResult.getCode(), purchaseResult.getMessage());
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
            onFailure(errorCode, ERROR_DURING_PURCHASE);
        }
    }

    protected void handleCallbackError(String actionName, int code, String msg, Map<String, Object> ext) {
        LogHelper.d(TAG, "handleCallbackError step=" + actionName + " errorCode=" + code + " errorMsg=" + msg + " ext=" + ext);
        onError(code, msg, ext);
    }

    /**
     * Hook for subclasses; the default moves on to the next step.
     */
    protected void onStepResult(String actionName, PurchaseResult purchaseResult, Object params) {
        this.proceed(params);
    }

    /**
     * A cancel with ext data is reported as an error so the data is passed on; without ext data
     * the purchase is cancelled.
     */
    protected void handleCallbackCancel(String actionName, int code, String msg, Map<String, Object> ext) {
        LogHelper.d(TAG, "handleCallbackCancel step=" + actionName + " errorCode=" + code + " errorMsg=" + msg + " ext=" + ext);
        if (ext != null) {
            this.onError(code, msg, ext);
        } else {
            this.onCancel();
        }
    }

    @Override
    public void proceed(Object object) {
        this.proceed(object, this.currentIndex);
    }

    @Override
    public void proceed(Object object, int actionIndex) {
        LogHelper.d(TAG, "proceed index = " + actionIndex + " params=" + StringUtils.objectToString(object));
        // A negative index throws rather than reporting a result.
        if (actionIndex < 0) {
            throw new RuntimeException("proceed error index = " + actionIndex);
        }
        // 流程完成回调结果
        if (actionIndex >= this.actions.size()) {
            LogHelper.w(TAG, actionIndex + " out of bounds!!");
            // An index at or past the list size means the run is over and the result of action
            // actionIndex - 1 becomes the outcome, e.g. with three actions, index 3 reads the
            // result of action 2.
            PurchaseResult purchaseResult = actions.get(actionIndex - 1).getPurchaseResult();
            LogHelper.d(TAG, "pre index=" + (actionIndex - 1) + " purchaseResult=" + StringUtils.objectToString(purchaseResult));
            if (purchaseResult == null) {
                LogHelper.w(TAG, "pre purchaseResult is null!!callback failed!!");
                this.onFailure(10000, ERROR_DURING_PURCHASE);
            } else if (purchaseResult.isSuccess()) {
                try {
                    // A ClassCastException raised while the callback handles the data becomes
                    // failure 10000.
                    this.onSuccess(purchaseResult.getData());
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    this.onFailure(10000, ERROR_DURING_PURCHASE);
                }
            } else {
                LogHelper.w(TAG, "pre purchaseResult is failed!!code=" + purchaseResult.getCode() + " msg:" + purchaseResult.getMessage());
                this.onFailure(purchaseResult.getCode(), purchaseResult.getMessage());
            }
        } else {
            final Action nextAction = this.actions.get(actionIndex);
            LogHelper.d(TAG, "proceed index = " + actionIndex + " currentAction is " + nextAction.name);
            // Cancellation is checked only between steps and stops only an action that declares
            // itself cancelable; other actions still run.
            if (this.isCancelRequested() && nextAction.isCancelable()) {
                LogHelper.d(TAG, "user cancel! currentAction is " + nextAction.name);
                this.onCancel();
                return;
            }
            // Records the step before starting it, so the new chain's flow already includes this
            // index.
            this.actionFlow += actionIndex;
            // The new chain points one past this action, so when the action calls finished or
            // proceed on it, the flow moves to the following index.
            nextAction.start(createChain(getContext(), this.actions, actionIndex + 1,
                            this.purchaseHandler, this.purchaseAction, this.actionFlow),
                    object);
        }
    }

    /**
     * Subclasses override this so every later step runs under the same chain type; the new chain
     * is built from this chain's own context reference.
     */
    protected ActionChain createChain(Context context, List<Action> actions, int currentIndex,
                                      PurchaseHandler purchaseHandler, PurchaseAction action,
                                      String actionFlow) {
        return new ActionChain(getContext(), actions, currentIndex, purchaseHandler, action, actionFlow);
    }


    /**
     * Inserts at the front of the list all chains share, shifting every existing index by the
     * number added, e.g. two prepended steps move index 0 to 2.
     */
    public void prependActions(Action... prependActions) {
        if (prependActions != null && prependActions.length > 0) {
            prependedActions = Arrays.asList(prependActions);
            actions.addAll(0, prependedActions);
        }
    }

    /**
     * Adds after the current last step, so a chain that would have finished starts the appended
     * actions instead.
     */
    public void appendActions(Action... appendActions) {
        if (appendActions != null && appendActions.length > 0) {
            appendedActions = Arrays.asList(appendActions);
            actions.addAll(appendedActions);
        }
    }

    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    /**
     * For a chain handed to an action, this is the step that just ran. At currentIndex 0 it falls
     * back to index 0, and it gives null when there is no list or the index is past the end.
     */
    protected Action getPreviousAction() {
        int preIndex = currentIndex == 0 ? 0 : currentIndex - 1;
        return actions == null || preIndex >= actions.size() ? null : actions.get(preIndex);
    }

    /**
     * Linear search by name that returns the first match, or -1 for a null or empty name or when
     * nothing matches.
     */
    public int indexOfAction(String actionName) {
        if (StringUtils.isEmpty(actionName)) {
            return -1;
        }
        for (int i = 0; i < actions.size(); i++) {
            if (actionName.equals(actions.get(i).name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Finds the step run just before originIndex in the flow string, e.g. flow "013" and index 3
     * gives 1. If originIndex was never run, the last run step is given; a match at position 0
     * gives -1.
     */
    protected int indexInFlow(int originIndex) {
        if (StringUtils.isEmpty(actionFlow)) {
            return -1;
        }
        // A text search that finds the first place the index's digits appear in the flow.
        int index = actionFlow.indexOf(String.valueOf(originIndex));
        if (index == -1) {
            return Integer.parseInt(actionFlow.substring(actionFlow.length() - 1));
        } else if (index == 0) {
            return -1;
        } else {
            //当前步骤之前的步骤
            return Integer.parseInt(actionFlow.substring(index - 1, index));
        }
    }

    /**
     * Position may equal the size, which appends; a null action or an out-of-range position
     * returns false instead of throwing.
     */
    public boolean addAction(int position, Action action) {
        if (action == null) {
            return false;
        }
        if (position < 0 || position > actions.size()) {
            return false;
        }

        actions.add(position, action);
        return true;
    }

    /**
     * False when there is no purchaseAction.
     */
    public boolean isCancelRequested() {
        return purchaseAction != null && purchaseAction.isCancelled();
    }

    /**
     * This method and the three below forward to the callback built in the constructor; subclasses
     * override them to do their own bookkeeping before the outcome is delivered.
     */
    public void onSuccess(Object object) {
        PurchaseCallback purchaseCallback = callback;
        if (purchaseCallback != null) {
            purchaseCallback.onSuccess(object);
        }
    }

    public void onError(int code, String msg, Map<String, Object> extData) {
        PurchaseCallback purchaseCallback = callback;
        if (purchaseCallback != null) {
            purchaseCallback.onError(code, msg, extData);
        }
    }

    public void onFailure(int code, String msg) {
        PurchaseCallback purchaseCallback = callback;
        if (purchaseCallback != null) {
            purchaseCallback.onFailure(code, msg);
        }
    }

    public void onCancel() {
        PurchaseCallback purchaseCallback = callback;
        if (purchaseCallback != null) {
            purchaseCallback.onCancel();
        }
    }
}
