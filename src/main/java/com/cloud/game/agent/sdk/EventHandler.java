package com.cloud.game.agent.sdk;

/**
 * Receives the data object of one event, as a JSON string, on the main thread.
 */
public interface EventHandler {

    /**
     * Runs on the main thread, so long work here stalls the UI.
     */
    void onEvent(String data);
}
