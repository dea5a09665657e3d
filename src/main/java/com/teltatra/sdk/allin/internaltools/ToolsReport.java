package com.teltatra.sdk.allin.internaltools;

import com.teltatra.sdk.allin.base.allinbase.report.Reporter;

import java.util.Map;

/** The internal tools' reports, under their name and version. */
public class ToolsReport {

    public static void report(String event, Map<String, Object> params) {
        InternalToolsImpl tools = InternalToolsImpl.getInstance();
        Reporter.report(tools.getName(), tools.getVersion(), event, params);
    }
}
