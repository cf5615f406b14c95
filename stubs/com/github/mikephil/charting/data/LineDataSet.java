// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), not served here.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet extends LineRadarDataSet<Entry> {
    private int mCircleColor = Color.rgb(140, 234, 255);

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    /**
     * This stub keeps one colour read without an index, while MPAndroidChart keeps a list of
     * circle colours read by index.
     */
    public int getCircleColor() {
        return mCircleColor;
    }
}
