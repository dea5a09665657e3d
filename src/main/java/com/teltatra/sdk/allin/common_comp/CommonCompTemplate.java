package com.teltatra.sdk.allin.common_comp;

import android.content.Context;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;

/**
 * Base of the components that the SDK loads for module "commonComp" (the internal tools, tools_mock).
 * The start calls attachBaseContext from the game's Application.attachBaseContext and init() at SDK
 * init; AllinSDK.invoke("commonComp", func, map) reaches the first component with a public func(Map).
 */
public abstract class CommonCompTemplate {

    public abstract void attachBaseContext(Context base, String appId);

    /** Subclasses call super first. */
    public void init() {
        Flog.d(getName(), "init " + getName() + " " + getVersion());
    }

    public abstract String getName();

    public abstract String getVersion();
}
