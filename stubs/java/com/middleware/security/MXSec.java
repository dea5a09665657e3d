// Stand-in for the native security SDK's signer (MXSec), which no registry serves: atlasSign is an
// HMAC-SHA256 over its input with a key held here, as the native library holds the app's key.
package com.middleware.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MXSec {
    private static final byte[] KEY = "mxsec-stand-in-key".getBytes(StandardCharsets.UTF_8);
    private static final MXSec INSTANCE = new MXSec();
    private final MXWrapper wrapper = new MXWrapper();

    public static MXSec get() {
        return INSTANCE;
    }

    public MXWrapper getMXWrapper() {
        return wrapper;
    }

    public static class MXWrapper {
        public String atlasSign(String biz, String sdkId, int mode, String content) {
            try {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
                byte[] sig = mac.doFinal((biz + "|" + sdkId + "|" + mode + "|" + content).getBytes(StandardCharsets.UTF_8));
                StringBuilder hex = new StringBuilder();
                for (byte b : sig) {
                    hex.append(String.format("%02x", b));
                }
                return hex.toString();
            } catch (GeneralSecurityException e) {
                return "";
            }
        }
    }
}
