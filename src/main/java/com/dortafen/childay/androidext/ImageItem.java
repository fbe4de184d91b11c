/*
 * Layout that pairs an image with a caption. It expects the ImageView as child 0 and the TextView
 * as child 1; the getters cast by position and fail if the children are of other types.
 */
package com.dortafen.childay.androidext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 图片和其名称
 *
 */
public class ImageItem extends LinearLayout {
	/** 如果字数过多，则只显示LIMIT_WORD个*/
	private static final int LIMIT_WORD = 8;

	public ImageItem(Context context) {
		super(context);
	}

	public ImageItem(Context context, AttributeSet set) {
		super(context,set);
	}

	public ImageView getImageView(){
		return (ImageView) this.getChildAt(0);
	}

	public TextView getTextView(){
		return (TextView) this.getChildAt(1);
	}

	public void setTextView(String text) {
		TextView textView = this.getTextView();
		
		if (textView == null) {
			return;
		}
		
		// Longer captions are cut to LIMIT_WORD characters plus "...". For example, a 10-character
		// text keeps its first 8 characters.
		if (text.length() > LIMIT_WORD) {
			textView.setText(text.substring(0, LIMIT_WORD) + "...");
		} else {
			textView.setText(text);
		}
	}

}
