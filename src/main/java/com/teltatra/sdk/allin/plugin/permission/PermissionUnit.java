package com.teltatra.sdk.allin.plugin.permission;

/** One permission with the texts shown to the user: why it is asked for, and how to grant it in the settings. */
public class PermissionUnit {
    final String permission;
    final String rationale;
    final String goToSettingText;

    public PermissionUnit(String permission, String rationale, String goToSettingText) {
        this.permission = permission;
        this.rationale = rationale;
        this.goToSettingText = goToSettingText;
    }
}
