package com.lanrato.riversdk.core.business;

import android.content.Context;

import org.json.JSONObject;

/**
 * A piece of work driven by the data the server returns to an ApiUnionManager request. Each
 * enabled service whose prepare() accepts the data has execute() called, in ascending
 * getPriority() order.
 *
 * @param <T> the value the request passes along (the role, for role requests)
 */
public abstract class BaseBusinessService<T> {

    /**
     * Reads the service's own data; true when there is something to execute.
     */
    public abstract boolean prepare(JSONObject jsonObj);

    /**
     * Runs on the main thread, only after isEnabled and prepare returned true. data is null when
     * the request carried no role.
     */
    public abstract void execute(Context context, JSONObject jsonObj, T data);

    /**
     * Lower values run first; equal values keep registration order.
     */
    public abstract int getPriority();

    public abstract String getName();

    /**
     * A disabled service is skipped before prepare is called.
     */
    public boolean isEnabled() {
        return true;
    }

    /**
     * The object under key in the server data, or the whole data for an empty key; null when
     * there is no such object.
     */
    protected JSONObject parseData(String key, JSONObject jsonObj) {
        if (jsonObj == null || key == null || key.isEmpty()) {
            return jsonObj;
        }
        return jsonObj.optJSONObject(key);
    }
}
