package com.teltatra.sdk.allin.core.eventbus;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's in-process events: a module posts a tag with its data, every registered listener gets it on the
 * poster's thread (e.g. "purchase_event" with "pay_result").
 */
public class KwaiEventBus {

    public interface KwaiEventListener {
        void onEvent(KwaiEvent event);
    }

    public static final class KwaiEvent {
        private final String mTag;
        private final HashMap<String, Object> mData;

        public KwaiEvent(String tag, HashMap<String, Object> data) {
            mTag = tag;
            mData = data;
        }

        public String tag() {
            return mTag;
        }

        public HashMap<String, Object> data() {
            return mData;
        }
    }

    private static final List<KwaiEventListener> LISTENERS = new CopyOnWriteArrayList<>();

    public static void register(KwaiEventListener listener) {
        LISTENERS.add(listener);
    }

    public static void post(String tag, HashMap<String, Object> data) {
        KwaiEvent event = new KwaiEvent(tag, data);
        for (KwaiEventListener listener : LISTENERS) {
            listener.onEvent(event);
        }
    }
}
