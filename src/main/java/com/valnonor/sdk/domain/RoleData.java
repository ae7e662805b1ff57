/*
 * Holds a player's game, account, server and role values in public fields and turns them into one
 * multi-line text through toString.
 */
package com.valnonor.sdk.domain;

public class RoleData {
	public String gameName;
	public String roleId;
	public String roleName;
	public String serverName; 
	public String subUserName;

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setSubUserName(String subUserName) {
        this.subUserName = subUserName;
    }

    @Override
    public String toString() {
        // Values are concatenated as they stand, so any field never set shows as the text null;
        // the game name is followed by an Android-edition marker and each value sits on its own
        // line.
        return "您好，我玩的游戏是：" + gameName + "(安卓版)\n游戏账号：" + subUserName + "\n游戏区服：" + serverName + "\n角色名："
				+ roleName + "\n角色ID：" + roleId;
    }
}
