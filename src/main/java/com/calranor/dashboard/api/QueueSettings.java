/*
 * Wraps a single queue enabled flag, set only by the constructor.
 */
package com.calranor.dashboard.api;

public class QueueSettings
{
	private boolean enabled;

	public QueueSettings(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}
}
