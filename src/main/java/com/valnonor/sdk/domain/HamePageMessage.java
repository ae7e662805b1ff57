package com.valnonor.sdk.domain;

/**
 * Tells the page that opened a window whether the window's action succeeded.
 */
public interface HamePageMessage {
	/**
	 * false when the window's action did not succeed.
	 */
	void sendMessage(boolean success);
}
