/*
 * Rounded image view with an 8 dip corner radius that can overlay a short label in its
 * bottom-right corner. When drawMsg is non-empty, onDraw draws the image first, then a translucent
 * black rounded box, then the label in white on top of it.
 */
package com.dortafen.childay.androidext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.dortafen.childay.common.GlobalUtil;
import com.dortafen.childay.util.StringUtil;

/**
 * 重定义imageview
 * 
 */
public class ImageViewWord extends RoundImageView {

    /**
     * Static, so setFontSize on any instance changes the text size for every ImageViewWord. The
     * value is 0 until it is set.
     */
    private static int fontSize;

    /**
     * Alpha out of 255, which makes the box about 60 percent opaque.
     */
    private static final int ALPHA = 153;

    private String drawMsg;

    public ImageViewWord(Context context) {
        super(context);
        this.setRadius(GlobalUtil.dipToPixel(8));
    }

    public ImageViewWord(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setRadius(GlobalUtil.dipToPixel(8));
    }

    private float getFontSize() {
        return fontSize;
    }

    /**
     * Left inset of the label: 30 minus 6 per character, never below 0. Length 2 gives 18, and
     * length 5 or more gives 0.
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

        canvas.setDrawFilter(DRAW_FILTER);

        int width = this.getWidth();
        int height = this.getHeight();

        Paint paint = new Paint();

        int deleteHeight = 29;

        // The box covers the right 40/105 of the width. For width 105, deleteWidth is 40 and
        // drawWidth is 65, so the box spans x 60 to 102 and the 29-pixel band ending 3 pixels
        // above the bottom.
        int deleteWidth = width * 40 / 105;
        int drawWidth = width - deleteWidth;

        RectF r = new RectF(drawWidth - 5, height - deleteHeight, width - 3,
                height - 3);

        paint.setColor(Color.BLACK);
        paint.setAlpha(ALPHA);

        canvas.drawRoundRect(r, 10, 10, paint);

        paint.setTextSize(this.getFontSize());

        paint.setColor(Color.WHITE);
        // The baseline sits 11 pixels above the bottom, inside the box; shorter labels start
        // further to the right.
        canvas.drawText(drawMsg, drawWidth + getByMathSeries(drawMsg.length()),
                height - 11, paint);
    }

    public void setDrawMsg(String drawMsg) {
        this.drawMsg = drawMsg;
    }

    public void setFontSize(int fontSize) {
        ImageViewWord.fontSize = fontSize;
    }

}
