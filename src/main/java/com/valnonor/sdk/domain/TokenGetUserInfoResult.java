package com.valnonor.sdk.domain;

/**
 * Parsed user info fetched by token: a is 1 for a known token (0 otherwise), b the message, c the user.
 */
public class TokenGetUserInfoResult {
	// field names match the keys of the response data
	private int a;
	private String b;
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

	/**
	 * There are no setters, so these fields are set only from the response data.
	 */
	public static class CBean {
		private String username;
		private String uid;
		private boolean isRz;
		private int age;

		public String getUsername() {
			return username;
		}

		public String getUid() {
			return uid;
		}

		public boolean isRz() {
			return isRz;
		}

		/**
		 * age is 0 when absent, unlike ResultCode and ValnonorUserInfo, which default to -1.
		 */
		public int getAge() {
			return age;
		}
	}
}
