/*
 * Holds the page number and page size for paged queries; RegionItemQuery builds on it.
 */
package com.dortafen.childay.biz.query;

/**
 * 分页查询
 */
public class Query {
	private int pageNo;
	private int pageSize;

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
