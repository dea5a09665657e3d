// Stand-in for vivo's union SDK (no registry serves it): the role that the game reports.
package com.vivo.unionsdk.open;

public class VivoRoleInfo {
    private final String text;

    public VivoRoleInfo(String roleId, String roleLevel, String roleName, String serverId, String serverName) {
        text = String.join(",", roleId, roleLevel, roleName, serverId, serverName);
    }

    @Override
    public String toString() {
        return "VivoRoleInfo{" + text + "}";
    }
}
