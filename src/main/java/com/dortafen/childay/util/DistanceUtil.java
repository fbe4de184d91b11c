/*
 * Computes a flat-plane distance in meters between two points given in millionths of a degree. It
 * also formats a meter count as localized metre or kilometre text.
 */
package com.dortafen.childay.util;

import android.content.Context;

import com.dortafen.childay.R;

/**
 * 距离的计算
 */
public class DistanceUtil {

    // 经度相差1度，距离相差的米
    private final static double jl_jd = 102834.74258026089;
    // 纬度相差1度，距离相差的米
    private final static double jl_wd = 111712.69150641056;

    /**
     * 两点位置之间的距离 (纬度1, 经度1, 纬度2, 经度2), 单位为百万分之一度
     *
     * @param wd1
     * @param jd1
     * @param wd2
     * @param jd2
     * @return 距离m
     */
    public static int distance(int wd1, int jd1, int wd2, int jd2) {
        double x, y, out;
        // Each degree difference is scaled by a fixed meters-per-degree constant; a gap of
        // 1,000,000 units in longitude gives about 102834.7 m.
        x = Math.abs((((double) jd1) / 1000000 - ((double) jd2) / 1000000)
                * jl_jd);
        y = Math.abs((((double) wd1) / 1000000 - ((double) wd2) / 1000000)
                * jl_wd);
        out = Math.sqrt(x * x + y * y);
        // The cast truncates, so 1.9 m becomes 1.
        return ((int) out);
    }

    /**
     * 距离信息字符串
     *
     * @param meters  米
     * @param context 上下文 (用于国际化)
     * @return 距离字符串(单位: m km)
     */
    public static String getDistanceString(int meters, Context context) {
        String tempDistance = null;
        String tempUnit = getStringById(context, R.string.app_unit_metre);
        // Below 2000 whole meters are shown, e.g. 1500 metres; from 2000 to 9999 kilometres get
        // three decimals, e.g. 2500 gives 2.500 km.
        if (meters < 2000) {
            tempDistance = String.format("%d" + tempUnit, meters);
        } else {
            tempUnit = getStringById(context, R.string.app_unit_km);
            if (meters < 10000) {
                tempDistance = String.format("%1.3f" + tempUnit, ((double) meters) / 1000);
            } else {
                // Integer division truncates, so 12999 shows as 12 km.
                tempDistance = String.format("%d" + tempUnit, (meters / 1000));
            }
        }
        return tempDistance;
    }

    protected static String getStringById(Context context, int id) {
        return context.getResources().getString(id);
    }

}
