/*
 * Pairs an ImageView with a boolean flag that starts false; set(boolean) writes the flag and set()
 * reads it.
 */
package com.dortafen.childay.androidext;

import android.widget.ImageView;

public class ImageViewFlag {

	private ImageView imageView;

	private boolean set;

	public ImageViewFlag(ImageView imageView) {
		this.imageView = imageView;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void set(boolean set) {
		this.set = set;
	}

	public boolean set() {
		return set;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

}
