package com.lanrato.riversdk.core.facebook.social.model;

/**
 * One Facebook friend as handed to the game (serialized with Gson, so the field names are the JSON
 * keys): fbid for in-game friends, inviteToken for invitable ones.
 */
public class FriendInfo {
    /**
     * Setters only; Gson reads the fields directly, so renaming one changes its JSON key, and an
     * unset field is left out.
     */
    private String fbid;
    private String inviteToken;
    private String name;
    private String picture;

    public void setFbid(String fbid) {
        this.fbid = fbid;
    }

    public void setInviteToken(String inviteToken) {
        this.inviteToken = inviteToken;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
