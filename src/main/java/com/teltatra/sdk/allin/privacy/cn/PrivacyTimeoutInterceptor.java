package com.teltatra.sdk.allin.privacy.cn;

import com.teltatra.sdk.allin.base.allinbase.sourcelib.okhttp3.Interceptor;
import com.teltatra.sdk.allin.core.allin.AllinHostConstant;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Response;

/**
 * Gives the requests to the privacy host short connect and read timeouts, so that the consent dialog falls back
 * to its default content quickly; other requests pass untouched.
 */
public class PrivacyTimeoutInterceptor implements Interceptor {
    static final int TIMEOUT_MILLIS = 3000;

    @Override
    public Response intercept(Chain chain) throws IOException {
        HttpUrl url = chain.request().url();
        HttpUrl privacy = HttpUrl.parse(AllinHostConstant.getINS().getHostPrivacy());
        if (privacy != null && privacy.host().equals(url.host()) && privacy.port() == url.port()) {
            chain = chain.withConnectTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                    .withReadTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        }
        return chain.proceed(chain.request());
    }
}
