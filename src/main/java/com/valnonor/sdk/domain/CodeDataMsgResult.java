package com.valnonor.sdk.domain;

/**
 * Parsed code/msg response: code is 1 on success.
 */
public class CodeDataMsgResult {
	// field names match the keys of the response data
	private int code;
	/**
	 * Unlike ABCResult, code is an int; a missing key reads as 0, which is not success.
	 */
	private String msg;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
