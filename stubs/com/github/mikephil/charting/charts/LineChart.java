// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), not served here: lines through the
// entries of each data set between the axes' ranges, with grid, fill, circles and axis labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends Chart<LineData> {
    /**
     * The right axis is kept for its settings only and nothing of it is drawn, unlike
     * MPAndroidChart, which draws a right axis with labels unless it is disabled.
     */
    private final YAxis mAxisLeft = new YAxis(), mAxisRight = new YAxis();
    private boolean mDrawGridBackground;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        xMin = mXAxis.getAxisMinimum(xMin);
        xMax = Math.max(mXAxis.getAxisMaximum(xMax), xMin + 1);
        yMin = mAxisLeft.getAxisMinimum(yMin);
        yMax = Math.max(mAxisLeft.getAxisMaximum(yMax), yMin + 1);
        float pad = 32 * mDensity, left = pad, top = pad / 2, right = getWidth() - pad / 2, bottom = getHeight() - pad;
        float sx = (right - left) / (xMax - xMin), sy = (bottom - top) / (yMax - yMin);

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
        mPaint.setStrokeWidth(1f);
        for (int i = 0; i <= 4; i++) {
            float y = bottom - i * (bottom - top) / 4, x = left + i * (right - left) / 4;
            mPaint.setColor(Color.GRAY);
            if (mAxisLeft.isDrawGridLinesEnabled())
                canvas.drawLine(left, y, right, y, mPaint);
            if (mXAxis.isDrawGridLinesEnabled())
                canvas.drawLine(x, top, x, bottom, mPaint);
            if (mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled())
                drawLabel(canvas, mAxisLeft.getValueFormatter().getFormattedValue(yMin + i * (yMax - yMin) / 4, mAxisLeft),
                        left / 2, y, mAxisLeft.getTextColor(), mAxisLeft.getTextSize());
            if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled())
                drawLabel(canvas, mXAxis.getValueFormatter().getFormattedValue(xMin + i * (xMax - xMin) / 4, mXAxis),
                        x, bottom + pad / 2, mXAxis.getTextColor(), mXAxis.getTextSize());
        }
        if (mAxisLeft.isDrawAxisLineEnabled()) {
            mPaint.setColor(Color.DKGRAY);
            canvas.drawLine(left, top, left, bottom, mPaint);
            canvas.drawLine(left, bottom, right, bottom, mPaint);
        }

        for (LineDataSet set : mData.getDataSets()) {
            Path line = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = left + (e.getX() - xMin) * sx, y = bottom - (e.getY() - yMin) * sy;
                if (i == 0)
                    line.moveTo(x, y);
                else
                    line.lineTo(x, y);
            }
            Path fill = new Path(line);
            if (set.getEntryCount() > 0) {
                fill.lineTo(left + (set.getEntryForIndex(set.getEntryCount() - 1).getX() - xMin) * sx, bottom);
                fill.lineTo(left + (set.getEntryForIndex(0).getX() - xMin) * sx, bottom);
                fill.close();
            }
            drawShape(canvas, fill, line, set);
            mPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = left + (e.getX() - xMin) * sx, y = bottom - (e.getY() - yMin) * sy;
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, 4 * mDensity, mPaint);
                if (mData.isDrawValuesEnabled())
                    drawLabel(canvas, mData.getValueFormatter().getFormattedValue(e.getY(), e, 0, null),
                            x, y - 6 * mDensity, mData.getValueTextColor(), mData.getValueTextSize());
            }
        }
    }
}
