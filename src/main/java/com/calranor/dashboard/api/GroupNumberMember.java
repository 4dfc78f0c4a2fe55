/*
 * Represents one member of a group number: a phone number, which Gson handles through a custom
 * adapter, and a ring timeout. When no contact was set, the contact is looked up by number, and
 * that lookup drives sorting by contact name. Equality goes by the full number with country code.
 */
package com.calranor.dashboard.api;

import android.support.annotation.NonNull;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.models.Contact;
import com.calranor.managers.ContactManager;
import com.calranor.models.PhoneNumber;
import com.calranor.utils.RetrofitPhoneNumberSerializerAndDeserializer;
import com.google.gson.annotations.JsonAdapter;

public class GroupNumberMember implements Comparable<GroupNumberMember>
{
	@JsonAdapter(RetrofitPhoneNumberSerializerAndDeserializer.class)
	private PhoneNumber phoneNumber;
	private Integer timeout;
	private Contact mContact;

	/**
	 * Defaults the timeout to 30 for members built in code.
	 */
	public GroupNumberMember(PhoneNumber phoneNumber)
	{
		this.phoneNumber = phoneNumber;
		this.timeout = 30;
	}

	/**
	 * A null timeout reads as 0 instead of failing on unboxing.
	 */
	public int getTimeout()
	{
		if (timeout != null)
		{
			return timeout;
		}
		else
		{
			return 0;
		}
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	public PhoneNumber getPhoneNumber()
	{
		return phoneNumber;
	}

	public void setPhoneNumber(PhoneNumber phoneNumber)
	{
		this.phoneNumber = phoneNumber;
	}

	public String getPhoneNumberAsString()
	{
		return phoneNumber.getNumberWithCountryCode();
	}

	public void setContact(Contact contact)
	{
		mContact = contact;
	}

	/**
	 * A contact set through setContact wins. Otherwise the lookup runs again on every call and may
	 * return null.
	 */
	public Contact getContact()
	{
		if (mContact != null)
		{
			return mContact;
		}
		else
		{
			return ContactManager.getInstance(BaseApplication.getContext()).getContactByNumber(phoneNumber);
		}
	}


	/**
	 * Two members are equal when their numbers with country code match as strings; this needs a
	 * non-null phoneNumber on this member.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof GroupNumberMember)
		{
			return ((GroupNumberMember) o).getPhoneNumberAsString().equals(getPhoneNumberAsString());
		}

		return false;
	}

	/**
	 * Members without a contact sort first, and two such members compare equal. Otherwise names
	 * compare case-insensitively, so "anna" sorts before "Bob".
	 */
	@Override
	public int compareTo(@NonNull GroupNumberMember o)
	{
		if (getContact() == null)
		{
			if (o.getContact() == null)
			{
				return 0;
			}

			return -1;
		}

		if (o.getContact() == null)
		{
			return 1;
		}

		return getContact().getName().compareToIgnoreCase(o.getContact().getName());
	}
}
