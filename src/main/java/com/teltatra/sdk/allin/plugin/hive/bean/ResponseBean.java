package com.teltatra.sdk.allin.plugin.hive.bean;

/** The collector's answer to an upload: status 1 when it took the batch. */
public class ResponseBean {
    private int status;

    public int getStatus() {
        return status;
    }
}
