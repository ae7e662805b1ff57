package com.valnonor.sdk.domain;

import java.util.List;

/**
 * Parsed game rebate settings: a is 1 when answered, b the message, c one CBean per rebate tier.
 */
public class FanLiResult {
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
	 * money and rebate arrive as text; parse them before doing arithmetic.
	 */
	public static class CBean {
		private String money;
		private String rebate;
		private String content;

		public String getMoney() {
			return money;
		}

		public String getRebate() {
			return rebate;
		}

		public String getContent() {
			return content;
		}
	}
}
