// Stand-in for com.android.colorpicker.ColorPickerPalette (AOSP colour picker, not served): a table of
// round colour swatches, the selected one ringed; a tap passes the swatch's colour to the listener.
package com.android.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

public class ColorPickerPalette extends TableLayout {

    private int columns;
    private ColorPickerSwatch.OnColorSelectedListener listener;
    private int[] colors = new int[0];
    private int selectedColor;

    public ColorPickerPalette(Context context) {
        super(context);
    }

    public ColorPickerPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The size argument is ignored and every swatch is 40 dp, unlike the AOSP palette, which picks
     * a large or small swatch size from it.
     */
    public void init(int size, int columns, ColorPickerSwatch.OnColorSelectedListener listener) {
        this.columns = columns;
        this.listener = listener;
    }

    /**
     * The rows are filled left to right every time, unlike the AOSP palette, which lays its
     * swatches out in a serpentine order, one row reversed after another.
     */
    public void drawPalette(int[] colors, int selectedColor) {
        this.colors = colors;
        this.selectedColor = selectedColor;
        removeAllViews();
        int px = (int) (40 * getResources().getDisplayMetrics().density);
        TableRow row = null;
        for (int i = 0; i < colors.length; i++) {
            if (i % columns == 0) {
                row = new TableRow(getContext());
                addView(row);
            }
            final int color = colors[i];
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(GradientDrawable.OVAL);
            swatch.setColor(color);
            if (color == selectedColor) {
                swatch.setStroke(px / 8, Color.BLACK);
            }
            ImageView view = new ImageView(getContext());
            view.setImageDrawable(swatch);
            view.setSelected(color == selectedColor);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onColorSelected(color);
                    }
                }
            });
            TableRow.LayoutParams params = new TableRow.LayoutParams(px, px);
            params.setMargins(px / 8, px / 8, px / 8, px / 8);
            row.addView(view, params);
        }
    }

    /** Index of the selected colour in the drawn colours, -1 if none of them is selected. */
    public int getSelectedPosition() {
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == selectedColor) {
                return i;
            }
        }
        return -1;
    }
}
