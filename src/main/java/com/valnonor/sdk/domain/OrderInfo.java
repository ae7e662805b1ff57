package com.valnonor.sdk.domain;

import java.io.Serializable;

/**
 * The order the game asks to pay, handed to the charge screen in an Intent. Prices are in yuan;
 * discount, byDiscount, deductionFlb and djqPrice are filled while paying.
 */
public class OrderInfo implements Serializable {
	/**
	 * This value is pinned so that the serialized form read back from the Intent extra does not
	 * depend on a computed class version.
	 */
	private static final long serialVersionUID = 1L;

	public String orderId;
	public String payType;
	public double realPrice;
	public double originalPrice;
	public double discount;
	public double byDiscount;
	public double deductionFlb;
	public double djqPrice;
	public String productName;
	public String productDesc;
	public String cpOderId;
	public String attach;
	public String roleId;
	public String serverId;

	@Override
	public String toString() {
		// The discount, deduction, voucher, attach and productDesc fields are left out of this
		// text.
		return "OrderInfo{orderId=" + orderId + ", payType=" + payType + ", realPrice=" + realPrice
				+ ", originalPrice=" + originalPrice + ", productName=" + productName
				+ ", cpOderId=" + cpOderId + ", roleId=" + roleId + ", serverId=" + serverId + "}";
	}
}
