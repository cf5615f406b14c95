// Stand-in for com.android.colorpicker.ColorPickerSwatch (AOSP colour picker, not served): only its
// selection listener, which ColorPickerPalette calls with the colour of the tapped swatch.
package com.android.colorpicker;

public class ColorPickerSwatch {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }
}
