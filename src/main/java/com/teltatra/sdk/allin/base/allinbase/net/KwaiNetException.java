package com.teltatra.sdk.allin.base.allinbase.net;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

/**
 * A failed KwaiHttp request: the HTTP status, or a negative code when no answer came or it could
 * not be read. getException() is the cause, never null; for every timeout its message is "timeout".
 */
public class KwaiNetException extends Exception {
    public static final int ERROR_IO = -1;
    public static final int ERROR_TIMEOUT = -2;
    public static final int ERROR_PARSE = -3;

    private final int errorCode;

    public KwaiNetException(int errorCode, String message, Throwable exception) {
        super(message, exception);
        this.errorCode = errorCode;
    }

    static KwaiNetException fromIOException(IOException e) {
        // OkHttp words its timeouts in several ways ("timeout", "Read timed out", "failed to
        // connect ... after 10000ms"); all are interrupted I/O and reach the callers as "timeout".
        if (e instanceof InterruptedIOException) {
            SocketTimeoutException timeout = new SocketTimeoutException("timeout");
            timeout.initCause(e);
            return new KwaiNetException(ERROR_TIMEOUT, "timeout", timeout);
        }
        return new KwaiNetException(ERROR_IO, e.toString(), e);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Throwable getException() {
        return getCause();
    }
}
