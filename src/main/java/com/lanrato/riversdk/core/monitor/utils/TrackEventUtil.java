/*
 * Copies a purchase's product, order, role and tagged price fields into a report's params, so the
 * purchase reports share one set of keys.
 */
package com.lanrato.riversdk.core.monitor.utils;

import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.Map;

/**
 * Puts the fields that identify a purchase into a report's params.
 */
public class TrackEventUtil {

    public static void addPurchaseParams(PurchaseInfo purchaseInfo, Map<String, Object> params) {
        // A null purchase or map leaves the params unchanged; otherwise each value is put as
        // returned and replaces any existing entry with the same key.
        if (purchaseInfo == null || params == null) {
            return;
        }
        params.put("productId", purchaseInfo.getProductId());
        params.put("cpProductId", purchaseInfo.getCpProductId());
        params.put("cpOrderId", purchaseInfo.getCpOrderId());
        params.put("serverId", purchaseInfo.getServerId());
        params.put("roleId", purchaseInfo.getRoleId());
        params.put("roleName", purchaseInfo.getRoleName());
        params.put("roleLevel", purchaseInfo.getRoleLevel());
        params.put("money", purchaseInfo.getTagMoney());
        params.put("currency", purchaseInfo.getTagCurrency());
    }
}
