/*
 * A LinearLayout with a constructor that also takes a list position.
 */
package com.dortafen.childay.androidext;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 列表中的一行, 位置由调用方给出
 */
public class LinearLayoutExt extends LinearLayout {

	public LinearLayoutExt(Context context, int position) {
		super(context);
	}
}
