/*
 * Holds a group number's enabled flag, name, call method and order-by value. The two-argument
 * constructor leaves the state disabled with a null name.
 */
package com.calranor.dashboard.api;

public class GroupNumberState
{
	private String name;
	private String callMethod;
	private String orderBy;
	private boolean enabled;

	public GroupNumberState(boolean enabled, String name, String callMethod, String orderBy)
	{
		this.enabled = enabled;
		this.name = name;
		this.callMethod = callMethod;
		this.orderBy = orderBy;
	}

	public GroupNumberState(String callMethod, String orderBy)
	{
		this.callMethod = callMethod;
		this.orderBy = orderBy;
	}


	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public String getCallMethod() {
		return callMethod;
	}

	/**
	 * Replaces a null order with an empty string and stores it, so this call and every later one
	 * never return null.
	 */
	public String getOrderBy() {
		if (orderBy == null) {
			orderBy = "";
		}

		return orderBy;
	}

	public String getName()
	{
		return name;
	}
}
