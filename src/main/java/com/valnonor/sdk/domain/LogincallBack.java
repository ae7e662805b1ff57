package com.valnonor.sdk.domain;

/**
 * What a successful login reports to the game.
 */
public class LogincallBack {
	/**
	 * Public fields filled at login; either may be null if the login did not set it.
	 */
	public String username;
	/** The login's token, for SdkApi.getUserInfoByToken. */
	public String token;
}
