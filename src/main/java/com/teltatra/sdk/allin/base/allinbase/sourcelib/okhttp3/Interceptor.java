package com.teltatra.sdk.allin.base.allinbase.sourcelib.okhttp3;

/** The SDK's name for an OkHttp interceptor, as HttpConfigCollector's providers hand them to KwaiHttp. */
public interface Interceptor extends okhttp3.Interceptor {
}
