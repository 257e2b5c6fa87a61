package com.lanrato.riversdk.global.model;

import java.util.List;

/**
 * The bind page's data: each platform's bind state, the platforms that can be bound, the current
 * user and the login page path. Serialized with Gson, so the field names are the JSON keys.
 */
public class BindInfo {

    /**
     * The field names are the JSON keys the page reads, underscores included; renaming a field
     * changes the key.
     */
    private List<PlatBindInfo> bind_info;
    /**
     * Platform types that may be bound, in the same short form as PlatBindInfo's type.
     */
    private List<String> bind_support;
    private UserInfo userInfo;
    private String loginPath;

    public void setBind_info(List<PlatBindInfo> bindInfo) {
        this.bind_info = bindInfo;
    }

    public void setBind_support(List<String> bindSupport) {
        this.bind_support = bindSupport;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setLoginPath(String loginPath) {
        this.loginPath = loginPath;
    }
}
