/*
 * An ImageView that starts its loading animation in the constructor, so the animation plays until
 * another image replaces it.
 */
package com.dortafen.childay.androidext;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.dortafen.childay.R;

/**
 * 图片加载完成前显示加载动画, setImageBitmap 后显示图片
 */
public class LoadingImageView extends ImageView {

	public LoadingImageView(Context context) {
		super(context);
		AnimationDrawable loading = (AnimationDrawable) context.getDrawable(R.anim.loading_blue_16);
		setImageDrawable(loading);
		loading.start();
	}
}
