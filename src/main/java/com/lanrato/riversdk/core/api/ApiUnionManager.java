/*
 * Keeps one list of business services, shared by every manager and sorted by priority, and feeds
 * it from server answers. A subclass builds the init or enter-server request and calls
 * sendRequest. That method merges the caller's params with the role's fields, posts them through
 * NetworkClient and, when the answer's "result" is 1, posts dispatch to the main thread. dispatch
 * walks a copy of the list, skips disabled services and runs execute only where prepare accepts
 * the answer's "data". A refused or failed request is only logged and no caller is told.
 */
package com.lanrato.riversdk.core.api;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.core.business.BaseBusinessService;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.net.NetworkClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the SDK's init and enter-server requests and hands the "data" of a successful answer
 * (result 1) to every registered business service, on the main thread, in priority order.
 */
public abstract class ApiUnionManager {

    /**
     * Static, so a service registered once serves every subclass; register and dispatch both
     * synchronize on this list itself.
     */
    private static final List<BaseBusinessService> services = new ArrayList<>();

    public static void register(BaseBusinessService service) {
        synchronized (services) {
            services.add(service);
            // Sorting after each add keeps the list in ascending priority. The sort is stable, so
            // two services that both have priority 5 stay in the order they were registered.
            Collections.sort(services, new Comparator<BaseBusinessService>() {
                @Override
                public int compare(BaseBusinessService a, BaseBusinessService b) {
                    return Integer.compare(a.getPriority(), b.getPriority());
                }
            });
        }
    }

    public abstract String getTag();

    public abstract void initSdk(Context context, Map<String, String> param);

    public abstract void enterServer(Context context, RoleData role, Map<String, String> param);

    /**
     * Reports the role entering a game server.
     */
    public void reportRole(Context context, RoleData role, Map<String, String> param) {
        enterServer(context, role, param);
    }

    /**
     * Posts param (and the role's server and ids, when there is a role) to url.
     *
     * @param type the request kind, for the log: 1 init, 2 enter server
     */
    protected void sendRequest(final Context context, final int type, final RoleData role, String url,
                               Map<String, String> param) {
        // The caller's param map is never modified. Role fields go in after putAll, so a caller's
        // own "roleId" is replaced by the role's.
        Map<String, String> params = new HashMap<>();
        if (param != null) {
            params.putAll(param);
        }
        if (role != null) {
            params.put("gameServerId", role.getServerId());
            params.put("roleId", role.getRoleId());
            params.put("roleName", role.getRoleName());
            params.put("roleLevel", role.getRoleLevel());
        }
        LogHelper.i(getTag(), "sendRequest type=" + type + " url=" + url);
        NetworkClient.getInstance().request(context, url, params, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // A missing or non-numeric "result" reads as 0 and is refused like any value other
                // than 1.
                if (result == null || result.optInt("result") != 1) {
                    LogHelper.w(getTag(), "request type=" + type + " refused: " + result);
                    return;
                }
                // Null when the answer has no "data" object; each service then gets null in
                // prepare and execute.
                final JSONObject data = result.optJSONObject("data");
                ExecutorUtils.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        dispatch(context, data, role);
                    }
                });
            }

            @Override
            public void callbackError(String error) {
                LogHelper.w(getTag(), "request type=" + type + " failed: " + error);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void dispatch(Context context, JSONObject data, RoleData role) {
        List<BaseBusinessService> snapshot;
        synchronized (services) {
            // Copying under the lock lets register run while services execute without disturbing
            // this loop, and the lock is not held during service calls.
            snapshot = new ArrayList<>(services);
        }
        for (BaseBusinessService service : snapshot) {
            if (!service.isEnabled()) {
                continue;
            }
            // An exception in one service's prepare or execute is logged, and the next service
            // still runs.
            try {
                if (service.prepare(data)) {
                    service.execute(context, data, role);
                }
            } catch (Exception e) {
                LogHelper.e(getTag(), service.getName() + " failed: " + e);
            }
        }
    }
}
