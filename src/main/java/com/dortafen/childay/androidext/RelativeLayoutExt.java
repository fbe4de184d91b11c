/*
 * A RelativeLayout with a constructor that also takes a list position.
 */
package com.dortafen.childay.androidext;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * 列表中的一行, 位置由调用方给出
 */
public class RelativeLayoutExt extends RelativeLayout {

	public RelativeLayoutExt(Context context, int position) {
		super(context);
	}
}
