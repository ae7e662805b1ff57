package com.valnonor.sdk.domain;

/**
 * Parsed gift claim response: a is 1 on success, b is the message, c holds the claimed code.
 */
public class GiftReceiveResult {
	// field names match the keys of the response data
	private int a;
	private String b;
	/**
	 * Check that a is 1 and c is not null before reading the code.
	 */
	private CBean c;

	public int getA() {
		return a;
	}

	public String getB() {
		return b;
	}

	public CBean getC() {
		return c;
	}

	public void setA(int a) {
		this.a = a;
	}

	public void setB(String b) {
		this.b = b;
	}

	public void setC(CBean c) {
		this.c = c;
	}

	public static class CBean {
		private String code;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}
	}
}
