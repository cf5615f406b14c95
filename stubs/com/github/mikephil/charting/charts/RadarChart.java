// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), not served here: one spoke per
// entry from the top clockwise, the web, each data set as a polygon, labels through the formatters.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

public class RadarChart extends Chart<RadarData> {
    private final YAxis mYAxis = new YAxis();
    private float mWebLineWidth = 2.5f, mInnerWebLineWidth = 1.5f;

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getYAxis() {
        return mYAxis;
    }

    public void setWebLineWidth(float width) {
        mWebLineWidth = width;
    }

    public void setWebLineWidthInner(float width) {
        mInnerWebLineWidth = width;
    }

    private float[] point(int i, int n, float distance) {
        double a = Math.toRadians(270 + i * 360.0 / n);
        return new float[]{getWidth() / 2f + (float) Math.cos(a) * distance, getHeight() / 2f + (float) Math.sin(a) * distance};
    }

    @Override
    protected void drawData(Canvas canvas) {
        int n = 0;
        float max = 0;
        for (IRadarDataSet set : mData.getDataSets()) {
            n = Math.max(n, set.getEntryCount());
            for (int i = 0; i < set.getEntryCount(); i++)
                max = Math.max(max, set.getEntryForIndex(i).getValue());
        }
        if (n == 0)
            return;
        float min = mYAxis.getAxisMinimum(0f);
        max = Math.max(mYAxis.getAxisMaximum(max), min + 1);
        float r = Math.min(getWidth(), getHeight()) / 2f - 30 * mDensity;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.rgb(122, 122, 122));
        for (int i = 0; i < n; i++) {
            float[] p = point(i, n, r);
            mPaint.setStrokeWidth(mWebLineWidth * mDensity);
            canvas.drawLine(getWidth() / 2f, getHeight() / 2f, p[0], p[1], mPaint);
            mPaint.setStrokeWidth(mInnerWebLineWidth * mDensity);
            // Four rings at fixed quarter steps, where the library draws one ring per y-axis
            // label.
            for (int level = 1; level <= 4; level++) {
                float[] a = point(i, n, r * level / 4), b = point(i + 1, n, r * level / 4);
                canvas.drawLine(a[0], a[1], b[0], b[1], mPaint);
            }
            if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
                float[] l = point(i, n, r + 14 * mDensity);
                drawLabel(canvas, mXAxis.getValueFormatter().getFormattedValue(i, mXAxis), l[0], l[1], mXAxis.getTextColor(), mXAxis.getTextSize());
            }
        }
        if (mYAxis.isEnabled() && mYAxis.isDrawLabelsEnabled())
            for (int level = 0; level <= 4; level++) {
                float[] l = point(0, n, r * level / 4);
                drawLabel(canvas, mYAxis.getValueFormatter().getFormattedValue(min + level * (max - min) / 4, mYAxis), l[0], l[1], mYAxis.getTextColor(), mYAxis.getTextSize());
            }

        int index = 0;
        for (IRadarDataSet set : mData.getDataSets()) {
            Path polygon = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                float[] p = point(i, n, r * (set.getEntryForIndex(i).getValue() - min) / (max - min));
                if (i == 0)
                    polygon.moveTo(p[0], p[1]);
                else
                    polygon.lineTo(p[0], p[1]);
            }
            polygon.close();
            drawShape(canvas, polygon, polygon, set);
            if (mData.isDrawValuesEnabled())
                for (int i = 0; i < set.getEntryCount(); i++) {
                    RadarEntry e = set.getEntryForIndex(i);
                    float[] p = point(i, n, r * (e.getValue() - min) / (max - min));
                    drawLabel(canvas, mData.getValueFormatter().getFormattedValue(e.getValue(), e, index, null), p[0], p[1], mData.getValueTextColor(), mData.getValueTextSize());
                }
            index++;
        }
    }
}
