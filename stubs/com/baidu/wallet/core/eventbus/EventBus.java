package com.baidu.wallet.core.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the wallet/pay SDK (a payment service, not served): nobody is signed in to the
 * wallet and nothing is paid; only a test's own call to BaiduWallet.setLoggedIn may say otherwise.
 * Posts an event by key to each subscriber's onModuleEvent(Event), on the main thread.
 */
public class EventBus {
    public enum ThreadMode { MainThread }

    public class Event {
        public String mEventKey;
        public Object mEventObj;

        public Event(String key, Object obj) {
            mEventKey = key;
            mEventObj = obj;
        }
    }

    private static final EventBus INSTANCE = new EventBus();
    private final Map<String, List<Object>> subscribers = new HashMap<String, List<Object>>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object subscriber, String key, int priority, ThreadMode mode) {
        if (!subscribers.containsKey(key)) subscribers.put(key, new ArrayList<Object>());
        if (!subscribers.get(key).contains(subscriber)) subscribers.get(key).add(subscriber);
    }

    public synchronized void post(final Event event) {
        List<Object> list = subscribers.get(event.mEventKey);
        if (list == null) return;
        for (final Object subscriber : new ArrayList<Object>(list)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        subscriber.getClass().getMethod("onModuleEvent", Event.class).invoke(subscriber, event);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }
    }
}
