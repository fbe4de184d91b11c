/*
 * Groups the views of one comment entry as public fields, so callers can find them once.
 */
package com.dortafen.childay.androidext;

import android.widget.Button;
import android.widget.TextView;

/**
 * 评论
 */
public class CommentViewHolder {

	public TextView flootTextView;

	public TextView nickTextView;

	public TextView dateTextView;

	public TextView contentTextView;

	public Button deleteBtn;

	public Button editBtn;

}
