package com.dortafen.childay.activities.common;

/**
 * discription all tab index.
 * 
 */
public enum NavigationTabIndexEnum {
	
	/**
	 * tab index.
	 * ITEM_LIST = 0,
	 * PUBLISH = 1,
	 * USER_CENTER = 2,
	 * MORE = 3,
	 */
	
	ITEM_LIST(0),PUBLISH(1),USER_CENTER(2),MORE(3);
	
	private int index;
	
	NavigationTabIndexEnum(int index){
		this.index = index;
	}

	public String getStringValue() {
		return String.valueOf(this.index);
	}

	public int getValue() {
		return this.index;
	}
	
}
