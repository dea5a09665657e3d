package com.teltatra.sdk.allin.core.data;

/** The SDK user that the login server answered. */
public class AllinSDKUserData {
    private final String sdkUserId;

    public AllinSDKUserData(String sdkUserId) {
        this.sdkUserId = sdkUserId;
    }

    public String getSdkUserId() {
        return sdkUserId;
    }
}
