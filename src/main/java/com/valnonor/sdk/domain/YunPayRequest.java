package com.valnonor.sdk.domain;

/**
 * Data of a pay request to the cloud-game agent: the pay page url and the pay type.
 */
public class YunPayRequest {
	public String url;
	public String payType;

	/**
	 * Both values are stored exactly as given, with no check for null or empty.
	 */
	public YunPayRequest(String url, String payType) {
		this.url = url;
		this.payType = payType;
	}
}
