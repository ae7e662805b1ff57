package com.valnonor.sdk.domain;

import java.util.List;

/**
 * Parsed pay record list: a is 1 when answered, b the message, c one CBean per paid order.
 */
public class ChargeRecordResult {
	// field names match the keys of the response data
	private int a;
	private String b;
	/**
	 * Null when the response has no c key.
	 */
	private List<CBean> c;

	public int getA() {
		return a;
	}

	public String getB() {
		return b;
	}

	public List<CBean> getC() {
		return c;
	}

	/**
	 * Has only getters, so its values come from parsing alone.
	 */
	public static class CBean {
		private String orderid;
		/**
		 * A number here, while FanLiResult sends its amounts as text.
		 */
		private double money;
		private String paytype;
		private String time;
		private String status;

		public String getOrderid() {
			return orderid;
		}

		public double getMoney() {
			return money;
		}

		public String getPaytype() {
			return paytype;
		}

		public String getTime() {
			return time;
		}

		public String getStatus() {
			return status;
		}
	}
}
