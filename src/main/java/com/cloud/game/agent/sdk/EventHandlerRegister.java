package com.cloud.game.agent.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One handler per event name; registering a name again replaces its handler, and a null handler
 * removes it.
 */
public final class EventHandlerRegister {

    /**
     * A concurrent map, so handlers registered from any thread are seen by dispatch on the main
     * thread.
     */
    private static final Map<String, EventHandler> sHandlers = new ConcurrentHashMap<>();

    private EventHandlerRegister() {
    }

    public static void register(String event, EventHandler handler) {
        // Null names are ignored; ConcurrentHashMap rejects null keys.
        if (event == null) {
            return;
        }
        if (handler == null) {
            sHandlers.remove(event);
        } else {
            sHandlers.put(event, handler);
        }
    }

    /**
     * Returns null when nothing is registered for the event.
     */
    public static EventHandler getEventHandler(String event) {
        return event == null ? null : sHandlers.get(event);
    }
}
