package com.lanrato.riversdk.core;

import com.lanrato.riversdk.core.purchase.PurchaseServerAction;
import com.lanrato.riversdk.core.ServerResult;

/**
 * 补单任务
 */
public interface ResupplyTask {

    /**
     * 执行创建订单信息向服务端请求发货的任务
     *
     * @param purchaseServerAction 服务端请求发货类
     * @return 服务端请求结果
     */
    ServerResult execute(PurchaseServerAction purchaseServerAction);
}
