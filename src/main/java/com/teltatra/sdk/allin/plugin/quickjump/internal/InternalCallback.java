package com.teltatra.sdk.allin.plugin.quickjump.internal;

/** The result of one internal step: its data, or a code from Constants and a message. */
public interface InternalCallback<T> {

    void onSuccess(T data);

    void onFailure(int code, String msg);
}
