/*
 * Holds the consent dialog's protocol text in one process-wide instance. requestProtocolContent
 * asks the privacy host through KwaiHttp in the background and stores the returned HTML only when
 * the answer's result is 1. getProtocolContent returns that stored text, which is null until such
 * an answer has come, and getDefaultProtocolContent reads the bundled raw file again on each call.
 * The caller chooses between the two.
 */
package com.teltatra.sdk.allin.plugin.privacy_cn;

import android.content.Context;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiCall;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.base.allinbase.net.annotations.GET;
import com.teltatra.sdk.allin.base.allinbase.net.annotations.Query;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.core.allin.AllinBaseManager;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Scanner;

/**
 * The consent dialog's text: the protocol HTML fetched from the privacy host for the app and channel, or the
 * bundled default (res/raw) until that has come.
 */
public class PrivacyModel {
    private static final String TAG = "PrivacyModel";
    /**
     * Raw resource name, resolved through ResUtil at read time; a missing resource ends in the
     * catch of getDefaultProtocolContent, which returns "".
     */
    private static final String DEFAULT_PROTOCOL = "allin_teltatra_privacy_cn_default_protocol";

    /**
     * Written in the network callback and read by getProtocolContent on whatever thread calls it,
     * so volatile makes the write visible without a lock; a refused or failed request leaves the
     * previous value in place.
     */
    private volatile String mProtocolContent;

    /** The privacy host's answer {"result": 1, "content": html}. */
    public interface ProtocolContentRequest {
        @GET("/rest/privacy/protocol/content")
        KwaiCall<JSONObject> getProtocolContent(String host, @Query("channel") String channel,
                @Query("app_id") String appId, @Query("package_channel") String packageChannel);
    }

    /**
     * The holder class is initialised on the first getInstance call, and the JVM's class
     * initialisation makes that single creation thread-safe.
     */
    private static class Holder {
        private static final PrivacyModel INSTANCE = new PrivacyModel();
    }

    public static PrivacyModel getInstance() {
        return Holder.INSTANCE;
    }

    /** Fetches the protocol with PrivacyManager's host and request params; a failure keeps the last content. */
    public void requestProtocolContent() {
        // Only the keys "channel", "app_id" and "package_channel" are read; a missing key passes
        // null for that query value.
        HashMap<String, String> params = PrivacyManager.getIns().getRequestParams();
        KwaiHttp.ins().create(ProtocolContentRequest.class).getProtocolContent(PrivacyManager.getIns().getHost(),
                params.get("channel"), params.get("app_id"), params.get("package_channel"))
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        // optInt gives 0 when "result" is absent or not a number, so such answers
                        // count as refused; with result 1 but no "content", optString stores "".
                        if (result.optInt("result") == 1) {
                            mProtocolContent = result.optString("content");
                        } else {
                            Flog.e(TAG, "protocol content refused: " + result);
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        Flog.e(TAG, "protocol content failed: " + e.getErrorCode() + " " + e.getMessage());
                    }
                });
    }

    /**
     * Null until the first accepted answer, so callers need the default content as a fallback.
     */
    public String getProtocolContent() {
        return mProtocolContent;
    }

    public String getDefaultProtocolContent() {
        Context context = AllinBaseManager.getInstance().getContext();
        // try-with-resources closes the scanner and the stream on both the normal and the failing
        // path.
        try (InputStream in = context.getResources().openRawResource(ResUtil.getIdentifier(context, DEFAULT_PROTOCOL, "raw"));
             Scanner scanner = new Scanner(in, "UTF-8")) {
            // The "\A" delimiter makes next() return the whole stream as one token; an empty file
            // makes next() throw, which the catch turns into "".
            return scanner.useDelimiter("\\A").next();
        } catch (Exception e) {
            Flog.e(TAG, "no default protocol: " + e);
            return "";
        }
    }
}
