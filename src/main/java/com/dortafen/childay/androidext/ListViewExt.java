/*
 * A ListView that records the vertical direction of touch movement in flag: 1 for up, -1 for down,
 * 0 for none yet.
 */
package com.dortafen.childay.androidext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ListViewExt extends ListView {
    private int flag = 0;
    private float lastX = 0;
    private float lastY = 0;

    public ListViewExt(Context context) {
        super(context, null);
    }

    public ListViewExt(Context context, AttributeSet attributeset) {
        super(context, attributeset);
    }

    public ListViewExt(Context context, AttributeSet attributeset, int defStyle) {
        super(context, attributeset, defStyle);
    }

    /**
     * Resets the direction and the baseline, so the next touch records a fresh starting Y.
     */
    public void init() {
        flag = 0;
        lastX = 0;
        lastY = 0;
    }

    public boolean isDown() {
        return flag == -1;
    }

    public boolean isNonValue() {
        return flag == 0;
    }

    public boolean isUp() {
        return flag == 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final float curY = ev.getY();
        // Once a positive Y is stored, each event compares against that first value, not the
        // previous event. Example: baseline 300 and curY 250 give 50 > 0, so flag 1. A curY of 300
        // gives 0, so flag -1.
        if (lastY > 0) {
            flag = (lastY - curY) > 0 ? 1 : -1;
        } else {
            lastY = curY;
        }

        return super.onTouchEvent(ev);
    }
}
