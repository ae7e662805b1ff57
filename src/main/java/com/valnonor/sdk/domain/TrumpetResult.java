/*
 * Holds a sub-account response filled by ResultCode.parseTrumpetJson through the setters. code and
 * msg stay as text, not numbers. Each DataBean is one entry of the response's data array with its
 * username and nickname.
 */
package com.valnonor.sdk.domain;

/**
 * Sub-account response: code and msg are text. DataBean is one sub-account.
 */
public class TrumpetResult {
	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public static class DataBean {
		private String username;
		private String nickname;

		public String getUsername() {
			return username;
		}

		public String getNickname() {
			return nickname;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
	}
}
