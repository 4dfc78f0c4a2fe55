/*
 * Wraps an authentication id, readable through the public final field or getAuthenticationId.
 */
package com.calranor.dashboard.api;

public class AuthResponse
{
	public final String id;

	public AuthResponse(String id)
	{
		this.id = id;
	}

	public String getAuthenticationId()
	{
		return id;
	}
}
