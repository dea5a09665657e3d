/*
 * Each call on a created interface records the method, its arguments and its generic result type
 * in a KwaiCall. Subscribing hands these back to enqueue, which builds the OkHttp request, sends
 * it asynchronously on a client that carries the configured app interceptors, and parses the body.
 * Every outcome, success or failure, reaches the subscriber through ThreadUtil.executeUI, and fail
 * logs each failure first. The config's default headers are set on each request.
 */
package com.teltatra.sdk.allin.base.allinbase.net;

import android.os.Build;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.annotations.Body;
import com.teltatra.sdk.allin.base.allinbase.net.annotations.Field;
import com.teltatra.sdk.allin.base.allinbase.net.annotations.GET;
import com.teltatra.sdk.allin.base.allinbase.net.annotations.POST;
import com.teltatra.sdk.allin.base.allinbase.net.annotations.Query;
import com.teltatra.sdk.allin.base.allinbase.sourcelib.gson.Gson;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.core.allin.AllinBaseManager;
import com.teltatra.sdk.allin.core.allin.AllinSystemUtils;
import com.teltatra.sdk.allin.core.allin.config.HttpConfigCollector;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The SDK's HTTP layer over OkHttp. create(Class) gives a request interface whose methods declare
 * their method and path with @GET/@POST, take the base URL first and the rest as @Query, @Field or
 * @Body, and return a {@link KwaiCall}. The body becomes the call's type: JSONObject as is, any
 * other type through Gson.
 */
public class KwaiHttp {
    private static final String TAG = "KwaiHttp";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * The base client; each request derives a fresh client from it with newBuilder.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final KwaiHttpConfig config = new KwaiHttpConfig();
    private final Gson gson = new Gson();

    private static class Holder {
        private static final KwaiHttp INSTANCE = new KwaiHttp();
    }

    public static KwaiHttp ins() {
        return Holder.INSTANCE;
    }

