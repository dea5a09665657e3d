package com.teltatra.sdk.allin;

import com.teltatra.sdk.allin.core.allin.AllinHostConstant;

import java.lang.reflect.Field;

/** Points every host of AllinHostConstant at a test server (e.g. MockWebServer's url without the trailing slash). */
public final class TestHosts {
    private static final String[] FIELDS = {"host", "hostPassport", "hostHive", "hostH5", "hostPrivacy", "hostPay",
            "hostGatewayPay", "hostKwaiQuickLogin", "hostBlackTagQuickLogin", "hostOauth", "hostWiki", "h5Wiki"};

    public static void pointAllHostsAt(String url) throws Exception {
        for (String name : FIELDS) {
            Field field = AllinHostConstant.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(AllinHostConstant.getINS(), url);
        }
    }
}
