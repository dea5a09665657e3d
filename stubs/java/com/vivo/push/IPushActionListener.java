// Stand-in for vivo's push SDK (not served by any registry): answer of turnOnPush.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
