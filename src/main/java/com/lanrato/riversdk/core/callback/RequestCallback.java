package com.lanrato.riversdk.core.callback;

/**
 * Result of one server request, reported like a ResultCallback.
 *
 * @param <T> type of the value the request returns
 */
public interface RequestCallback<T> extends ResultCallback<T> {
}
