/*
 * Mutable record of one diversion entry, with a getter and setter for each of its five fields. It
 * holds a row id, the source and destination numbers, a date-time string and a count kept as a
 * string.
 */
package com.calranor.switchboard.model;

import com.calranor.models.PhoneNumber;

public class RecentDiversion
{
	private String mRowId;
	private String mDateTime;
	/**
	 * Kept as text, so no numeric range or format is checked here.
	 */
	private String mDiversionCount;
	private PhoneNumber mPhoneNumber;
	private PhoneNumber mToPhoneNumber;
	
	/**
	 * Argument order differs from field order: the two numbers come before the date-time and the
	 * count, so callers must pass them in this order.
	 */
	public RecentDiversion(String rowId, PhoneNumber phoneNumber, PhoneNumber toPhoneNumber, String dateTime, String diversionCount) {
		this.mRowId = rowId;
		this.mPhoneNumber = phoneNumber;
		this.mToPhoneNumber = toPhoneNumber;
		this.mDateTime = dateTime;
		this.mDiversionCount = diversionCount;
	}

	public String getmRowId() {
		return mRowId;
	}

	public void setmRowId(String mRowId) {
		this.mRowId = mRowId;
	}

	public String getmDateTime() {
		return mDateTime;
	}

	public void setmDateTime(String mDateTime) {
		this.mDateTime = mDateTime;
	}

	public String getmDiversionCount() {
		return mDiversionCount;
	}

	public void setmDiversionCount(String mDiversionCount) {
		this.mDiversionCount = mDiversionCount;
	}

	public PhoneNumber getmPhoneNumber() {
		return mPhoneNumber;
	}

	public void setmPhoneNumber(PhoneNumber mPhoneNumber) {
		this.mPhoneNumber = mPhoneNumber;
	}

	public PhoneNumber getmToPhoneNumber() {
		return mToPhoneNumber;
	}

	public void setmToPhoneNumber(PhoneNumber mToPhoneNumber) {
		this.mToPhoneNumber = mToPhoneNumber;
	}
	
	

}
