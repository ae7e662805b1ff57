package com.valnonor.sdk.domain;

/**
 * The logged-in (or saved) account: names, password, balances (ttb platform coins, djq vouchers,
 * flb welfare coins), real-name state and bound phone. age is -1 while unknown.
 */
public class ValnonorUserInfo {
	public String username;
	/**
	 * On login this takes the data field of the server's answer.
	 */
	public String subUsername;
	public String password;
	public double ttb;
	public double djq;
	public double flb;
	public boolean isRz;
	public int age = -1;
	public String phone;
}
