package com.valnonor.sdk.domain;

/**
 * What a successful login reports to the game.
 */
public class LogincallBack {
	public String username;
}
