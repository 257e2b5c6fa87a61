package com.lanrato.riversdk.core;

/**
 * 补单回调
 */
public interface ResupplyResultCallback<T> {

    /**
     * 发货成功回调
     */
    void onResupplySuccess(T data);

    /**
     * 发货失败回调
     */
    void onResupplyFailure(String error);

    /**
     * 补单取消回调
     */
    void onResupplyCancel();
}
