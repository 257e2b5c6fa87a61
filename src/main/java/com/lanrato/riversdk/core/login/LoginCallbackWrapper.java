package com.lanrato.riversdk.core.login;

import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.login.model.UserType;

import org.json.JSONObject;

/**
 * The login request callback that account login and registration pass to the network layer.
 */
public class LoginCallbackWrapper extends LoginRequestCallback {

    /**
     * Adds nothing to LoginRequestCallback. The clock starts at construction, so build it just
     * before the request is sent.
     */
    public LoginCallbackWrapper(UserType userType, NetCallback<JSONObject> callback) {
        super(userType, callback);
    }
}
