/*
 * Shifts the top padding of the outermost FrameLayout ancestor of this input field while an input
 * method is active, so the content moves up and the field gets more room. onInputMethodStart
 * subtracts a fifth of the screen height and onInputMethodEnd adds it back. The two hooks must
 * alternate, because each call changes the padding relative to its current value.
 */
package com.dortafen.childay.androidext;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.dortafen.childay.common.GlobalUtil;

import java.util.Stack;

/**
 * 自动能调整输入框的位置，以便能夸大输入区域
 * 
 */
public class AutoAjdustPostionEditText extends InputMethodHandleEditText {

	public AutoAjdustPostionEditText(Context context) {
		super(context);
	}

	public AutoAjdustPostionEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoAjdustPostionEditText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only the top padding changes. For example, a top padding of 0 with height -160 becomes -160,
	 * and left, right and bottom are passed back unchanged.
	 */
	private void ajust(int height) {
		FrameLayout topFrameLayout = getTopFrame();

		int oldBottom = topFrameLayout.getPaddingBottom();
		int oldTop = topFrameLayout.getPaddingTop();

		topFrameLayout.setPadding(topFrameLayout.getPaddingLeft(), oldTop
				+ height, topFrameLayout.getPaddingRight(), oldBottom);
	}

	/** 获取顶层的FrameLayout */
	private FrameLayout getTopFrame() {
		// Ancestors are pushed from child to root, so popping starts at the root and the first
		// FrameLayout found is the one nearest the root. Returns null when no ancestor is a
		// FrameLayout.
		Stack<ViewParent> stack = new Stack<ViewParent>();

		ViewParent vp = getParent();

		while (vp != null) {
			stack.push(vp);
			vp = vp.getParent();
		}

		while (!stack.empty()) {
			vp = stack.pop();

			if (vp instanceof FrameLayout) {
				return (FrameLayout) vp;
			}
		}

		return null;
	}

	/**
	 * For example, an 800-pixel-high screen gives 160; integer division drops any remainder.
	 */
	protected int getTopPadding() {
		DisplayMetrics dm = GlobalUtil.getChildayApplication().getResources()
				.getDisplayMetrics();
		int screenHeight = dm.heightPixels;

		return screenHeight / 5;
	}

	@Override
	protected void onInputMethodEnd() {
		ajust(getTopPadding());
	}

	@Override
	protected void onInputMethodStart() {
		ajust(-getTopPadding());
	}

}
