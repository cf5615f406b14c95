// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), not served here: one value (x, y)
// with optional data riding along.
package com.github.mikephil.charting.data;

public class Entry {
    private float x, y;
    private Object mData;

    public Entry(float x, float y) {
        this(x, y, null);
    }

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        mData = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return mData;
    }
}
