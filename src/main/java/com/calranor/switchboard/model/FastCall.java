/*
 * Gson-mapped pair of a phone number and a diversion type string. @JsonAdapter names a custom
 * deserializer, and SerializedName gives each field's JSON key. The contact is not stored:
 * getContact looks it up through ContactManager on every call, so the result follows the current
 * contact data.
 */
package com.calranor.switchboard.model;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.models.Contact;
import com.calranor.managers.ContactManager;
import com.calranor.models.PhoneNumber;
import com.calranor.utils.FastCallDeserializer;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

@JsonAdapter(FastCallDeserializer.class)
public class FastCall
{
	@SerializedName("PhoneNumber")
	private PhoneNumber mNumber;
	
	@SerializedName("DiversionType")
	private String mDiversionType;
	
	public FastCall(PhoneNumber number, String diversionType )
	{
		mNumber = number;
		mDiversionType = diversionType;
	}
	
	public void setDiversionType(String type )
	{
		mDiversionType = type;
	}
	
	public PhoneNumber getNumber()
	{
		return mNumber;
	}
	
	public String getDiversionType()
	{
		return mDiversionType;
	}
	
	public Contact getContact()
	{
		return ContactManager.getInstance(BaseApplication.getContext()).getContactByNumber(mNumber);
	}
	
	/**
	 * Equality depends only on the phone number through equalsNumber. The diversion type is
	 * ignored, so two entries with the same number and different types compare equal.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof FastCall)
		{
			FastCall fc = (FastCall) obj;
			return (this.getNumber().equalsNumber(fc.getNumber()));
		}
		return false;
	}
	
}
