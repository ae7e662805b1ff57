/*
 * Public mutable fields: an empty ID string, two false flags, one true.
 */
package com.valnonor.sdk.domain;

public class GameInfo {
	public String Hum_Id = "";
	public boolean haveCoupon = false;
	public boolean haveGift = false;
	public boolean cancellation_show = true;
}
