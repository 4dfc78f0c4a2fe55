/*
 * Describes one issued token: its id, device name, app name, token value and creation time. It
 * also has a lastUsed value that the constructor never sets, so that value is null unless assigned
 * another way. Device and app names read as an empty string when null or empty; the other getters
 * return fields as stored.
 */
package com.calranor.dashboard.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class Token
{

	@SuppressWarnings("unused")
	private SharedPreferences mSharedPreferences;
	@SuppressWarnings("unused")
	private SharedPreferences.Editor mSharedEditor;
	@SuppressWarnings("unused")
	private static Context context;

	private String id;
	private String deviceName;
	private String appName;
	private String token;
	private String createdAt;
	private String lastUsed;

	public Token(String id, String deviceName, String appName, String token, String createdAt)
	{
		this.id = id;
		this.deviceName = deviceName;
		this.appName = appName;
		this.token = token;
		this.createdAt = createdAt;
	}

	public String getLastUsed()
	{
		return lastUsed;
	}

	public String getId()
	{
		return id;
	}

	public String getDeviceName()
	{
		// TextUtils.isEmpty covers both null and "", so callers get a non-null name without
		// checking.
		return TextUtils.isEmpty(deviceName) ? "" : deviceName;
	}

	public String getAppName()
	{
		return TextUtils.isEmpty(appName) ? "" : appName;
	}

	public String getToken()
	{
		return token;
	}

	public String getCreatedAt()
	{
		return createdAt;
	}
}
