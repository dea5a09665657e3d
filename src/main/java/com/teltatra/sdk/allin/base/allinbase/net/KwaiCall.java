package com.teltatra.sdk.allin.base.allinbase.net;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

/** One call of a KwaiHttp request interface; subscribe sends it and answers on the main thread. */
public class KwaiCall<T> {
    private final Method method;
    private final Object[] args;
    private final Type resultType;

    KwaiCall(Method method, Object[] args, Type resultType) {
        this.method = method;
        this.args = args;
        this.resultType = resultType;
    }

    public void subscribe(KwaiHttp.KwaiHttpSubscriber<T> subscriber) {
        KwaiHttp.ins().enqueue(method, args, resultType, subscriber);
    }
}
