package com.valnonor.sdk.domain;

/**
 * What a successful payment reports to the game: the amount paid, a message and the sub-account.
 */
public class PaymentCallbackInfo {
	/**
	 * There is no constructor, so any field that is not set stays at 0 or null.
	 */
	public double money;
	public String msg;
	public String subUserName;
}
