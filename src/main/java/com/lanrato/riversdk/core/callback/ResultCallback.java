package com.lanrato.riversdk.core.callback;

/**
 * Result of an internal SDK operation.
 *
 * @param <T> type of the success data
 */
public interface ResultCallback<T> {

    /**
     * The operation succeeded.
     */
    void onSuccess(int statusCode, T data);

    /**
     * The operation could not be carried out (no network, bad input, request error).
     */
    void onError(int statusCode, String msg);

    /**
     * The server or platform answered with a failure; msg is its message.
     */
    void onFailure(int statusCode, String msg);
}
