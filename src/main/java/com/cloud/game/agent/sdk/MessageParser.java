package com.cloud.game.agent.sdk;

/**
 * Turns a message that the Agent sends back into calls to the registered handlers.
 */
public interface MessageParser {

    /**
     * Receives each raw message from the Agent; GameSDK.setMessageParser installs the
     * implementation.
     */
    void parseMessage(String result);
}
