package com.valnonor.sdk.domain;

/**
 * What a failed login reports to the game: an error code and a message.
 */
public class LoginErrorMsg {
	public int code;
	public String msg;

	/**
	 * Both values are stored as given and stay public and changeable.
	 */
	public LoginErrorMsg(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}
}
