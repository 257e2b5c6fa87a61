/*
 * Serializes purchase work: one PurchaseTask holds the run slot and the rest wait in a FIFO queue.
 * Before running a task the pool wraps its action's listener in ProxyPurchaseListener, so a
 * success, failure, error or cancel reaches the caller and then frees the slot and starts the next
 * queued task. Two paths end a task early: dispose fails the current task by name, and a timeout
 * check fails it when a watched task is still waiting after five seconds. A force-finished proxy
 * only logs later callbacks.
 */
package com.lanrato.riversdk.core.purchase;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PurchaseTaskPool {

	private static final String TAG = "PurchaseTaskPool";

	/**
	 * Null when idle; volatile, as dispose and the timeout checker read it outside the
	 * synchronized methods.
	 */
	private volatile PurchaseTask currentTask;

	private final ConcurrentLinkedQueue<PurchaseTask> taskQueue = new ConcurrentLinkedQueue<PurchaseTask>();

	private static volatile PurchaseTaskPool instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private PurchaseTaskPool() {
	}

	public void dispose(String taskName) {
		if (StringUtils.isEmpty(taskName)) {
			LogHelper.w(TAG, "disposeTask but taskName is empty!!");
			return;
		}

		LogHelper.i(TAG, "disposeTask taskName=" + taskName);

		LogHelper.i(TAG, "runningTask=" + (currentTask == null ? "NULL" : currentTask.getName()));

		// A name mismatch leaves the running task alone, e.g. dispose("purchase") while a
		// "purchaseAsync" task runs does nothing.
		if (currentTask == null || !currentTask.getName().equals(taskName)) {
			LogHelper.w(TAG, "runningTask is null!! or taskName not match！！");
			return;
		}

		PurchaseAction action = currentTask.getAction();

		if (action == null || action.isFinished()) {
			return;
		}

		LogHelper.i(TAG, "purchase met exception!! force finish and callback onCancel!!");

		action.markFinished();
		
		// Normally the proxy set by runTask, in which case onFailure both tells the caller and
		// runs onTaskFinished, freeing the slot and dispatching the next task.
		PurchaseCallback listener = action.getPurchaseListener();
		if (listener != null) {
			listener.onFailure(10003, "app into background");
		}

		// 已回调过onFailure，标记强制结束以忽略之后的回调
		if(listener instanceof ProxyPurchaseListener){
			((ProxyPurchaseListener) listener).forceFinished();
		}

		action.setCancelled(true);

		currentTask = null;

		dispatchNext();
	}
	
	/**
	 * synchronized so checking currentTask and choosing between running and queueing happen as one
	 * step.
	 */
	public synchronized void enqueue(PurchaseTask command) {
		if (command == null) {
			LogHelper.e(TAG, "PurchaseTask is null!!");
			return;
		}

		if (currentTask == null) {
			runTask(command);
		} else {
			taskQueue.offer(command);
			LogHelper.e(TAG, "PurchaseTask[" + currentTask.getName() + "] is running!!");
			LogHelper.e(TAG, "PurchaseTask[" + command.getName() + "] add waitingQueue!!");
		}

	}

	/**
	 * The check runs once, TIMEOUT_MS later on the main thread, and acts only if the task is then
	 * still queued and not current.
	 */
	public void scheduleTimeout(PurchaseTask task) {
		mainHandler.postDelayed(new TaskTimeoutChecker(task), TaskTimeoutChecker.TIMEOUT_MS);
	}

	/**
	 * With A running and B queued, B's check fires: B is re-added at the queue tail, A receives
	 * onFailure(0, ...), the proxy frees A's slot and the queue head starts, which is B only if
	 * nothing else is waiting.
	 */
	private synchronized void onTaskTimeout(PurchaseTask nextTask) {
		if (nextTask == null) {
			return;
		}

		taskQueue.remove(nextTask);
		taskQueue.add(nextTask);

		if (currentTask != null) {
			LogHelper.w(TAG, "PurchaseTask[" + currentTask.getName() + "] force finishing!!");

			PurchaseCallback listener = currentTask.getAction().getPurchaseListener();

			// onFailure must come before forceFinished: a flagged proxy ignores callbacks, so the
			// reverse order would drop the failure and never free the slot.
			if (listener instanceof ProxyPurchaseListener) {
				((ProxyPurchaseListener) listener).onFailure(0, "timeout!!force finishing.");
				((ProxyPurchaseListener) listener).forceFinished();
			} else {
				listener.onFailure(0, "timeout!!force finishing.");
			}
		} else {
			// 没有正在运行的任务时直接派发队列中的下一个任务
			dispatchNext();
		}

	}

	/**
	 * Calls initPurchase with the application context, then frees the slot only if this task still
	 * holds it or the slot is empty; a late callback from a task already replaced only resets its
	 * action.
	 */
	private void onTaskFinished(PurchaseTask task) {
		if (task == null) {
			LogHelper.i(TAG, "onFinished but PurchaseTask is null!!");
			return;
		}

		LogHelper.i(TAG, "PurchaseTask[" + task.getName() + "] finished!!");

		task.getAction().initPurchase(RiverSDKApplicationProxy.getApplication());

		if (currentTask == null || task.equals(currentTask)) {
			currentTask = null;
			dispatchNext();
		}
	}

	private void runTask(final PurchaseTask t) {
		LogHelper.i(TAG, "PurchaseTask[" + t.getName() + "] run!!");
		// The slot is claimed before the task starts, so a callback arriving at once finds this
		// task current; the original listener is kept inside the proxy.
		currentTask = t;
		PurchaseAction action = t.getAction();
		PurchaseCallback listener = action.getPurchaseListener();
		action.setPurchaseListener(new ProxyPurchaseListener(t, listener));

		if (t.runOnWorkThrad()) {
			ExecutorUtils.getInstance().runOnWorkThread(new Runnable() {

				@Override
				public void run() {
					t.run();
				}
			});
		} else {
			ExecutorUtils.getInstance().runOnMainThread(new Runnable() {

				@Override
				public void run() {
					t.run();
				}
			});
		}

	}

	/**
	 * Polls the head and passes it through enqueue, which runs it when the slot is free or puts it
	 * back at the tail otherwise.
	 */
	private void dispatchNext() {
		if (!taskQueue.isEmpty()) {
			PurchaseTask next = taskQueue.poll();
			if (next != null) {
				LogHelper.i(TAG, "dispatchTask[" + next.getName() + "] ready to run!!");
				// 运行下一个命令
				enqueue(next);
			}
		} else {
			LogHelper.i(TAG, "dispatchTask the queue is empty!!");
		}
	}

	public static PurchaseTaskPool getInstance() {
		if (instance == null) {
			synchronized (PurchaseTaskPool.class) {
				if (instance == null) {
					instance = new PurchaseTaskPool();

				}
			}
		}

		return instance;
	}

	/**
	 * 包装原回调，回调结束后通知任务池派发下一个任务；强制结束后忽略之后的回调。
	 */
	private class ProxyPurchaseListener implements PurchaseCallback {

		private PurchaseCallback listener;
		private PurchaseTask task;
		/**
		 * Set by dispose or the timeout path after they fail the task; from then on every callback
		 * is only logged.
		 */
		private boolean forceFinishedFlag = false;

		public void forceFinished() {
			forceFinishedFlag = true;
		}

		public ProxyPurchaseListener(PurchaseTask task, PurchaseCallback listener) {
			this.listener = listener;
			this.task = task;
		}

		@Override
		public void onCancel() {
			if (forceFinishedFlag) {
				if (task != null) {
					LogHelper.w(TAG, "ProxyPurchaseListener[" + task.getName() + "] already forceFinished!!!");
					LogHelper.w(TAG, "ProxyPurchaseListener[" + task.getName() + "] onCancel");
				}

				return;
			}

			if (listener != null) {
				listener.onCancel();
			}

			// Runs after the caller's callback returns, so the next task starts only once the
			// caller has handled this result.
			onTaskFinished(task);
		}

		@Override
		public void onError(int code, String error, Map terror) {
			if (forceFinishedFlag) {
				if (task != null) {
					LogHelper.w(TAG, "ProxyPurchaseListener[" + task.getName() + "] already forceFinished!!!");
					LogHelper.w(TAG, "ProxyPurchaseListener[" + task.getName() + "] onError code=" + code + " msg=" + error);
				}

				return;
			}

			if (listener != null) {
				listener.onError(code, error, terror);
			}
			onTaskFinished(task);

		}

		@Override
		public void onFailure(int code, String error) {
			if (forceFinishedFlag) {
				if (task != null) {
					LogHelper.w(TAG, "ProxyPurchaseListener[" + task.getName() + "] already forceFinished!!!");
					LogHelper.w(TAG, "ProxyPurchaseListener[" + task.getName() + "] onFailure code=" + code + " msg=" + error);
				}

				return;
			}

			if (listener != null) {
				listener.onFailure(code, error);
			}
			onTaskFinished(task);
		}

		@Override
		public void onSuccess(Object params) {
			if (forceFinishedFlag) {
				if (task != null) {
					LogHelper.w(TAG, "ProxyPurchaseListener[" + task.getName() + "] already forceFinished!!!");
					LogHelper.w(TAG, "ProxyPurchaseListener[" + task.getName() + "] onSuccess");
				}

				return;
			}

			if (listener != null) {
				listener.onSuccess(params);
			}

			onTaskFinished(task);
		}
	}

	private class TaskTimeoutChecker implements Runnable {
		public static final int TIMEOUT_MS = 5000;

		/**
		 * A weak reference lets a task dropped elsewhere be collected before the delay ends; the
		 * check then returns without acting.
		 */
		private WeakReference<PurchaseTask> taskRef;

		public TaskTimeoutChecker(PurchaseTask task) {
			taskRef = new WeakReference<PurchaseTask>(task);
		}

		@Override
		public void run() {
			try {
				if (taskRef == null || taskRef.get() == null) {
					return;
				}

				// A task that became current or left the queue in time needs nothing forced.
				if (taskRef.get().equals(currentTask)) {
					return;
				}

				if (!taskQueue.contains(taskRef.get())) {
					return;
				}

				onTaskTimeout(taskRef.get());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
