/*
 * Mirrors the gift list response as three nested beans: the outer result, its c wrapper and one
 * ListsBean per gift. Each level exposes a plain getter and setter for every field, so a parser or
 * a caller can fill it, and the UI reads it back through the getters. Nothing here checks values
 * or fills defaults.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * Parsed gift list response. a is 1 on success; c.lists holds one ListsBean per gift.
 */
public class GiftResult {
	// field names match the keys of the response data
	private int a;
	/**
	 * b carries the server's message text alongside the code in a.
	 */
	private String b;
	/**
	 * c adds one more level, so the gifts are reached as getC().getLists(), and each step can be
	 * null if it was never set.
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
		private List<ListsBean> lists;

		public List<ListsBean> getLists() {
			return lists;
		}

		public void setLists(List<ListsBean> lists) {
			this.lists = lists;
		}

		/**
		 * One gift. status is "1" once claimed, and code is then the claimed code.
		 */
		public static class ListsBean {
			private String giftid;
			private String name;
			private String excerpt;
			private String card_context;
			/**
			 * code is a string, so it is compared and copied as text rather than as a number.
			 */
			private String code;
			private int remain_num;
			private int card_num;
			/**
			 * is_vip and is_tx are ints here, while DealResult.DataBean keeps is_vip as a boolean,
			 * so values cannot be moved between the two beans unchanged.
			 */
			private int is_vip;
			private int is_tx;
			/**
			 * status is text, so a check against "1" needs a string comparison such as
			 * "1".equals(status), not ==.
			 */
			private String status;

			public String getGiftid() {
				return giftid;
			}

			public String getName() {
				return name;
			}

			public String getExcerpt() {
				return excerpt;
			}

			public String getCard_context() {
				return card_context;
			}

			public String getCode() {
				return code;
			}

			public int getRemain_num() {
				return remain_num;
			}

			public int getCard_num() {
				return card_num;
			}

			public int getIs_vip() {
				return is_vip;
			}

			public int getIs_tx() {
				return is_tx;
			}

			public String getStatus() {
				return status;
			}

			public void setGiftid(String giftid) {
				this.giftid = giftid;
			}

			public void setName(String name) {
				this.name = name;
			}

			public void setExcerpt(String excerpt) {
				this.excerpt = excerpt;
			}

			public void setCard_context(String card_context) {
				this.card_context = card_context;
			}

			public void setCode(String code) {
				this.code = code;
			}

			public void setRemain_num(int remain_num) {
				this.remain_num = remain_num;
			}

			public void setCard_num(int card_num) {
				this.card_num = card_num;
			}

			public void setIs_vip(int is_vip) {
				this.is_vip = is_vip;
			}

			public void setIs_tx(int is_tx) {
				this.is_tx = is_tx;
			}

			public void setStatus(String status) {
				this.status = status;
			}
		}
	}
}
