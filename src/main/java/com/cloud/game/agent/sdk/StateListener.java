package com.cloud.game.agent.sdk;

/**
 * Told each time the connection to the Agent goes up or down.
 */
public interface StateListener {

    /**
     * Called with Connected or Disconnected each time the link to the Agent changes.
     */
    void onConnectionStateChanged(ConnectionState state);
}
