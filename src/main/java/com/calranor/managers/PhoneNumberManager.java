/*
 * Keeps the user's current phone number in the default shared preferences under "currentNumber"
 * and mirrors it as the Crashlytics user identifier. Setting and resetting both write to these two
 * places. Reading rebuilds a mobile-type PhoneNumber from the stored string.
 */
package com.calranor.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.calranor.models.PhoneNumber;

public class PhoneNumberManager
{

    private Context context;
    private static PhoneNumberManager phoneNumberManager = null;

    /**
     * Public, so any caller can replace the application context stored by getInstance.
     */
    public void setContext(Context context)
    {
        this.context = context;
    }

    private PhoneNumberManager(Context context)
    {
        this.setContext(context);
    }

    public static PhoneNumberManager getInstance(Context context)
    {
        if (phoneNumberManager == null)
        {
            phoneNumberManager = new PhoneNumberManager(context.getApplicationContext());
        }

        return phoneNumberManager;
    }

    public void setCurrentNumber(PhoneNumber numberObject)
    {
        // The stored form and the crash-report identifier both use the number with its country
        // code.
        Crashlytics.setUserIdentifier(numberObject.getNumberWithCountryCode());

        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        sharedPreferences.putString("currentNumber", numberObject.getNumberWithCountryCode());
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so an immediate getCurrentNumber sees the new value.
        sharedPreferences.apply();
    }

    public void setCurrentNumber(String number)
    {

        // Null or empty input clears both the preference and the identifier instead of building a
        // PhoneNumber.
        if (number == null || number.isEmpty())
        {
            resetCurrentNumber();
            return;
        }

        this.setCurrentNumber(new PhoneNumber(number));
    }

    public boolean hasCurrentNumber()
    {
        // Validity is judged by PhoneNumber from the stored string, not by whether a value exists.
        return getCurrentNumber().isValidPhoneNumber();
    }

    public PhoneNumber getCurrentNumber()
    {
        String number = PreferenceManager.getDefaultSharedPreferences(this.context).getString("currentNumber", "");

        // The type is always mobile, whatever type the number had when it was stored.
        return new PhoneNumber(number, PhoneNumber.PhoneNumberType.MOBILE.getTypeValue());
    }

    public void resetCurrentNumber()
    {
        Crashlytics.setUserIdentifier("");

        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        sharedPreferences.putString("currentNumber", "");
        sharedPreferences.apply();
    }
}
