// Stand-in for vivo's union SDK (no registry serves it): the cashier's answer (0 paid, -1 cancelled, -100 state unknown, other codes failures).
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    void onVivoPayResult(int code, OrderResultInfo orderResultInfo);
}
