/*
 * Holds one role's identity and levels, passed with each of IXGSDK's role, mission, currency and
 * event calls. All seven fields are Strings that stay null until set, and the setters store values
 * as given.
 */
package com.syverio.client.api.entity;

/**
 * The game's role: account, zone and server, id, name and levels.
 */
public class RoleInfo {
    private String uid;
    private String zoneId;
    private String serverId;
    private String roleId;
    private String roleName;
    /**
     * level and vipLevel carry the same text as roleLevel and roleVipLevel in PayInfo, under
     * shorter names.
     */
    private String level;
    private String vipLevel;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    @Override
    public String toString() {
        return "RoleInfo{" + "uid=" + uid + ", zoneId=" + zoneId + ", serverId=" + serverId
                + ", roleId=" + roleId + ", roleName=" + roleName + ", level=" + level
                + ", vipLevel=" + vipLevel + "}";
    }
}
