package com.lanrato.riversdk.core.purchase.action.chain;

import com.lanrato.riversdk.core.purchase.Action;

/**
 * Root of the purchase chains: the chain an action is given and moves on with proceed.
 */
public abstract class ActionChainImpl implements Action.Chain {
}
