/*
 * Wraps one token string; nothing here assigns it, so it reads null unless set elsewhere.
 */
package com.calranor.dashboard.api;

public class AuthToken
{
	private String token;

	public String getToken()
	{
		return token;
	}
}
