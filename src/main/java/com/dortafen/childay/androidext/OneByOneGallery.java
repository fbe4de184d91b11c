/*
 * A Gallery that clamps the horizontal fling speed to the range -800 to 800 before the standard
 * fling handling runs. This limits how far one fast swipe scrolls. Every fling is logged.
 */
package com.dortafen.childay.androidext;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 一个简单的Gallery控件，将横向滑动速度限制在固定范围内
 */
public class OneByOneGallery extends Gallery {

    private static final int MAX_STEP = 800;
    /**
     * Symmetric lower bound. Example: a velocityX of -2000 becomes -800, while 500 stays 500, and
     * velocityY is never changed.
     */
    private static final int MIN_STEP = -MAX_STEP;

    public OneByOneGallery(Context context) {
        super(context);
    }

    public OneByOneGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OneByOneGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onFling(MotionEvent e1,
            MotionEvent e2, float velocityX, float velocityY) {
        if (velocityX < MIN_STEP) {
            velocityX = MIN_STEP;
        }
        if (velocityX > MAX_STEP) {
            velocityX = MAX_STEP;
        }
        Log.d("OneByOneGallery", "onFling:" + velocityX + ", " + velocityY);
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
