/*
 * Holds an audio message's id, destination number and sender number, set only in the constructor
 * and read through getters.
 */
package com.calranor.dashboard.api;

public class AudioMessage
{
	@SuppressWarnings("unused")
	private String mId;
	@SuppressWarnings("unused")
	private String destination;
	@SuppressWarnings("unused")
	private String  mFromPhoneNumber;

	public AudioMessage(String mId, String destination, String  fromPhoneNumber)
	{
		this.mId = mId;
		this.destination = destination;
		this.mFromPhoneNumber = fromPhoneNumber;
	}

	public String getId()
	{
		return mId;
	}

	/**
	 * Returns the field named destination.
	 */
	public String getToPhoneNumber()
	{
		return destination;
	}

	public String getFromPhoneNumber()
	{
		return mFromPhoneNumber;
	}
}
