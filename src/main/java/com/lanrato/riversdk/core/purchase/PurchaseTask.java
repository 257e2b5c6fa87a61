/*
 * A named unit of work for PurchaseTaskPool, pairing a PurchaseAction with a run method and a flag
 * that picks the thread. The pool matches tasks by name in dispose, swaps the action's listener
 * for its proxy before running, and calls initPurchase on the action when the task ends.
 */
package com.lanrato.riversdk.core.purchase;

import com.lanrato.riversdk.core.purchase.PurchaseAction;

/**
 * 由任务池排队执行的购买任务。
 **/
public abstract class PurchaseTask {

	private String name;

	private PurchaseAction action;

	/**
	 * Defaults to true; only the three-argument constructor or the setter changes it.
	 */
	private boolean runOnWorkThread = true;

	public abstract void run();

	public PurchaseTask(String name, PurchaseAction action) {
		this.name = name;
		this.action = action;
	}

	public PurchaseTask(String name, PurchaseAction action, boolean runOnWorkThread) {
		this.name = name;
		this.action = action;
		this.runOnWorkThread = runOnWorkThread;
	}

	public PurchaseAction getAction() {
		return action;
	}

	public String getName() {
		return name;
	}

	public boolean runOnWorkThrad() {
		return runOnWorkThread;
	}

	public void setAction(PurchaseAction action) {
		this.action = action;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRunOnWorkThrad(boolean runOnWorkThread) {
		this.runOnWorkThread = runOnWorkThread;
	}

}
