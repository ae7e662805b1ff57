package com.valnonor.sdk.domain;

/**
 * Numeric ids for the pay methods. 2 and 3 are the Alipay and WeChat channels of the same
 * provider.
 */
public class PayType {

	// 平台币支付
	public static final int PTB = 1;
	// 阿乐花支付
	public static final int ALH_ZFB = 2;
	public static final int ALH_WX = 3;
	// 代金券支付
	public static final int DJQ = 4;
	// weixinH5 支付
	public static final int WX_H5 = 5;
	// 支付宝支付
	public static final int ZFB = 6;
	// 支付宝H5 支付
	public static final int ZFB_H5 = 7;
	//二维码支付
	public static final int QR_CODE = 8;
}
