/*
 * These tests cover the SDK's HTTP client against a MockWebServer. Interface methods annotated
 * with GET and Query become calls whose subscribers get a parsed result or a KwaiNetException, and
 * both arrive on the main thread. setUp adds, once under a static flag, an HttpConfigCollector
 * provider whose interceptor sets a 1 s read timeout and marks requests with X-Provider. The tests
 * send a bean-typed POST upload and a JSON GET to a full URL, then go through failures: an HTTP
 * error, an unparsable body, a timeout and a closed server.
 */
package com.teltatra.sdk.allin.base.allinbase.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.teltatra.sdk.allin.base.allinbase.net.annotations.GET;
import com.teltatra.sdk.allin.base.allinbase.net.annotations.Query;
import com.teltatra.sdk.allin.base.allinbase.sourcelib.okhttp3.Interceptor;
import com.teltatra.sdk.allin.core.allin.config.HttpConfigCollector;
import com.teltatra.sdk.allin.plugin.hive.bean.ResponseBean;
import com.teltatra.sdk.allin.plugin.hive.network.HiveUploadRequestV2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class KwaiHttpTest {

    /** A full-URL GET, as the CDN request makes it. */
    interface JsonRequest {
        /**
         * The URL parameter has no annotation and the path is empty, so the first argument is the
         * whole URL. The Query arguments are appended, except skipped when it is null.
         */
        @GET("")
        KwaiCall<JSONObject> get(String url, @Query("page") int page, @Query("skipped") String skipped);
    }

    /** What a subscriber heard, and whether on the main thread. */
    static class Outcome<T> extends KwaiHttp.KwaiHttpSubscriber<T> {
        /**
         * Written by whichever callback fires and read by await.
         */
        volatile Object value;
        volatile boolean onMain;

        @Override
        public void onResponse(T result) {
            // Records whether the callback ran on the main looper, so await can reject one that
            // did not.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            value = result;
        }

        @Override
        public void onFailure(KwaiNetException e) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            value = e;
        }

        /**
         * Polls up to 500 times at 10 ms, about 5 s, and idles the main looper each round so that
         * callbacks posted there run. It then requires that a value arrived and that it arrived on
         * the main thread.
         */
        Object await() throws InterruptedException {
            for (int i = 0; i < 500 && value == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull("no callback", value);
            assertTrue("callback off the main thread", onMain);
            return value;
        }
    }

    /**
     * Static because the collector is a singleton that keeps its providers, and adding one per
     * test would stack interceptors.
     */
    private static boolean providerAdded;
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        if (!providerAdded) {
            providerAdded = true;
            // A plugin's provider, as KwaiPrivacy adds one: marks each request and shortens its timeout.
            HttpConfigCollector.Ins().addHttpConfigProvider(() -> Collections.singletonList((Interceptor) chain ->
                    chain.withReadTimeout(1, TimeUnit.SECONDS)
                            .proceed(chain.request().newBuilder().header("X-Provider", "yes").build())));
        }
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Uploads an empty batch and expects a failure. The cast turns an unexpected success into a
     * ClassCastException.
     */
    private KwaiNetException uploadFailure() throws Exception {
        Outcome<ResponseBean> outcome = new Outcome<>();
        KwaiHttp.ins().create(HiveUploadRequestV2.class)
                .uploadTrackerData(server.url("/").toString(), "app1", new JSONArray()).subscribe(outcome);
        return (KwaiNetException) outcome.await();
    }

    @Test
    public void beanAndJsonBodiesParsedWithProviderInterceptorAndDefaultHeaders() throws Exception {
        // The server answers in queue order, so the upload gets the status body and the GET gets
        // the JSON one.
        server.enqueue(new MockResponse().setBody("{\"status\":1}"));
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"n\":2}}"));

        Outcome<ResponseBean> bean = new Outcome<>();
        JSONArray batch = new JSONArray().put(new JSONObject().put("k", "v"));
        KwaiHttp.ins().create(HiveUploadRequestV2.class)
                .uploadTrackerData(server.url("/").toString(), "app1", batch).subscribe(bean);
        assertEquals(1, ((ResponseBean) bean.await()).getStatus());
        RecordedRequest upload = server.takeRequest();
        assertEquals("POST", upload.getMethod());
        // The upload path is appended to the base URL, and app_id travels as a query parameter.
        assertEquals("/rest/hive/v2/upload?app_id=app1", upload.getPath());
        assertEquals(batch.toString(), upload.getBody().readUtf8());
        assertTrue(upload.getHeader("Content-Type").startsWith("application/json"));
        assertEquals("yes", upload.getHeader("X-Provider"));
        // The os header is a default the client adds, not something this test sets.
        assertEquals("android", upload.getHeader("os"));

        Outcome<JSONObject> json = new Outcome<>();
        // skipped is null, so only page=3 reaches the query.
        KwaiHttp.ins().create(JsonRequest.class).get(server.url("/gm/app1/zoneServerInfos").toString(), 3, null)
                .subscribe(json);
        assertEquals(2, ((JSONObject) json.await()).getJSONObject("data").getInt("n"));
        RecordedRequest get = server.takeRequest();
        assertEquals("GET", get.getMethod());
        assertEquals("/gm/app1/zoneServerInfos?page=3", get.getPath());
    }

    @Test
    public void failuresArriveAsKwaiNetException() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(503).setBody("busy"));
        KwaiNetException http = uploadFailure();
        // The HTTP status becomes the error code, and the exception is still set.
        assertEquals(503, http.getErrorCode());
        assertNotNull(http.getException());

        // 200 with a body that is no ResponseBean: a failure, never a null bean
        server.enqueue(new MockResponse().setBody(""));
        // A 200 with an empty body fails with ERROR_PARSE.
        assertEquals(KwaiNetException.ERROR_PARSE, uploadFailure().getErrorCode());

        // no answer within the provider's 1 s read timeout
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        KwaiNetException timeout = uploadFailure();
        // Transport failures have a negative error code, unlike HTTP statuses.
        assertTrue(timeout.getErrorCode() < 0);
        assertEquals("timeout", timeout.getException().getMessage());

        // With the server shut down, the connection itself fails and the code is negative again.
        server.shutdown();
        KwaiNetException io = uploadFailure();
        assertTrue(io.getErrorCode() < 0);
        assertNotNull(io.getException());
    }
}
