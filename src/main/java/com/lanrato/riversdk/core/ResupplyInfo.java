/*
 * Pairs a server order with the store purchase it belongs to, as the unit of work for a resupply.
 * Two instances count as the same resupply when either their store order IDs or their server order
 * IDs match.
 */
package com.lanrato.riversdk.core;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

public class ResupplyInfo {
    private OrderInfo orderInfo;
    private StorePurchaseData storePurchaseData;

    public ResupplyInfo() {}

    public ResupplyInfo(OrderInfo orderInfo, StorePurchaseData storePurchaseData) {
        this.orderInfo = orderInfo;
        this.storePurchaseData = storePurchaseData;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public StorePurchaseData getStorePurchaseData() {
        return storePurchaseData;
    }

    public void setStorePurchaseData(StorePurchaseData storePurchaseData) {
        this.storePurchaseData = storePurchaseData;
    }

    /**
     * storePurchaseData的订单ID或orderInfo的订单ID任意一个相同就认为是同一个补单信息
     * @param obj 另一个ResupplyInfo对象
     */
    @Override
    public boolean equals(Object obj) {
        // Non-ResupplyInfo objects fall back to identity comparison.
        if (!(obj instanceof ResupplyInfo)) {
            return super.equals(obj);
        }

        ResupplyInfo other = (ResupplyInfo) obj;
        // Store order IDs are compared first; if either side lacks purchase data or the IDs
        // differ, server order IDs decide. Example: same purchase order ID but different order
        // info IDs still gives true.
        if (other.getStorePurchaseData() != null && storePurchaseData != null
                && storePurchaseData.getOrderId().equals(other.getStorePurchaseData().getOrderId())) {
            // 存在同一笔补单信息时则返回true
            return true;
        } else if (other.getOrderInfo() != null && orderInfo != null
                && orderInfo.getOrderId().equals(other.getOrderInfo().getOrderId())) {
            // 存在同一笔补单信息时则返回true
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "ResupplyInfo{\n" +
                "orderInfo=" + orderInfo +
                ",\nstorePurchaseData=" + storePurchaseData +
                "\n}";
    }
}
