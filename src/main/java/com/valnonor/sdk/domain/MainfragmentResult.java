package com.valnonor.sdk.domain;

/**
 * Parsed home-page response. a, b and c keep their short names because they must match the
 * response keys. c holds the user's balances and bind state (uinfo) and the game's flags (ginfo).
 */
public class MainfragmentResult {
	// field names match the keys of the response data
	private String a;
	/**
	 * a is text here; ValnonorSdk.pay treats "1" as success.
	 */
	private String b;
	private CBean c;

	public String getA() {
		return a;
	}

	public String getB() {
		return b;
	}

	public CBean getC() {
		return c;
	}

	public void setA(String a) {
		this.a = a;
	}

	public void setB(String b) {
		this.b = b;
	}

	public void setC(CBean c) {
		this.c = c;
	}

	public static class CBean {
		/**
		 * Null when absent; ValnonorSdk.pay checks it before copying balances.
		 */
		private UinfoBean uinfo;
		private GinfoBean ginfo;

		public UinfoBean getUinfo() {
			return uinfo;
		}

		public GinfoBean getGinfo() {
			return ginfo;
		}

		public void setUinfo(UinfoBean uinfo) {
			this.uinfo = uinfo;
		}

		public void setGinfo(GinfoBean ginfo) {
			this.ginfo = ginfo;
		}

		/**
		 * Balances and account state. mobile and id_card are "1" when bound / verified.
		 */
		public static class UinfoBean {
			/**
			 * pay copies ptb, djq and flb into GlobalState.userInfo as ttb, djq and flb.
			 */
			private double ptb;
			private double djq;
			private double flb;
			private String mobile;
			private String phone;
			/**
			 * "1" when verified; any other value, including null, means not verified.
			 */
			private String id_card;

			public double getPtb() {
				return ptb;
			}

			public double getDjq() {
				return djq;
			}

			public double getFlb() {
				return flb;
			}

			public String getMobile() {
				return mobile;
			}

			public String getPhone() {
				return phone;
			}

			public String getId_card() {
				return id_card;
			}

			public void setPtb(double ptb) {
				this.ptb = ptb;
			}

			public void setDjq(double djq) {
				this.djq = djq;
			}

			public void setFlb(double flb) {
				this.flb = flb;
			}

			public void setMobile(String mobile) {
				this.mobile = mobile;
			}

			public void setPhone(String phone) {
				this.phone = phone;
			}

			public void setId_card(String id_card) {
				this.id_card = id_card;
			}
		}

		public static class GinfoBean {
			/**
			 * Reads false when the key is missing.
			 */
			private boolean dyEscalation;

			public boolean isDyEscalation() {
				return dyEscalation;
			}

			public void setDyEscalation(boolean dyEscalation) {
				this.dyEscalation = dyEscalation;
			}
		}
	}
}
