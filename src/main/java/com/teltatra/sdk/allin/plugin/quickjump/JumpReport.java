/*
 * Sends each quick-jump event to the shared Reporter under a fixed module name and version,
 * passing the action and params through unchanged.
 */
package com.teltatra.sdk.allin.plugin.quickjump;

import com.teltatra.sdk.allin.base.allinbase.report.Reporter;

import java.util.Map;

public class JumpReport {

    public static void report(String action, Map<String, Object> params) {
        Reporter.report("quick-jump", "3.5.30", action, params);
    }

}
