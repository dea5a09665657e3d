/*
 * Sends gateway analytics events through Reporter.report, always under the module name "gateway"
 * and a fixed version string. Each result method builds a fresh HashMap with three keys, result,
 * errorMsg and dataSource, and passes it to report under its own event name.
 */
package com.teltatra.sdk.allin.plugin.gateway;

import com.teltatra.sdk.allin.base.allinbase.report.Reporter;

import java.util.HashMap;
import java.util.Map;

public class GatewayReport {
    public static void report(String event, Map<String,Object> properties) {
        Reporter.report("gateway", "3.5.30", event, properties);
    }

    public static void reportGetGameZoneResult(int result, String errorMsg, String dataSource) {
        Map<String, Object> properties = new HashMap<>();
        // The empty-string concatenation turns the int into its decimal text, so a result of 20023
        // is stored as "20023". errorMsg and dataSource go in exactly as given, and HashMap
        // accepts null for either.
        properties.put("result", "" + result);
        properties.put("errorMsg", errorMsg);
        properties.put("dataSource", dataSource);
        report("allin_sdk_gate_getgamezone_result", properties);
    }

    public static void reportGetServerListResult(int result, String errorMsg, String dataSource) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("result", "" + result);
        properties.put("errorMsg", errorMsg);
        properties.put("dataSource", dataSource);
        report("allin_sdk_gate_getserverlist_result", properties);
    }

    /**
     * These three events use a "gateall" prefix and mixed-case names, unlike the two above. The
     * names are sent verbatim, so case matters to anything that matches them.
     */
    public static void reportGetAllZoneListResult(int result, String errorMsg, String dataSource) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("result", "" + result);
        properties.put("errorMsg", errorMsg);
        properties.put("dataSource", dataSource);
        report("allin_sdk_gateall_getAllZoneList_result", properties);
    }

    public static void reportGetAllServerListResult(int result, String errorMsg, String dataSource) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("result", "" + result);
        properties.put("errorMsg", errorMsg);
        properties.put("dataSource", dataSource);
        report("allin_sdk_gateall_getAllServerList_result", properties);
    }

    public static void reportGetEntireZoneListResult(int result, String errorMsg, String dataSource) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("result", "" + result);
        properties.put("errorMsg", errorMsg);
        properties.put("dataSource", dataSource);
        report("allin_sdk_gateall_getEntireZoneList_result", properties);
    }
}