    public KwaiHttpConfig getKwaiHttpConfig() {
        return config;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        // The result type is the type argument of the declared return type: KwaiCall<JSONObject>
        // gives JSONObject, which later decides how parse reads the body.
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> new KwaiCall<>(method, args,
                        ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0]));
    }

    <T> void enqueue(Method method, Object[] args, Type resultType, KwaiHttpSubscriber<T> subscriber) {
        Request request;
        // Any exception while building, such as a missing annotation or a malformed URL, is
        // reported as ERROR_IO and nothing is sent.
        try {
            request = buildRequest(method, args);
        } catch (Exception e) {
            fail(subscriber, new KwaiNetException(KwaiNetException.ERROR_IO, e.toString(), e));
            return;
        }
        Flog.d(TAG, request.method() + " " + request.url());
        OkHttpClient.Builder builder = client.newBuilder();
        // The interceptors are read again for each request, so ones added later still apply to new
        // calls.
        for (okhttp3.Interceptor interceptor : HttpConfigCollector.Ins().getAppInterceptors()) {
            builder.addInterceptor(interceptor);
        }
        builder.build().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(subscriber, KwaiNetException.fromIOException(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read on every path, even for an error status, and the finally
                    // block closes the response whichever branch returns.
                    String text = response.body().string();
                    if (!response.isSuccessful()) {
                        String message = "HTTP " + response.code() + " " + response.message();
                        // A non-2xx answer uses its HTTP status as the error code; for example,
                        // 404 gives code 404 and a message starting "HTTP 404" followed by the
                        // reason text.
                        fail(subscriber, new KwaiNetException(response.code(), message, new IOException(message)));
                        return;
                    }
                    T result = parse(text, resultType);
                    ThreadUtil.executeUI(() -> subscriber.onResponse(result));
                } catch (IOException e) {
                    fail(subscriber, KwaiNetException.fromIOException(e));
                } catch (Exception e) {
                    // Anything else, including a body that is not JSON or that parses to null,
                    // becomes ERROR_PARSE.
                    fail(subscriber, new KwaiNetException(KwaiNetException.ERROR_PARSE, e.toString(), e));
                } finally {
                    response.close();
                }
            }
        });
    }

    private Request buildRequest(Method method, Object[] args) {
        GET get = method.getAnnotation(GET.class);
        POST post = method.getAnnotation(POST.class);
        if (get == null && post == null) {
            throw new IllegalArgumentException(method.getName() + " declares no @GET or @POST");
        }
        String path = get != null ? get.value() : post.value();
        // The first argument is taken as the base URL, which is why the parameter loop starts at
        // index 1.
        String base = (String) args[0];
        String url = path.isEmpty() ? base : base.replaceAll("/+$", "") + (path.startsWith("/") ? "" : "/") + path;
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        FormBody.Builder form = null;
        RequestBody body = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 1; i < args.length; i++) {
            Object arg = args[i];
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Body) {
                    body = RequestBody.create(JSON, arg.toString());
                } else if (arg == null) {
                    continue;
                } else if (annotation instanceof Query) {
                    urlBuilder.addQueryParameter(((Query) annotation).value(), String.valueOf(arg));
                } else if (annotation instanceof Field) {
                    // All @Field arguments share one form builder, so several of them become
                    // fields of a single form body.
                    form = form != null ? form : new FormBody.Builder();
                    form.add(((Field) annotation).value(), String.valueOf(arg));
                }
            }
        }
        if (body == null && post != null) {
            // A POST always gets a body: the form if any field was set, otherwise an empty one. A
            // @Body argument takes precedence over fields.
            body = form != null ? form.build() : RequestBody.create(null, new byte[0]);
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build()).method(get != null ? "GET" : "POST", body);
        // header replaces any earlier value of the same name, so each default header appears once.
        for (Map.Entry<String, String> header : config.getKwaiHttpProxy().getDefaultHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return builder.build();
    }

    @SuppressWarnings("unchecked")
    private <T> T parse(String text, Type type) throws JSONException {
        if (type == JSONObject.class) {
            return (T) new JSONObject(text);
        }
        // Other types go through Gson; an empty body makes Gson return null, which becomes an
        // "empty body" JSONException.
        T result = gson.fromJson(text, type);
        if (result == null) {
            throw new JSONException("empty body");
        }
        return result;
    }

    private static void fail(KwaiHttpSubscriber<?> subscriber, KwaiNetException e) {
        Flog.d(TAG, "request failed: " + e.getErrorCode() + " " + e.getMessage());
        ThreadUtil.executeUI(() -> subscriber.onFailure(e));
    }

    /** Receives a call's result on the main thread. */
    public abstract static class KwaiHttpSubscriber<T> {
        public abstract void onResponse(T result);

        public abstract void onFailure(KwaiNetException e);
    }

    public static class KwaiHttpConfig {
        private final KwaiHttpProxy proxy = new KwaiHttpProxy();

        public KwaiHttpProxy getKwaiHttpProxy() {
            return proxy;
        }
    }

    public static class KwaiHttpProxy {
        /** The headers sent with every request, which the web view also hands to its pages. */
        public Map<String, String> getDefaultHeaders() {
            // A new map is built on each call, so a change of locale shows up in the next request.
            Map<String, String> headers = new HashMap<>();
            headers.put("os", "android");
            headers.put("os-version", Build.VERSION.RELEASE);
            headers.put("device-model", Build.MODEL);
            headers.put("Accept-Language", Locale.getDefault().toLanguageTag());
            // The package and app-version headers are added only once the base manager has a
            // context, and app-version is also left out when the version name is empty.
            if (AllinBaseManager.getInstance().getContext() != null) {
                headers.put("package", AllinSystemUtils.getPackageName());
                String versionName = AllinSystemUtils.getPackageVersion()[0];
                if (!versionName.isEmpty()) {
                    headers.put("app-version", versionName);
                }
            }
            return headers;
        }
    }
}
