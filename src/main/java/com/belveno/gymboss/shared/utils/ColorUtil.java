/*
 * Picks black or white text for a background colour from its BT.709 luma.
 */
package com.belveno.gymboss.shared.utils;

import android.graphics.Color;

public class ColorUtil {
    /**
     * A normalised luma at or above this gets black text.
     */
    private static final double CONTRAST_RATIO_THRESHOLD = 0.725;
    private static final double RED_TO_GRAY_HDTV = 0.2126;
    private static final double GREEN_TO_GRAY_HDTV = 0.7152;
    private static final double BLUE_TO_GRAY_HDTV = 0.0722;
    private static final double MAX_COLOR_VALUE = 255;

    //use formulas according to ITU-R BT.709
    public static int getContrastColor(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        double grayScale = rgbToGray(red, green, blue) / MAX_COLOR_VALUE;
        // Pure red gives 54.2/255 ≈ 0.21, below 0.725, so white; yellow gives about 0.93, so
        // black.
        return grayScale < CONTRAST_RATIO_THRESHOLD ? Color.WHITE : Color.BLACK;
    }

    /**
     * Gives in intensity, not lightness ratio
     *
     * @return gray color in 0..MAX_COLOR_VALUE range
     */
    private static double rgbToGray(int red, int green, int blue) {
        return red * RED_TO_GRAY_HDTV + green * GREEN_TO_GRAY_HDTV + blue * BLUE_TO_GRAY_HDTV;
    }
}
