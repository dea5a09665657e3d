// Stand-in for vivo's union SDK (no registry serves it): receives the paid orders that were never reported complete (OrderResultInfo).
package com.vivo.unionsdk.open;

import java.util.List;

public interface MissOrderEventHandler {
    void process(List list);
}
