/*
 * Pairs a nullable Boolean enabled flag for opening hours with an activeSpeak string, both as
 * public fields.
 */
package com.calranor.dashboard.api;

public class OpeningHoursSettings
{
	public Boolean enabled;
	public String activeSpeak;

	public OpeningHoursSettings(Boolean enabled, String activeSpeak)
	{
		this.enabled = enabled;
		this.activeSpeak = activeSpeak;
	}
}
