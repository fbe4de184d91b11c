/*
 * An ImageView that also carries a separate bitmap buffer and an empty flag for callers to set and
 * read. setImageBitmap only passes through to ImageView, so neither the buffer nor the flag
 * follows the displayed image, and callers must keep them in step.
 */
package com.dortafen.childay.androidext;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 展示图片的控件
 */
public class PublishImageView extends ImageView {

	/**
	 * Not drawn by this view; it is held only for callers, through the getter and setter.
	 */
	private Bitmap bitmapBuffer;

	// 默认为空图片
	private boolean empty = true;

	public PublishImageView(Context context) {
		super(context);
	}

	public PublishImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PublishImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Bitmap getBitmapBuffer() {
		return bitmapBuffer;
	}

	public boolean isEmpty() {
		return empty;
	}

	public void setBitmapBuffer(Bitmap bitmapBuffer) {
		this.bitmapBuffer = bitmapBuffer;
	}

	
	public void setEmpty(boolean empty) {
		this.empty = empty;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}
}
