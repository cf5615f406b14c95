// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), not served here: colour palettes.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    /**
     * These palettes are rounded RGB values, close to MPAndroidChart's palettes but not equal to
     * them, so exact colours differ from the library.
     */
    public static final int[] LIBERTY_COLORS = {Color.rgb(200, 240, 240), Color.rgb(150, 210, 210), Color.rgb(130, 180, 190), Color.rgb(110, 170, 170), Color.rgb(40, 110, 130)};
    public static final int[] JOYFUL_COLORS = {Color.rgb(220, 80, 140), Color.rgb(250, 150, 10), Color.rgb(250, 240, 120), Color.rgb(110, 170, 130), Color.rgb(50, 190, 210)};
    public static final int[] PASTEL_COLORS = {Color.rgb(60, 90, 130), Color.rgb(150, 160, 120), Color.rgb(220, 180, 160), Color.rgb(190, 130, 130), Color.rgb(180, 50, 80)};
    public static final int[] COLORFUL_COLORS = {Color.rgb(190, 40, 80), Color.rgb(250, 100, 0), Color.rgb(240, 200, 0), Color.rgb(100, 150, 30), Color.rgb(0, 140, 130)};
    public static final int[] VORDIPLOM_COLORS = {Color.rgb(190, 255, 140), Color.rgb(255, 245, 140), Color.rgb(255, 210, 140), Color.rgb(140, 235, 255), Color.rgb(255, 140, 155)};
    public static final int[] MATERIAL_COLORS = {Color.rgb(40, 180, 150), Color.rgb(240, 190, 20), Color.rgb(230, 80, 60), Color.rgb(50, 150, 220)};

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
