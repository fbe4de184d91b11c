/*
 * Serializable pair of an image-name list and a current index into it; currentPos is not checked
 * against the list's size.
 */
package com.dortafen.childay.activities.common;

import java.io.Serializable;
import java.util.List;

public class ItemImageNames implements Serializable{

	private static final long serialVersionUID = -7990059030714065608L;
	
	private int currentPos;
    private List<String> names;
	
	public int getCurrentPos() {
		return currentPos;
	}
	public List<String> getNames() {
		return names;
	}
	public void setCurrentPos(int currentPos) {
		this.currentPos = currentPos;
	}
	public void setNames(List<String> names) {
		this.names = names;
	}
}
