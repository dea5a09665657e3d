package com.teltatra.sdk.allin.core.monitor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered observers (the debug tool's API log and monitor) about each module call and its
 * result. With no observer it does nothing.
 */
public class ApiMonitor {

    public enum Section {
        /** the call reaching the plugin's implementation */
        IMPL
    }

    public interface Observer {
        /** @return true when this observer wants the call's result too */
        boolean onApiCall(Section section, String module, String func, Map<String, Object> params);

        void onApiResult(Section section, String module, String func, Object result);
    }

    private static final List<Observer> OBSERVERS = new CopyOnWriteArrayList<>();

    public static void addObserver(Observer observer) {
        if (observer != null && !OBSERVERS.contains(observer)) {
            OBSERVERS.add(observer);
        }
    }

    public static void removeObserver(Observer observer) {
        OBSERVERS.remove(observer);
    }

    public static boolean onApiCall(Section section, String module, String func, Map<String, Object> params) {
        boolean needResult = false;
        for (Observer observer : OBSERVERS) {
            needResult |= observer.onApiCall(section, module, func, params);
        }
        return needResult;
    }

    public static void onApiResult(Section section, String module, String func, Object result) {
        for (Observer observer : OBSERVERS) {
            observer.onApiResult(section, module, func, result);
        }
    }
}
