/*
 * Gathers the HTTP interceptors that plugins supply through providers registered on the shared
 * instance. Each getAppInterceptors call asks every provider again, so a provider's list can
 * change between requests.
 */
package com.teltatra.sdk.allin.core.allin.config;

import com.teltatra.sdk.allin.base.allinbase.sourcelib.okhttp3.Interceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Collects the plugins' HTTP settings; KwaiHttp asks it for the interceptors on every request. */
public class HttpConfigCollector {

    /**
     * Copy-on-write, so a provider added on one thread while another thread iterates for a request
     * throws no ConcurrentModificationException.
     */
    private final List<HttpConfigProvider> providers = new CopyOnWriteArrayList<>();

    private static class Holder {
        private static final HttpConfigCollector INSTANCE = new HttpConfigCollector();
    }

    public static HttpConfigCollector Ins() {
        return Holder.INSTANCE;
    }

    public void addHttpConfigProvider(HttpConfigProvider provider) {
        providers.add(provider);
    }

    /**
     * Builds a fresh list on each call, in provider registration order and then each provider's
     * own order. A null list is skipped, and a provider registered twice contributes twice.
     */
    public List<Interceptor> getAppInterceptors() {
        List<Interceptor> interceptors = new ArrayList<>();
        for (HttpConfigProvider provider : providers) {
            List<Interceptor> list = provider.getAppInterceptors();
            if (list != null) {
                interceptors.addAll(list);
            }
        }
        return interceptors;
    }

    public interface HttpConfigProvider {
        /** Application interceptors, added to each request in order. */
        List<Interceptor> getAppInterceptors();
    }
}
