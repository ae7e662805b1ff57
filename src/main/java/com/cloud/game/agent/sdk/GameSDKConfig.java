/*
 * Holds the two JSON key names that DefaultMessageParser uses to find the event name and its data
 * in agent replies; both have defaults.
 */
package com.cloud.game.agent.sdk;

/**
 * 配置信息
 */
public class GameSDKConfig {

    private String eventKey = "aiqu_game_event_key";
    private String dataKey = "aiqu_game_data_key";

    public String getEventKey() {
        return eventKey;
    }

    /**
     * Setters return this, so configuration calls can be chained.
     */
    public GameSDKConfig setEventKey(String eventKey) {
        this.eventKey = eventKey;
        return this;
    }

    public String getDataKey() {
        return dataKey;
    }

    public GameSDKConfig setDataKey(String dataKey) {
        this.dataKey = dataKey;
        return this;
    }

    @Override
    public String toString() {
        return "GameSDKConfig{" +
                "eventKey='" + eventKey + '\'' +
                ", dataKey='" + dataKey + '\'' +
                '}';
    }
}
