// Stand-in for vivo's union SDK (no registry serves it): the vivo account login's answer.
package com.vivo.unionsdk.open;

public interface VivoAccountCallback {
    void onVivoAccountLogin(String userName, String openId, String authToken);

    void onVivoAccountLogout(int res);

    void onVivoAccountLoginCancel();
}
