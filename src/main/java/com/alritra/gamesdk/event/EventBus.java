package com.alritra.gamesdk.event;

import com.alritra.gamesdk.util.SDKLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Publish and subscribe by name: publish hands the data to every handler subscribed under that
 * name, in the order they subscribed, on the publishing thread. A name nobody subscribes to is
 * logged and dropped.
 */
public class EventBus {
    private static final HashMap<String, List<EventHandler<?>>> HANDLERS = new HashMap<>();

    public static <T> void subscribe(String name, EventHandler<T> handler) {
        synchronized (HANDLERS) {
            List<EventHandler<?>> list = HANDLERS.get(name);
            if (list == null) {
                list = new ArrayList<>();
                HANDLERS.put(name, list);
            }
            list.add(handler);
        }
    }

    @SuppressWarnings("unchecked")
    public static void publish(String name, Object data) {
        List<EventHandler<?>> list;
        synchronized (HANDLERS) {
            list = HANDLERS.containsKey(name) ? new ArrayList<>(HANDLERS.get(name)) : null;
        }
        if (list == null) {
            SDKLog.w("EventBus", "no subscriber for " + name);
            return;
        }
        for (EventHandler<?> handler : list) {
            ((EventHandler<Object>) handler).call(data);
        }
    }
}
