/*
 * Immutable snapshot of a role used for statistics. All five values, the level included, are
 * strings set once in the constructor.
 */
package com.mireto.quickey.platform.bean;

/**
 * 统计用的游戏用户 (进入游戏时的角色)
 */
public class KTGuserInfo {
    private final String uid;
    private final String roleName;
    private final String roleID;
    /**
     * Level is a string here, unlike the int rank in KRoleInfo.
     */
    private final String level;
    private final String server;

    public KTGuserInfo(String uid, String roleName, String roleID, String level, String server) {
        this.uid = uid;
        this.roleName = roleName;
        this.roleID = roleID;
        this.level = level;
        this.server = server;
    }

    public String getUid() {
        return uid;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getLevel() {
        return level;
    }

    public String getServer() {
        return server;
    }
}
