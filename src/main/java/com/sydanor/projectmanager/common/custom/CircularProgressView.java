/*
 * Draws a circular progress ring made of a full track circle and an arc that starts at the top,
 * with the raw progress value written in the centre. The arc's sweep is progress as a percent of
 * 360 degrees. onMeasure forces a square size, and onSizeChanged stores half the side as radius,
 * which onDraw uses to place the text and inset the arc. Paints are built only by the
 * five-argument constructor, so onDraw depends on that constructor having run.
 */
package com.sydanor.projectmanager.common.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgressView extends View {

    private float progress;
    private int progressColor;
    private int trackColor;
    private float radius;
    private Paint progressPaint;
    private Paint trackPaint;
    private Paint textPaint;

    /**
     * Reused on every draw so that onDraw allocates no new rectangle.
     */
    private RectF arcBounds = new RectF();


    /**
     * Progress is read as a percent, so 25 gives 90 degrees and 100 gives a full 360; values above
     * 100 sweep past a full turn.
     */
    private float getSweepAngle() {
        return ((360f * progress) / 100f);
    }

    public CircularProgressView(Context context, AttributeSet attrs, Float progress, int trackColor, int progressColor) {
        this(context, attrs, 0);
        // Progress and colors must be stored before initPaints, which reads the colors into the
        // paints.
        this.progress = progress;
        this.trackColor = trackColor;
        this.progressColor = progressColor;
        initPaints();
    }

    public CircularProgressView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        Float sweepAngle = getSweepAngle();
        // The CENTER text alignment centres the string horizontally on radius, and the baseline
        // sits 10 pixels below the vertical centre.
        canvas.drawText(Float.toString(progress), radius, radius + 10f, textPaint);
        float inset = radius / 3;
        // The ring is inset by a third of the radius on every side: a 300px view gives radius 150,
        // inset 50 and bounds from 50 to 250.
        arcBounds.set(inset, inset, radius * 2 - inset, radius * 2 - inset);
        canvas.drawArc(arcBounds, 0, 360, false, trackPaint);
        // In Android angles 0 degrees is three o'clock and angles grow clockwise, so starting at
        // 270 begins the arc at twelve o'clock.
        canvas.drawArc(arcBounds, 270, sweepAngle, false, progressPaint);
    }



    /**
     * initialize paints
     */
    private void initPaints() {
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(progressColor);
        // The later STROKE style replaces the FILL set above, so the arc is drawn as an outline.
        progressPaint.setStyle(Paint.Style.STROKE);
        // A 3dp stroke is converted to pixels through the screen density, so the ring keeps the
        // same physical thickness on every display.
        progressPaint.setStrokeWidth(3f * getResources().getDisplayMetrics().density);
        progressPaint.setStrokeCap(Paint.Cap.SQUARE);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(3f * getResources().getDisplayMetrics().density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);


        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(16f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Taking the smaller of the two offered sizes keeps the view square so the ring is not
        // stretched.
        int len = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(len, len);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        radius = Math.min(w, h) / 2f;
    }

}
