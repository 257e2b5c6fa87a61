package com.lanrato.riversdk.core.callback;

/**
 * Callback of a network request: the parsed answer, or the error text when the request failed.
 *
 * @param <T> type of the parsed answer
 */
public interface NetCallback<T> {

    /**
     * result may be null, and ApiUnionManager and BaseShare check for it.
     */
    void callbackSuccess(T result);

    void callbackError(String error);
}
