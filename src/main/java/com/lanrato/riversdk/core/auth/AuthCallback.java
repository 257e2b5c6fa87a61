package com.lanrato.riversdk.core.auth;

import java.util.Map;

/**
 * Result of a platform authorization (login, logout, user info) or of a platform init.
 *
 * @param <T> type of the success data
 */
public interface AuthCallback<T> {

    /**
     * Authorization flows pass a Bundle here; init2 reports through an Integer callback.
     */
    void onSuccess(T data);

    /**
     * The platform answered with a failure.
     */
    void onFailure(int code, String msg);

    /**
     * The user cancelled the flow.
     */
    void onCancel();

    /**
     * The flow could not be carried out; extras may hold platform details.
     */
    void onError(int code, String msg, Map<String, String> extras);
}
