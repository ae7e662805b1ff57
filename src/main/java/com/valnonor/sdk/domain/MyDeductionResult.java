package com.valnonor.sdk.domain;

import java.util.List;

/**
 * Parsed list of the user's own coupons: a is 1 when answered, b the message, c the coupons.
 */
public class MyDeductionResult {
	// field names match the keys of the response data
	private int a;
	private String b;
	/**
	 * Null when the response has no c key; check it before iterating.
	 */
	private List<DeductionInfo> c;

	public int getA() {
		return a;
	}

	public String getB() {
		return b;
	}

	public List<DeductionInfo> getC() {
		return c;
	}
}
