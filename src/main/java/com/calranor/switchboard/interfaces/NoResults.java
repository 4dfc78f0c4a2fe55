/*
 * Listener contract with two no-argument callbacks, one for no results and one for results.
 */
package com.calranor.switchboard.interfaces;

public interface NoResults
{
	void noResults();
	
	void results();
}
