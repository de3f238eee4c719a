/*
 * Holds a role id and server id set once in the constructor; both are final, so another role needs
 * a new instance, and toString prints both.
 */
package com.alritra.gamesdk.model;

/**
 * The game role that is playing (added to the common parameters).
 */
public class GameUserInfoParam {
    private final String roleId;
    private final String serverId;

    public GameUserInfoParam(String roleId, String serverId) {
        this.roleId = roleId;
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    @Override
    public String toString() {
        return "GameUserInfoParam{roleId=" + roleId + ", serverId=" + serverId + "}";
    }
}
