package com.valnonor.sdk.domain;

/**
 * The device as sent with requests: its type, a description, and whether it is an emulator.
 */
public class DeviceMsg {
	public String device;
	public String deviceinfo;
	/**
	 * Set in ValnonorSdk.init from the build fingerprint and the hardware name.
	 */
	public boolean isSimulator;
}
