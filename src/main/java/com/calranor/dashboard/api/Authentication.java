/*
 * Builds the payload used to authenticate a phone number. The constructor records the number,
 * fills in the device model, and adds an app name with an "_android" suffix. It keeps the
 * registration id only when that id is non-empty.
 */
package com.calranor.dashboard.api;

import android.text.TextUtils;

import com.calranor.dashboard.utils.SystemUtils;
import com.calranor.interfaces.BackendApi;

public class Authentication
{
	private final String phoneNumber;
	private final String deviceName;
	private final String appName;
	private String registrationId;

	public Authentication(String strPhoneNumber,
			String deviceRegistrationId)
	{
		this.phoneNumber = strPhoneNumber;
		this.deviceName = SystemUtils.getModelInfo();
		this.appName = BackendApi.getAppName() + "_android";

		// Null or empty ids are skipped, which leaves registrationId null so it reads as absent
		// rather than as an empty string.
		if (!TextUtils.isEmpty(deviceRegistrationId))
		{
			this.registrationId = deviceRegistrationId;
		}
	}

	public String getStrPhoneNumber()
	{
		return phoneNumber;
	}

	public String getDeviceName()
	{
		return deviceName;
	}

	public String getAppName()
	{
		return appName;
	}

	public String getRegistrationId()
	{
		return registrationId;
	}
}
