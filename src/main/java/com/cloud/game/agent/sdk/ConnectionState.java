/*
 * The two states reported to StateListener for the Agent connection.
 */
package com.cloud.game.agent.sdk;

public enum ConnectionState {
    Connected,
    Disconnected
}
