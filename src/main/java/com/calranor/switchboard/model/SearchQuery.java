/*
 * Holds one query string in a public, mutable field.
 */
package com.calranor.switchboard.model;

public class SearchQuery
{
	public String query;
	
	public SearchQuery(String s )
	{
		query = s;
	}
}
