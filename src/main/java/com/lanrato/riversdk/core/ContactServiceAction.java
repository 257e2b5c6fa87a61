/*
 * Result callback that can also ask the caller to contact customer service.
 */
package com.lanrato.riversdk.core;

public interface ContactServiceAction<T> extends ResupplyResultCallback<T> {

    /**
     * 回调联系客服
     */
    void onContactService();
}
