/*
 * Base for list adapters in which subclasses set the row count themselves through setCount, apart
 * from the size of viewList. getItem reads from viewList, and subclasses build rows in getView
 * with mInflater.
 */
package com.dortafen.childay.activities.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dortafen.childay.util.CollectionUtil;

import java.util.List;

public abstract class AbsListViewAdapter extends BaseAdapter{

	protected LayoutInflater mInflater;
	private int count;
	private List<Object> viewList = CollectionUtil.newArrayList();
	
	public AbsListViewAdapter(Context context){
	    this.mInflater = LayoutInflater.from(context);
	}

	public abstract View getView(int position, View convertView, ViewGroup parent);
	public List<Object> getViewList() {
		return viewList;
	}
	public int getCount() {
		return count;
	}
	public Object getItem(int position) {
		// A position at or past the list's size returns null instead of throwing, because count
		// may exceed viewList's size.
		return position < viewList.size() ? viewList.get(position) : null; 
	}
	public long getItemId(int position) {
		return 0;
	}
	public void setCount(int count) {
		this.count = count;
	}
}
