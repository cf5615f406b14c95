// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), not served here: the charts draw
// one colour and label per data set while it is enabled.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
