/*
 * Plain ImageView without rounded corners that draws the same bottom-right label as ImageViewWord.
 * When drawMsg is non-empty, a translucent black rounded box and white text are painted over the
 * image after the image is drawn.
 */
package com.dortafen.childay.androidext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dortafen.childay.util.StringUtil;

/**
 * 被该操作的是ImageView
 *
 *
 */
public class ImageViewWord2 extends ImageView {

	/**
	 * Static and separate from ImageViewWord's, so it is shared by every ImageViewWord2 and stays
	 * 0 until setFontSize is called.
	 */
	private static int fontSize;

	private static final int ALPHA = 153;

	private String drawMsg;

	public ImageViewWord2(Context context) {
		super(context);
	}

	public ImageViewWord2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	private float getFontSize() {
		return fontSize;
	}

	/**
	 * Same inset rule: 30 minus 6 per character, floored at 0; for example, 3 characters give 12.
	 */
	public int getByMathSeries(int length) {
		int seed = 30;
		int sub = 6;

		int sum = seed - sub * length;

		if (sum < 0) {
			return 0;
		}

		return sum;
	}

	public String getDrawMsg() {
		return drawMsg;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (StringUtil.isEmpty(drawMsg)) {
			return;
		}

		canvas.setDrawFilter(RoundImageView.DRAW_FILTER);

		int width = this.getWidth();
		int height = this.getHeight();

		Paint paint = new Paint();

		int deleteHeight = 29;

		// For width 210, deleteWidth is 80 and drawWidth is 130, so the box runs from x 125 to
		// 207.
		int deleteWidth = width * 40 / 105;
		int drawWidth = width - deleteWidth;

		RectF r = new RectF(drawWidth - 5, height - deleteHeight, width - 3,
				height - 3);

		paint.setColor(Color.BLACK);
		paint.setAlpha(ALPHA);

		canvas.drawRoundRect(r, 10, 10, paint);

		paint.setTextSize(this.getFontSize());

		paint.setColor(Color.WHITE);
		// Drawn after the box so the white text stays visible; the baseline is 11 pixels above the
		// bottom.
		canvas.drawText(drawMsg, drawWidth + getByMathSeries(drawMsg.length()),
				height - 11, paint);
	}

	public void setDrawMsg(String drawMsg) {
		this.drawMsg = drawMsg;
	}

	public void setFontSize(int fontSize) {
		ImageViewWord2.fontSize = fontSize;
	}

}
