/*
 * Wraps a single error code string, exposed only through getCode.
 */
package com.calranor.dashboard.api;

public class AuthError
{
    String code;

    public String getCode()
    {
        return code;
    }
}
