package com.lanrato.riversdk.core.social;

import java.util.Map;

/**
 * Result of a social platform operation (share, friend list, invite, upload): exactly one of the
 * four methods is called once.
 *
 * @param <T> type of the success data (a Bundle, or Bundle[] for friend lists)
 */
public interface SocialCallback<T> {

    void onSuccess(T result);

    /**
     * The platform answered with a failure.
     */
    void onFailure(int errorCode, String errorMessage);

    /**
     * The operation could not be carried out; extras holds what the platform reported with it.
     */
    void onError(int errorCode, String errorMessage, Map<String, Object> extras);

    /**
     * The player backed out; neither failure method follows.
     */
    void onCancel();
}
