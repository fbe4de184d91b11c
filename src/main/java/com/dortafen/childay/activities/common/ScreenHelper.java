/*
 * Derives layout sizes from the screen width and height and from a ScreenSizeEnum picked by width,
 * which supplies the separator width, line count and font size. For example, with width 480,
 * separator 10 and 3 lines: container width (480-10)/3=156, container height 166, image width
 * (480-40)/3=146, bigger image 146+48=194, all using integer division.
 */
package com.dortafen.childay.activities.common;

import android.widget.LinearLayout;

import com.dortafen.childay.biz.enums.ScreenSizeEnum;

public class ScreenHelper {
	
	private ScreenSizeEnum screenSizeEnum;
	private int width;
	private int height;
	/**
	 * Static and shared by all instances; each constructor replaces it.
	 */
	private static LinearLayout.LayoutParams WW_Layout;
	
	public ScreenHelper(int width,int height){
		this.width = width;
		this.height = height;
		this.screenSizeEnum = ScreenSizeEnum.valueOf(width);
		WW_Layout = new LinearLayout.LayoutParams(getContainerWidth(),getContainerHeight());
	}
	
	public int getPadding(){
		return getScreenSizeEnum().getSeparatedWidth()/2;
	}
	
	public int getContainerHeight(){
		return getContainerWidth()+getScreenSizeEnum().getSeparatedWidth();
	}
	
	public int getContainerWidth(){
		return (getWidth()-getScreenSizeEnum().getSeparatedWidth())/getLineNumber();
	}
	
	public int getBiggestImgSize(){
		return Math.min(getWidth(), getHeight());
	}
	
	public int getBiggerImgSize(){
		return getImageLayoutWidth()+getImageLayoutWidth()/getLineNumber();
	}
	
	public int getImageLayoutWidth(){
		return (getWidth()-(getLineNumber()+1)*getScreenSizeEnum().getSeparatedWidth())/getLineNumber();
	}
	
	public int getFontSize(){
		return getScreenSizeEnum().getFontSize();
	}
	
	public int getLineNumber(){
		return getScreenSizeEnum().getLineNumber();
	}

	public LinearLayout.LayoutParams getLayoutParams() {
		return WW_Layout;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public ScreenSizeEnum getScreenSizeEnum() {
		return screenSizeEnum;
	}

	/**
	 * Neither this nor the width and height setters rebuild WW_Layout, and setWidth does not pick
	 * a new enum.
	 */
	public void setScreenSizeEnum(ScreenSizeEnum screenSizeEnum) {
		this.screenSizeEnum = screenSizeEnum;
	}

	public int getWidth(){
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
	
}
