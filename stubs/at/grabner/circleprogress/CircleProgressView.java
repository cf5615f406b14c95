// Stand-in for Circle-Progress-View (at.grabner.circleprogress.CircleProgressView): a text view that
// draws a rim circle and a bar arc for its value (0-100) and shows the value as a percentage, its text
// shrunk where needed to fit one line inside the inner circle.
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

public class CircleProgressView extends AppCompatTextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int barColor = 0xFF2196F3;
    private int rimColor = 0xFFE0E0E0;
    private int unitColor = 0xFF2196F3;
    private float currentValue;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        paint.setStyle(Paint.Style.STROKE);
        setMaxLines(1);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 1, Math.max(1, Math.round(getTextSize())), 1,
                TypedValue.COMPLEX_UNIT_PX);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The text's box is the middle three fifths, inside the rim and the bar.
        int inset = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec)) / 5;
        setPadding(inset, inset, inset, inset);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Only the first colour is used, unlike Circle-Progress-View, which blends several bar colours
     * into a gradient.
     */
    public void setBarColor(int... barColors) {
        barColor = barColors[0];
        invalidate();
    }

    public void setRimColor(int color) {
        rimColor = color;
        invalidate();
    }

    public void setUnitColor(int color) {
        unitColor = color;
    }

    /** The value is set at once; the start value and duration of the animation are not used. */
    public void setValueAnimated(float valueFrom, float valueTo, long animationDuration) {
        setValueAnimated(valueTo, animationDuration);
    }

    /**
     * The value is set and drawn at once, and the duration is not used, unlike
     * Circle-Progress-View, which animates from the current value to valueTo over
     * animationDuration.
     */
    public void setValueAnimated(float valueTo, long animationDuration) {
        currentValue = valueTo;
        String number = Integer.toString(Math.round(valueTo));
        SpannableString text = new SpannableString(number + "%");
        text.setSpan(new ForegroundColorSpan(unitColor), number.length(), text.length(), 0);
        setText(text);
        invalidate();
    }

    public float getCurrentValue() {
        return currentValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(rimColor);
        canvas.drawOval(oval, paint);
        paint.setColor(barColor);
        canvas.drawArc(oval, -90, 360 * currentValue / 100, false, paint);
        super.onDraw(canvas);
    }
}
