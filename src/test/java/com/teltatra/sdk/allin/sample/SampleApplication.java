/*
 * Forwards two Application lifecycle steps to AllinSDK: attachBaseContext with the app and its
 * base context, then appOnCreate.
 */
package com.teltatra.sdk.allin.sample;

import android.app.Application;
import android.content.Context;

import com.teltatra.sdk.allin.core.AllinSDK;

/** The sample game's Application: the host's two start calls. */
public class SampleApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // After super, so the Application already holds its base context when the SDK gets it.
        AllinSDK.attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AllinSDK.appOnCreate(this);
    }
}
