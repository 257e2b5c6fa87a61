/*
 * Singleton entry point that turns each purchase request into a PurchaseAction, wraps it in a
 * PurchaseTask and queues it on PurchaseTaskPool, which runs one task at a time. Buying, normal or
 * async, reuses the single purchaseAction field, reconfigures it on each call, runs it on the main
 * thread and schedules a timeout check. cancel, onActivityResult and destroy act only on that
 * field. Product queries, pre-registration rewards and history checks each build a local action,
 * run on a worker thread and report only through their callbacks.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseServerAction;
import com.lanrato.riversdk.core.purchase.Action;
import com.lanrato.riversdk.core.purchase.PreRegisterEndAction;
import com.lanrato.riversdk.core.purchase.ResupplyAction;
import com.lanrato.riversdk.core.purchase.action.chain.ActionChainImpl;
import com.lanrato.riversdk.core.purchase.AsyncPurchaseActionListener;
import com.lanrato.riversdk.core.purchase.CustomPurchaseActionListener;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.ChainConfig;
import com.lanrato.riversdk.core.purchase.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;

import org.json.JSONObject;

public class PurchaseInstrumentation {
	
	private static final String TAG = "PInstrumentation";
	
	/**
	 * volatile so the double-checked locking in getInstance publishes a fully built object to
	 * other threads.
	 */
	private static volatile PurchaseInstrumentation instance;
	
	/**
	 * Shared by purchaseNormal and purchaseAsync, so a new purchase call reconfigures the same
	 * action that an earlier queued or running purchase task holds.
	 */
	private PurchaseAction purchaseAction;

	private PurchaseInstrumentation() {
		
	}

	/**
	 * The unsynchronized read skips the lock once built; the second check inside stops two threads
	 * that both saw null from each creating an instance.
	 */
	public static PurchaseInstrumentation getInstance() {
		if (instance == null) {
			synchronized (PurchaseInstrumentation.class) {
				if (instance == null) {
					instance = new PurchaseInstrumentation();
				}
			}
		}
		
		return instance;
	}

	public void purchaseNormal(final Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo,
			PurchaseServerAction purchaseServerAction, ResupplyAction.ContactServiceListener contactServiceAction,
			ChainConfig limitedStrategy, final PurchaseCallback<Bundle> purchaseListener, BasePurchaseBusiness business) {
		LogHelper.d("PurchaseInstrumentation", "purchaseNormal activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo
				+ " serverAction=" + purchaseServerAction + " contactServiceAction=" + contactServiceAction + " limitedStrategy="
				+ limitedStrategy + " purchaseListener=" + purchaseListener + " business=" + business);

		// Created lazily and then reused; the setter chain overwrites platform, info, listener,
		// action listener, server action, strategy and after-action on every call, and the action
		// listener gets the application context rather than the activity.
		if (purchaseAction == null) {
			purchaseAction = new PurchaseAction();
		}

		// 根据调用方式封装
		purchaseAction.setPlatform(platform)
				.setPurchaseInfo(purchaseInfo)
				.setPurchaseListener(purchaseListener)
				.setActionListener(new CustomPurchaseActionListener(activity.getApplicationContext(), platform, purchaseInfo, business))
				.setServerAction(purchaseServerAction)
				.setLimitedStrategy(limitedStrategy)
				.setAfterActions(new ResupplyAction("ResupplyAction", contactServiceAction));

		// The third argument false makes the pool run this task on the main thread instead of the
		// default worker thread.
		PurchaseTask task = new PurchaseTask("purchase", purchaseAction, false) {
			@Override
			public void run() {
				purchaseAction.purchase(activity);
			}
		};

		// Queued first, then a 5-second check is posted: if this task is still waiting then, the
		// pool fails the running task so the queue moves on.
		PurchaseTaskPool.getInstance().enqueue(task);
		PurchaseTaskPool.getInstance().scheduleTimeout(task);
	}

    /**
     * 根据购买模式选择普通或异步购买流程
     */
    public void purchase(Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo,
            PurchaseServerAction purchaseServerAction, ResupplyAction.ContactServiceListener contactServiceAction,
            ChainConfig limitedStrategy, PurchaseCallback<Bundle> purchaseListener, BasePurchaseBusiness business) {
        LogHelper.d("PurchaseInstrumentation", "purchase activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo
                + " serverAction=" + purchaseServerAction + " contactServiceAction=" + contactServiceAction + " limitedStrategy="
                + limitedStrategy + " purchaseListener=" + purchaseListener + " business=" + business);

        // Only the exact string "1" selects purchaseNormal; any other mode, empty included, goes
        // to purchaseAsync. The mode must not be null, since equals is called on it.
        String paytype = purchaseInfo.getPurchaseMode();
        if (paytype.equals("1")) {
            purchaseNormal(activity, platform, purchaseInfo, purchaseServerAction, contactServiceAction,
                    limitedStrategy, purchaseListener, business);
        }else {
            purchaseAsync(activity, platform, purchaseInfo, purchaseServerAction, contactServiceAction,
                    limitedStrategy, purchaseListener, business);
        }
    }

	public void queryProductIdDetails(final Context context, PlatformInfo.Platform platform, final int type,
			final List<String> productIds, PurchaseCallback<JSONObject> purchaseListener) {
		LogHelper.d("PurchaseInstrumentation", "queryProductIdDetails context=" + context + " platform=" + platform + " type=" + type +
				" productIds=" + productIds + " listener=" + purchaseListener);

		// A fresh local action, so cancel and onActivityResult, which act on the shared field, do
		// not reach this query.
		final PurchaseAction purchaseAction = new PurchaseAction();

		// 根据调用方式封装
		purchaseAction.setPlatform(platform)
				.setPurchaseListener(purchaseListener);

		// The two-argument constructor keeps the worker-thread default, and no timeout check is
		// scheduled.
		PurchaseTask task = new PurchaseTask("queryProductIdDetails", purchaseAction) {
			@Override
			public void run() {
				purchaseAction.queryProductList(context, type, productIds);
			}
		};

		PurchaseTaskPool.getInstance().enqueue(task);
	}

	public void purchaseAsync(final Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo,
			PurchaseServerAction purchaseServerAction, ResupplyAction.ContactServiceListener contactServiceAction,
			ChainConfig limitedStrategy, final PurchaseCallback<Bundle> purchaseListener, BasePurchaseBusiness business) {
		LogHelper.d("PurchaseInstrumentation", "purchaseAsync activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo
				+ " serverAction=" + purchaseServerAction + " contactServiceAction=" + contactServiceAction + " limitedStrategy="
				+ limitedStrategy + " purchaseListener=" + purchaseListener + " business=" + business);

		// Differs from purchaseNormal only in using AsyncPurchaseActionListener, calling
		// purchaseAsync on the action and naming the task "purchaseAsync"; destroy disposes by the
		// name "purchase", so it does not force-finish this task.
		if (purchaseAction == null) {
			purchaseAction = new PurchaseAction();
		}

		// 根据调用方式封装
		purchaseAction.setPlatform(platform)
				.setPurchaseInfo(purchaseInfo)
				.setPurchaseListener(purchaseListener)
				.setActionListener(new AsyncPurchaseActionListener(activity.getApplicationContext(), platform, purchaseInfo, business))
				.setServerAction(purchaseServerAction)
				.setLimitedStrategy(limitedStrategy)
				.setAfterActions(new ResupplyAction("ResupplyAction", contactServiceAction));

		PurchaseTask task = new PurchaseTask("purchaseAsync", purchaseAction, false) {
			@Override
			public void run() {
				purchaseAction.purchaseAsync(activity);
			}
		};

		PurchaseTaskPool.getInstance().enqueue(task);
		PurchaseTaskPool.getInstance().scheduleTimeout(task);
	}

	public void getPreRegisterReward(Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo,
			final StorePurchaseData prePurchaseData, PurchaseServerAction purchaseServerAction,
			ResupplyAction.ContactServiceListener contactServiceAction, PurchaseCallback<Bundle> listener) {
		LogHelper.d("PurchaseInstrumentation", "getPreRegisterReward activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo
				+ " prePurchaseData=" + prePurchaseData + " serverAction=" + purchaseServerAction + " contactServiceAction="
				+ contactServiceAction + " listener=" + listener);

		// Local action with two after-actions, PreRegisterEndAction then a ResupplyAction given
		// false as its third argument; no action listener is set.
		final PurchaseAction purchaseAction = new PurchaseAction();

		// 根据调用方式封装
		purchaseAction.setPlatform(platform)
				.setPurchaseInfo(purchaseInfo)
				.setServerAction(purchaseServerAction)
				.setPurchaseListener(listener)
				.setAfterActions(new PreRegisterEndAction("PreRegisterEndAction"), new ResupplyAction("ResupplyAction", contactServiceAction, false));

		// The activity parameter is not final, so this final copy is what the anonymous task
		// captures.
		final Activity finalActivity = activity;
		PurchaseTask task = new PurchaseTask("getPreRegisterReward", purchaseAction) {
			@Override
			public void run() {
				purchaseAction.purchaseStoreData(finalActivity, prePurchaseData);
			}
		};

		PurchaseTaskPool.getInstance().enqueue(task);
	}

	public void checkPurchaseHistory(final Context context, PurchaseInfo lastTimePurchaseInfo,
			PlatformInfo.Platform platform, PurchaseListener actionListener, PurchaseCallback<List<StorePurchaseData>> listener) {
		LogHelper.d("PurchaseInstrumentation", "checkPurchaseHistory context=" + context + " purchaseInfo=" + lastTimePurchaseInfo
				+ " platform=" + platform + " actionListener=" + actionListener + " listener=" + listener);

		final PurchaseAction purchaseAction = new PurchaseAction();

		purchaseAction.setPurchaseInfo(lastTimePurchaseInfo);
		purchaseAction.setPlatform(platform).setPurchaseListener(listener);
		purchaseAction.setActionListener(actionListener);
		// The closing step passes the list it receives straight on through proceed, so the found
		// purchases reach the listener unchanged.
		purchaseAction.setAfterActions(new Action<List<StorePurchaseData>, PurchaseResult<Object>>("CheckPurchasesLastAction") {
			@Override
			public void run(ActionChain actionChain, List<StorePurchaseData> arg) {
				((ActionChainImpl) actionChain).proceed(arg);
			}
		});

		PurchaseTask task = new PurchaseTask("checkPurchaseHistory", purchaseAction) {
			@Override
			public void run() {
				// consumeAll runs on a worker thread because this task uses the two-argument
				// constructor.
				purchaseAction.consumeAll((Context) context);
			}
		};

		PurchaseTaskPool.getInstance().enqueue(task);
	}

	public void cancel() {
		LogHelper.d("PurchaseInstrumentation", "cancel");
		// Only the shared purchase action is flagged; query, reward and history tasks are
		// unaffected.
		if (purchaseAction != null) {
			purchaseAction.setCancelled(true);
		}
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		LogHelper.d("PurchaseInstrumentation", "onActivityResult activity=" + activity + " requestCode=" + requestCode + " resultCode="
				+ resultCode + " data=" + data);

		// Forwarded only to the shared purchase action; results for other flows are not passed on
		// here.
		if (purchaseAction != null) {
			purchaseAction.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	/**
 	 * 销毁API内部相关数据
     */
	public void destroy(Context context) {
		LogHelper.d("PurchaseInstrumentation", "destory context=" + context);

		// initPurchase runs on the old action before the field is cleared, so the next purchase
		// builds a new one.
		if (purchaseAction != null) {
			purchaseAction.initPurchase(context);
		}

		purchaseAction = null;
		// Force-finishes the running task only when its name is "purchase", failing it with code
		// 10003 and letting the pool start the next queued task.
		PurchaseTaskPool.getInstance().dispose("purchase");
	}
}
