package com.valnonor.sdk.domain;

import com.google.gson.annotations.SerializedName;

/**
 * A message to the cloud-game agent: an event name and its data. The keys are the ones the agent
 * connector uses for messages (GameSDKConfig's defaults).
 */
public class Event<T> {
	/**
	 * The JSON keys come from these annotations, not the field names. They must match the keys the
	 * agent connector reads.
	 */
	@SerializedName("aiqu_game_event_key")
	public String event;
	@SerializedName("aiqu_game_data_key")
	public T data;

	public Event(String event, T data) {
		this.event = event;
		this.data = data;
	}
}
