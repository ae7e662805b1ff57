/*
 * A plain holder: the constructor copies fifteen values in argument order, and after that only
 * select can change, through its setter.
 */
package com.valnonor.sdk.domain;

/**
 * One coupon that can pay part of an order. The constructor takes the values of the response keys
 * of the same names; select marks the coupon the user picked.
 */
public class DeductionInfo {
	private String status;
	private String agent;
	private String coupon_name;
	private String cid;
	private String gid;
	private String start_time;
	/**
	 * The expiry is a number here, while DealResult.DataBean keeps its end_time as text, so a
	 * conversion is needed between the two.
	 */
	private long end_time;
	private String pay_money;
	/**
	 * coupon_money is a whole int, while pay_money stays the text that was sent.
	 */
	private int coupon_money;
	private String gamename;
	private String av_time;
	private String av;
	private String edition;
	private String type;
	private boolean is_djq;
	/**
	 * select is not a constructor argument, so every new coupon starts unselected until setSelect
	 * is called.
	 */
	private boolean select;

	public DeductionInfo(String status, String agent, String coupon_name, String cid, String gid,
			String start_time, long end_time, String pay_money, int coupon_money, String gamename,
			String av_time, String av, String edition, String type, boolean is_djq) {
		this.status = status;
		this.agent = agent;
		this.coupon_name = coupon_name;
		this.cid = cid;
		this.gid = gid;
		this.start_time = start_time;
		this.end_time = end_time;
		this.pay_money = pay_money;
		this.coupon_money = coupon_money;
		this.gamename = gamename;
		this.av_time = av_time;
		this.av = av;
		this.edition = edition;
		this.type = type;
		this.is_djq = is_djq;
	}

	public String getCoupon_name() {
		return coupon_name;
	}

	public String getCid() {
		return cid;
	}

	public long getEnd_time() {
		return end_time;
	}

	public String getPay_money() {
		return pay_money;
	}

	public int getCoupon_money() {
		return coupon_money;
	}

	public String getAv_time() {
		return av_time;
	}

	public String getAv() {
		return av;
	}

	public String getType() {
		return type;
	}

	/**
	 * The doubled prefix comes from naming a boolean getter after the field is_djq.
	 */
	public boolean isIs_djq() {
		return is_djq;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
