package com.lanrato.riversdk.core.login.cache;

import com.lanrato.riversdk.core.login.model.UserType;

import org.json.JSONObject;

/**
 * The server's answer to one successful login, kept so that the same login can be replayed when
 * the server cannot be reached. Built with {@link Builder}.
 */
public class LoginCacheEntry {

    private final UserType loginType;
    private final String loginUniqueId;
    private final JSONObject loginResult;

    private LoginCacheEntry(UserType loginType, String loginUniqueId, JSONObject loginResult) {
        this.loginType = loginType;
        // A null id is stored as "", which findCache treats as matching any id of the type.
        this.loginUniqueId = loginUniqueId == null ? "" : loginUniqueId;
        // May be null. saveCache ignores entries without a result.
        this.loginResult = loginResult;
    }

    public UserType getLoginType() {
        return loginType;
    }

    /**
     * The account id the login was made with (platform user id, device login id...); may be "".
     */
    public String getLoginUniqueId() {
        return loginUniqueId;
    }

    /**
     * The whole server answer: result, msg and data.
     */
    public JSONObject getLoginResult() {
        return loginResult;
    }

    @Override
    public String toString() {
        // loginResult is left out, so logging an entry never prints the server answer.
        return "LoginCacheEntry{type=" + loginType + ", uniqueId=" + loginUniqueId + "}";
    }

    public static class Builder {
        /**
         * Defaults used when a setter is not called: NULL_TYPE and an empty id.
         */
        private UserType loginType = UserType.NULL_TYPE;
        private String loginUniqueId = "";
        private JSONObject loginResult;

        public Builder setLoginType(UserType loginType) {
            this.loginType = loginType;
            return this;
        }

        public Builder setLoginUniqueId(String loginUniqueId) {
            this.loginUniqueId = loginUniqueId;
            return this;
        }

        public Builder setLoginResult(JSONObject loginResult) {
            this.loginResult = loginResult;
            return this;
        }

        public LoginCacheEntry build() {
            return new LoginCacheEntry(loginType, loginUniqueId, loginResult);
        }
    }
}
