/*
 * Pairs an amount of money with a usable count; both are set at construction and can be changed
 * later.
 */
package com.valnonor.sdk.domain;

public class DeductionCategroyBean {

	private double money;
	private int canUserCount;

	/**
	 * Arguments come count first, then money, which is the reverse of the field order above.
	 */
	public DeductionCategroyBean(int canUserCount, double money) {
		this.canUserCount = canUserCount;
		this.money = money;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public int getCanUserCount() {
		return canUserCount;
	}

	public void setCanUserCount(int canUserCount) {
		this.canUserCount = canUserCount;
	}
}
