// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), not served here: easing names.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption { Linear, EaseInOutQuad }
}
