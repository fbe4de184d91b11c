package com.dortafen.childay.remote;

/**
 * Pairs a filename with raw bytes; either public field may stay null.
 */
public class BinaryItem {
	/**
	 * filename
	 */
	public String name;
	public byte[] data;

	public BinaryItem(){
	}

	public BinaryItem(String name, byte[] data){
		this.name = name;
		this.data = data;
	}

}
