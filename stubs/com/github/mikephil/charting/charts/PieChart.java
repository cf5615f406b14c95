// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), not served here: slices clockwise
// from the top, each with its value (through the data's formatter) and label; a tap on a slice
// selects it and calls the OnChartValueSelectedListener with its entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

public class PieChart extends Chart<PieData> {

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float total() {
        float sum = 0;
        PieDataSet set = mData.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++)
            sum += set.getEntryForIndex(i).getValue();
        return sum;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f - mData.getDataSet().getSelectionShift() * mDensity;
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius(), total = total(), angle = 270f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = total > 0 ? e.getValue() / total * 360f : 0f;
            float shift = 0;
            if (mIndicesToHighlight != null)
                for (Highlight h : mIndicesToHighlight)
                    if ((int) h.getX() == i)
                        shift = set.getSelectionShift() * mDensity;
            double mid = Math.toRadians(angle + sweep / 2);
            float ox = (float) Math.cos(mid) * shift, oy = (float) Math.sin(mid) * shift;
            RectF oval = new RectF(cx - r + ox, cy - r + oy, cx + r + ox, cy + r + oy);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColor(i));
            // The pie is drawn whole, with no hole in the middle, unlike the library, whose pie
            // leaves a centre hole unless that is turned off.
            canvas.drawArc(oval, angle, sweep, true, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(set.getSliceSpace() * mDensity);
            canvas.drawArc(oval, angle, sweep, true, mPaint);
            float lx = cx + ox + (float) Math.cos(mid) * r * 0.65f, ly = cy + oy + (float) Math.sin(mid) * r * 0.65f;
            if (mData.isDrawValuesEnabled())
                drawLabel(canvas, mData.getValueFormatter().getFormattedValue(e.getValue(), e, 0, null),
                        lx, ly, mData.getValueTextColor(), mData.getValueTextSize());
            drawLabel(canvas, e.getLabel(), lx, ly + mData.getValueTextSize() * 1.3f * mDensity, Color.WHITE, 10f);
            angle += sweep;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null || !isClickable())
            return super.onTouchEvent(event);
        // Only the lifted finger counts here, so dragging does not turn the pie as it does in the
        // library.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
            int index = -1;
            if (Math.hypot(dx, dy) <= radius()) {
                // Degrees clockwise from the top, where the first slice starts.
                float a = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360), total = total(), start = 0;
                PieDataSet set = mData.getDataSet();
                for (int i = 0; i < set.getEntryCount() && index < 0; i++) {
                    start += set.getEntryForIndex(i).getValue() / total * 360f;
                    if (a < start)
                        index = i;
                }
            }
            if (index < 0) {
                highlightValues(null);
                if (mSelectionListener != null)
                    mSelectionListener.onNothingSelected();
            } else {
                PieEntry e = mData.getDataSet().getEntryForIndex(index);
                Highlight h = new Highlight(index, e.getValue(), 0);
                // A second tap on the selected slice keeps it selected here, while the library
                // clears the selection on such a tap.
                highlightValues(new Highlight[]{h});
                if (mSelectionListener != null)
                    mSelectionListener.onValueSelected(e, h);
            }
        }
        return true;
    }
}
