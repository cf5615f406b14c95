// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), not served here: a plain view that
// draws its data at once (no animation), or the no-data text while it has none.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineRadarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    protected String mNoDataText = "No chart data available.";
    protected final Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected final XAxis mXAxis = new XAxis();
    protected OnChartValueSelectedListener mSelectionListener;
    protected Highlight[] mIndicesToHighlight;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float mDensity;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public void animateXY(int durationMillisX, int durationMillisY, Easing.EasingOption easingX, Easing.EasingOption easingY) {
        invalidate();
    }

    /**
     * The listener is only stored: this view handles no touches and never calls it, unlike
     * MPAndroidChart, which calls it when a tap selects or clears a value.
     */
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    /**
     * The highlights are stored but onDraw never draws them, unlike MPAndroidChart, which marks
     * the highlighted values on the chart.
     */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        if (mData == null) {
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextSize(12 * mDensity);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        drawData(canvas);
        if (mLegend.isEnabled()) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setTextSize(mLegend.getTextSize() * mDensity);
            float x = 8 * mDensity, y = getHeight() - 8 * mDensity;
            for (IDataSet<?> set : mData.getDataSets()) {
                mPaint.setColor(set.getColor(0));
                canvas.drawRect(x, y - 8 * mDensity, x + 8 * mDensity, y, mPaint);
                mPaint.setColor(mLegend.getTextColor());
                canvas.drawText(set.getLabel(), x + 12 * mDensity, y, mPaint);
                x += (20 + set.getLabel().length() * 6) * mDensity;
            }
        }
    }

    /** Draws the data into the view's bounds. */
    protected abstract void drawData(Canvas canvas);

    /** A line or radar set's shape: its area filled when the set asks for it, then its outline. */
    protected void drawShape(Canvas canvas, Path area, Path outline, ILineRadarDataSet<?> set) {
        if (set.isDrawFilledEnabled()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getFillColor());
            mPaint.setAlpha(set.getFillAlpha());
            canvas.drawPath(area, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getColor(0));
        mPaint.setStrokeWidth(set.getLineWidth() * mDensity);
        canvas.drawPath(outline, mPaint);
    }

    protected void drawLabel(Canvas canvas, String text, float x, float y, int color, float sizeDp) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        mPaint.setTextSize(sizeDp * mDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, x, y, mPaint);
    }
}
