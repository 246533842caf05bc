/*
 * Mutable role bean that the game fills and passes to createRole, roleUpgrade, enterGame and
 * submitExtendData. Each field is null, or 0 for the rank, until its setter runs.
 */
package com.mireto.quickey.platform.bean;

/**
 * 游戏角色信息 (由游戏填写)
 */
public class KRoleInfo {
    /**
     * The game's own user id, as a string.
     */
    private String gameUser_ID;
    private String role_ID;
    private String role_name;
    /**
     * The rank is an int, unlike the string level in KTGuserInfo.
     */
    private int role_rank;
    private String server_ID;
    /**
     * Server name is kept next to its id.
     */
    private String server_name;

    public String getGameUser_ID() {
        return gameUser_ID;
    }

    public void setGameUser_ID(String gameUser_ID) {
        this.gameUser_ID = gameUser_ID;
    }

    public String getRole_ID() {
        return role_ID;
    }

    public void setRole_ID(String role_ID) {
        this.role_ID = role_ID;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    /** 角色等级 */
    public int getRole_rank() {
        return role_rank;
    }

    public void setRole_rank(int role_rank) {
        this.role_rank = role_rank;
    }

    public String getServer_ID() {
        return server_ID;
    }

    public void setServer_ID(String server_ID) {
        this.server_ID = server_ID;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }
}
