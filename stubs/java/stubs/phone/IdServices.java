package stubs.phone;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the phone's side of the device id services: each vendor's OAID service (Huawei,
 * Honor, vivo, Xiaomi, OPPO, Samsung, Lenovo, Meizu, Nubia, ASUS, ZTE) and Google Play services'
 * advertising-id service ("gms"). These machines have none of them. A run installs a service by
 * giving it its ids; a service given none answers nothing.
 */
public final class IdServices {
    private static final Map<String, String[]> SERVICES = new ConcurrentHashMap<>();

    private IdServices() {
    }

    /** Gives the service its ids: the OAID first, then any other id it answers. No ids removes it. */
    public static void give(String service, String... ids) {
        if (ids.length == 0) {
            SERVICES.remove(service);
        } else {
            SERVICES.put(service, ids.clone());
        }
    }

    /** The service's ids, or null when the phone has no such service. Answers one call at a time. */
    public static synchronized String[] ask(String service) {
        String[] ids = SERVICES.get(service);
        return ids == null ? null : ids.clone();
    }
}
