/*
 * Width buckets for phone screens, each giving a separator width and a font size. The constants
 * are declared in rising width order, and lookup depends on that order.
 */
package com.dortafen.childay.biz.enums;

/**
 * 手机屏幕设置
 */
public enum ScreenSizeEnum {

    WIDTH_MIN(239, 2, 0), WIDTH_240(240, 10, 0), WIDTH_320(320, 10, 10), WIDTH_480(480, 20, 16), WIDTH_540(
        540, 20, 20), WIDTH_600(600, 20, 20), WIDTH_640(640, 20, 21), WIDTH_MAX(641, 30, 16);

    private final int value;
    private final int separatedWidth;
    private final int fontSize;

    private ScreenSizeEnum(int value, int separatedWidth, int fontSize) {
        this.value = value;
        this.separatedWidth = separatedWidth;
        this.fontSize = fontSize;
    }

    /**
     * Returns the first bucket whose value is at least width. For 360, it passes 239, 240 and 320
     * and stops at WIDTH_480 (separator 20, font 16). Any width of 239 or less gives WIDTH_MIN.
     * Above 641, the loop finds nothing and WIDTH_MAX is returned.
     */
    public static ScreenSizeEnum valueOf(int width) {
        ScreenSizeEnum[] screens = ScreenSizeEnum.values();
        for (ScreenSizeEnum screen : screens) {
            if (width <= screen.value) {
                return screen;
            }
        }
        return WIDTH_MAX;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getLineNumber() {
        // Only the widest bucket gets three lines.
        return this == WIDTH_MAX ? 3 : 2;
    }

    public int getSeparatedWidth() {
        return separatedWidth;
    }

    public int getValue() {
        return value;
    }

    public boolean isWidhMin() {
        // Values are unique, so this is true only for WIDTH_MIN.
        return value == WIDTH_MIN.getValue();
    }

    public boolean isWidthMax() {
        return value == WIDTH_MAX.value;
    }
}
