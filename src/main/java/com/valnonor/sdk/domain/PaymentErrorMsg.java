package com.valnonor.sdk.domain;

/**
 * What a failed payment reports to the game: an error code, a message and the order amount.
 */
public class PaymentErrorMsg {
	public int code;
	public String msg;
	public double money;

	/**
	 * money carries the order amount even when the payment failed.
	 */
	public PaymentErrorMsg(int code, String msg, double money) {
		this.code = code;
		this.msg = msg;
		this.money = money;
	}
}
