package com.valnonor.sdk.domain;

/**
 * Parsed SDK settings of the game: a is 1 when answered, b the message, c the switches.
 */
public class GameSettingResult {
	// field names match the keys of the response data
	private int a;
	private String b;
	/**
	 * Null when not answered; check it before reading the switches.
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

	public static class CBean {
		/**
		 * A switch missing from the response reads false.
		 */
		private boolean cancellation_show;
		private boolean haveCoupon;
		private boolean haveGift;
		private boolean float_show;

		public boolean isCancellation_show() {
			return cancellation_show;
		}

		public boolean isHaveCoupon() {
			return haveCoupon;
		}

		public boolean isHaveGift() {
			return haveGift;
		}

		public boolean isFloat_show() {
			return float_show;
		}
	}
}
