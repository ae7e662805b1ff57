package com.valnonor.sdk.domain;

import java.util.List;

/**
 * Parsed game coupon list: data holds one DataBean per coupon. end_time is the expiry in
 * seconds, sent as text; cid is what getCoupon claims, and status is "1" once the user owns it.
 */
public class DealResult {
	// field names match the keys of the response data
	private List<DataBean> data;

	/**
	 * Null when the response has no data key; check it before iterating.
	 */
	public List<DataBean> getData() {
		return data;
	}

	public void setData(List<DataBean> data) {
		this.data = data;
	}

	/**
	 * cid and status have no setters, so they come only from the response.
	 */
	public static class DataBean {
		private String name;
		private String type;
		private String coupon_money;
		/**
		 * Expiry in seconds, sent as text; parse it before comparing with a clock.
		 */
		private String end_time;
		/**
		 * Text here, while DeductionInfo holds is_djq as a boolean.
		 */
		private String is_djq;
		/**
		 * is_vip is a boolean here and is_tx an int, while GiftResult holds both as ints.
		 */
		private boolean is_vip;
		private int is_tx;
		private String cid;
		private String status;

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public String getCoupon_money() {
			return coupon_money;
		}

		public String getEnd_time() {
			return end_time;
		}

		public String getIs_djq() {
			return is_djq;
		}

		public boolean getIs_vip() {
			return is_vip;
		}

		public int getIs_tx() {
			return is_tx;
		}

		public String getCid() {
			return cid;
		}

		public String getStatus() {
			return status;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setCoupon_money(String coupon_money) {
			this.coupon_money = coupon_money;
		}

		public void setEnd_time(String end_time) {
			this.end_time = end_time;
		}

		public void setIs_djq(String is_djq) {
			this.is_djq = is_djq;
		}

		public void setIs_vip(boolean is_vip) {
			this.is_vip = is_vip;
		}

		public void setIs_tx(int is_tx) {
			this.is_tx = is_tx;
		}
	}
}
