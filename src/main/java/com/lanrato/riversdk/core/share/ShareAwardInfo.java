package com.lanrato.riversdk.core.share;

/**
 * The game role and award that a share with award is made for; every field is sent to the social
 * app server, which grants the award to the role once the share is done.
 */
public class ShareAwardInfo {

    private final String serverId;
    private final String roleId;
    private final String roleName;
    private final String awardId;

    /**
     * Nothing is checked here, so null or empty values reach the server as given.
     */
    public ShareAwardInfo(String serverId, String roleId, String roleName, String awardId) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.awardId = awardId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getAwardId() {
        return awardId;
    }
}
