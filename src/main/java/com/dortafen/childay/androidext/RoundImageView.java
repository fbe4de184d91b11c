/*
 * Draws an ImageView clipped to a rounded rectangle the size of the view. onDraw shifts the canvas
 * by the translate offsets, clips it to a path from createPath, then calls drawScene, which runs
 * the plain ImageView drawing. Subclasses can override drawScene to draw something else inside the
 * same clip. The radius field selects either a fixed corner size or, when negative, a size derived
 * from the view on each draw.
 */
package com.dortafen.childay.androidext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 能够显示圆角的ImageView。圆角大小默认为视图宽高之和的1/32（像素值），不是标准的dp。
 * @see #setRadius(int)
 */
public class RoundImageView extends ImageView {
    
    public static final DrawFilter DRAW_FILTER = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    
    
    /**
     * -1 means no radius has been set. Any negative value picks the size-based default in
     * createPath, while 0 gives square corners.
     */
    private int radius = -1;
    
    /**
     * Applied to the canvas before clipping, so it moves both the rounded clip and the image drawn
     * inside it.
     */
    private int roundTranslateX = 0; // 平移偏移值
    
    private int roundTranslateY = 0; // 平移偏移值
    
    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    private RectF asRect(int width, int height) {
        return new RectF(0, 0, width, height);
    }
    
    /**
     * Builds a new path on each draw from the current width and height, so a resize needs no extra
     * step.
     */
    private Path createPath(int width, int height) {
        Path path = new Path();
        if (this.radius >= 0) {
            path.addRoundRect(asRect(width, height), this.radius, this.radius, Path.Direction.CCW);
        } else {
            // Integer division: a 200 x 120 view gives (200 + 120) / 32 = 10 pixels. Views whose
            // sides add to less than 32 get square corners.
            int temp = (width + height) / 32;
            path.addRoundRect(asRect(width, height), temp, temp, Path.Direction.CCW);
        }
        path.close();
        return path;
    }
    
    /**
     * Calls ImageView.onDraw directly, since this class's own onDraw would translate and clip
     * again.
     */
    protected void drawScene(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * 获得圆角处理的半径大小
     * @return 圆角处理的半径大小
     */
    public int getRadius() {
        return radius;
    }

    /**
     * 获得圆角的平移X坐标
     * @return 圆角的平移X坐标
     */
    public int getRoundTranslateX() {
        return roundTranslateX;
    }

    /**
     * 获得圆角的平移Y坐标
     * @return 圆角的平移Y坐标
     */
    public int getRoundTranslateY() {
        return roundTranslateY;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        int width = this.getWidth();
        int height = this.getHeight();
        
        canvas.translate(this.roundTranslateX, this.roundTranslateY);
        
        // The clip uses the translated coordinates, so the rectangle starts at the offset and
        // keeps the view's full width and height.
        canvas.clipPath(createPath(width, height));
        
        drawScene(canvas);
    }

    /**
     * 设置圆角半径。默认半径约为视图宽高之和的1/32像素
     * @param radius 像素角大小
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }
    
    /**
     * 设置圆角的平移坐标
     * @param roundTranslateX 圆角的平移X坐标
     * @param roundTranslateY 圆角的平移Y坐标
     */
    public void setRoundTranslate(int roundTranslateX, int roundTranslateY) {
        this.roundTranslateX = roundTranslateX;
        this.roundTranslateY = roundTranslateY;
    }

    /**
     * 设置圆角的X轴平移坐标
     * @param roundTranslateX 圆角的X轴平移坐标
     */
    public void setRoundTranslateX(int roundTranslateX) {
        this.roundTranslateX = roundTranslateX;
    }

    /**
     * 设置圆角的Y轴平移坐标
     * @param roundTranslateY 圆角的Y轴平移坐标
     */
    public void setRoundTranslateY(int roundTranslateY) {
        this.roundTranslateY = roundTranslateY;
    }
}
