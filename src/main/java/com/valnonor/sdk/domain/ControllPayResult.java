/*
 * Mutable holder for a payment-control response: a discount, an activity ratio kept as text and
 * two flags, each with a plain getter and setter.
 */
package com.valnonor.sdk.domain;

public class ControllPayResult {
	/**
	 * Unlike the other fields this one is public, so callers can also read or write it without the
	 * accessors.
	 */
	public double discount;
	private boolean flb;
	private String activity_ratio;
	private boolean bybt;

	public double getDiscount() {
		return discount;
	}

	public boolean isFlb() {
		return flb;
	}

	public String getActivity_ratio() {
		return activity_ratio;
	}

	public boolean isBybt() {
		return bybt;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public void setFlb(boolean flb) {
		this.flb = flb;
	}

	public void setActivity_ratio(String activity_ratio) {
		this.activity_ratio = activity_ratio;
	}

	public void setBybt(boolean bybt) {
		this.bybt = bybt;
	}
}
