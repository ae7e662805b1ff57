package com.valnonor.sdk.domain;

/**
 * Parsed a/b response: a is "1" on success, b is the message.
 */
public class ABCResult {
	// field names match the keys of the response data
	private String a;
	/**
	 * Both fields are strings, so success is tested as the text "1", not the number 1.
	 */
	private String b;

	public String getA() {
		return a;
	}

	public String getB() {
		return b;
	}

	public void setA(String a) {
		this.a = a;
	}

	public void setB(String b) {
		this.b = b;
	}
}
