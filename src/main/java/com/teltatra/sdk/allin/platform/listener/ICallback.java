package com.teltatra.sdk.allin.platform.listener;

/** The answer of a platform request: its result, or the server's (or the network's) code and message. */
public interface ICallback<T> {
    void onSuccess(T t);

    void onError(int code, String message);
}
