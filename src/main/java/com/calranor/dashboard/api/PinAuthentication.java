/*
 * Carries a PIN and an optional device key with no getters; the one-argument constructor leaves
 * deviceKey null.
 */
package com.calranor.dashboard.api;

public class PinAuthentication
{
	private final String pin;
	private String deviceKey;

	public PinAuthentication(String pin, String deviceKey)
	{
		this.pin = pin;
		this.deviceKey = deviceKey;
	}

	public PinAuthentication(String pin)
	{
		this.pin = pin;
	}
}
