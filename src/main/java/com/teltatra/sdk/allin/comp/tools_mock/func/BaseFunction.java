package com.teltatra.sdk.allin.comp.tools_mock.func;

/** One function of the debug panel's grid. */
public abstract class BaseFunction {

    public abstract String getFuncName();

    /** 6: the API monitor switch (ApiMonitorFunction), 8: the crash test; the panel runs other types with invokeSync */
    public abstract int getFuncType();

    /** Runs the function and returns the line that the panel logs. */
    public abstract String invokeSync();
}
