package com.cloud.game.agent.sdk;

import android.content.Context;

/**
 * The SDK's entry: connects to the Agent app's service, sends it messages, and dispatches the
 * events it sends back to the handlers registered here.
 */
public final class GameSDK {

    private static AgentConnector sConnector;
    private static Context sContext;

    private GameSDK() {
    }

    /**
     * Creates the connector once per application and starts binding (it retries while the Agent is
     * absent). Further calls with the same application do nothing.
     */
    public static synchronized void init(Context context, GameSDKConfig config) {
        // The application context outlives activities, so the connector holds no activity; the
        // original context is the fallback when it is null.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application context makes a new connector in place of the old one.
        if (sConnector != null && sContext == appContext) {
            return;
        }
        GameLogger.d("GameSDK init, " + config);
        sContext = appContext;
        // A null config falls back to a default GameSDKConfig.
        sConnector = new AgentConnector(appContext, config != null ? config : new GameSDKConfig());
    }

    public static void registerEventHandler(String event, EventHandler handler) {
        EventHandlerRegister.register(event, handler);
    }

    /**
     * Returns false when init has not run, the message is empty, or the Agent is not connected.
     */
    public static boolean sendMessage(String message) {
        // Read once into a local, so a concurrent init cannot leave it null between the check and
        // the call.
        AgentConnector connector = sConnector;
        return connector != null && connector.sendMessage(message);
    }

    /** Passed on to the connector; does nothing before init. */
    public static void setStateListener(StateListener listener) {
        AgentConnector connector = sConnector;
        if (connector != null) {
            connector.setStateListener(listener);
        }
    }

    /** Replaces the parser of the Agent's messages; does nothing before init. */
    public static void setMessageParser(MessageParser parser) {
        AgentConnector connector = sConnector;
        if (connector != null) {
            connector.setMessageParser(parser);
        }
    }

    public static boolean isConnected() {
        AgentConnector connector = sConnector;
        return connector != null && connector.isConnected();
    }
}
