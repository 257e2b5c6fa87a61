/*
 * Callback with four outcomes: typed success, cancel, coded failure, and coded error with an extra
 * map.
 */
package com.lanrato.riversdk.core.purchase;

import java.util.Map;

public interface PurchaseCallback<T> {
    void onSuccess(T resultObject);
    void onCancel();
    void onFailure(int errorCode, String errorMsg);
    void onError(int errorCode, String errorMsg, Map<String,Object> extMsg);
}
