package com.teltatra.sdk.allin.core.data;

/** The game's current role, as the game last reported it. */
public class AllinSDKGameData {
    public String roleId;
    public String roleLevel;
    public String roleName;
    public String serverId;
    public String serverName;
}
