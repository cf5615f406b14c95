// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), not served here: the stand-in
// charts lay themselves out, so this only fills the value formatter's parameter.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
