package com.valnonor.sdk.domain;

/**
 * One pay channel from the response array: channelId from key z, channelName from key b. The
 * values of keys c and d are kept as sent.
 */
public class ChannelMessage {
	public int channelId;
	public String channelName;
	public String c;
	public String d;

	/**
	 * The parameter names follow the response keys: z becomes channelId and b becomes channelName.
	 */
	public ChannelMessage(int z, String b, String c, String d) {
		this.channelId = z;
		this.channelName = b;
		this.c = c;
		this.d = d;
	}
}
