// Stand-in for ProgressView (app.youkai.progressview, not served here): a counter with minus and
// plus buttons between 0 and a maximum, and an optional "/ max" label.
package app.youkai.progressview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ProgressView extends LinearLayout {
    private final TextView progressView;
    private final TextView maxView;
    private int progress, max;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button decrement = new Button(context);
        decrement.setText("-");
        progressView = new TextView(context);
        maxView = new TextView(context);
        maxView.setVisibility(GONE);
        Button increment = new Button(context);
        increment.setText("+");
        addView(decrement);
        addView(progressView);
        addView(maxView);
        addView(increment);
        decrement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progress > 0) setProgress(progress - 1);
            }
        });
        increment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (max == 0 || progress < max) setProgress(progress + 1);
            }
        });
        setProgress(0);
    }

    public void setProgress(int progress) {
        if (progress < 0) throw new IllegalArgumentException("Progress cannot be negative.");
        if (max != 0 && progress > max) throw new IllegalArgumentException("Progress cannot be greater than the maximum.");
        this.progress = progress;
        progressView.setText(String.valueOf(progress));
    }

    public int getProgress() {
        return progress;
    }

    public void setMax(int max) {
        if (max <= 0) throw new IllegalArgumentException("Maximum must be greater than zero.");
        this.max = max;
        maxView.setText("/ " + max);
    }

    public void showMax(boolean show) {
        maxView.setVisibility(show ? VISIBLE : GONE);
    }
}
