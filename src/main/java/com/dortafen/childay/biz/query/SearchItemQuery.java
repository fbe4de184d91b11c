/*
 * Carries a free-text query string and a current-full flag as a Query subclass; both fields are
 * unchecked and default to null and false.
 */
package com.dortafen.childay.biz.query;

public class SearchItemQuery extends Query {

	private String queryString;
	private boolean isCurrentFull;

	public String getQueryString() {
		return queryString;
	}

	public boolean isCurrentFull() {
		return isCurrentFull;
	}

	public void setCurrentFull(boolean isCurrentFull) {
		this.isCurrentFull = isCurrentFull;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

}
