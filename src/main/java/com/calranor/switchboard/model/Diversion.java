/*
 * Pairs a recent diversion record with its contact and holds a phone number type that is set after
 * construction, since the constructor takes only the record and the contact.
 */
package com.calranor.switchboard.model;

import com.calranor.dashboard.models.Contact;
import com.calranor.models.PhoneNumber;

public class Diversion
{
	private RecentDiversion mDiversion;
	
	private Contact mContact;
	
	/**
	 * Stays null until setNumberType is called.
	 */
	private PhoneNumber.PhoneNumberType mNumberType;
	
	public Diversion(RecentDiversion details, Contact contact)
	{
		this.mDiversion = details;
		this.mContact = contact;
	}
	
	public void setNumberType(PhoneNumber.PhoneNumberType type)
	{
		this.mNumberType = type;
	}
	
	public PhoneNumber.PhoneNumberType getNumberType()
	{
		return this.mNumberType;
	}
	
	public Contact getContact()
	{
		return this.mContact;
	}
	
	public RecentDiversion getDetails()
	{
		return this.mDiversion;
	}
}
