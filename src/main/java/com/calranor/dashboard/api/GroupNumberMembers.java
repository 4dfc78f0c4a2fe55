/*
 * Wraps the member list of a group number and returns the same list instance it was given.
 */
package com.calranor.dashboard.api;

import java.util.List;

public class GroupNumberMembers
{
	final List<GroupNumberMember> members;

	public GroupNumberMembers(List<GroupNumberMember> members) {
		this.members = members;
	}

	public List<GroupNumberMember> getMembers() {
		return members;
	}
}
