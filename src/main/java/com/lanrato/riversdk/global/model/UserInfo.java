package com.lanrato.riversdk.global.model;

/**
 * The player's current game account and role as the account pages receive it.
 */
public class UserInfo {

    private String serverName;
    private String serverId;
    private String roleId;
    private String roleName;
    private String userId;
    private String loginAccount;

    /**
     * Six String parameters in a row: serverName comes before serverId, and they are easy to swap.
     */
    public UserInfo(String serverName, String serverId, String roleId, String roleName, String userId, String loginAccount) {
        this.serverName = serverName;
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.userId = userId;
        this.loginAccount = loginAccount;
    }
}
