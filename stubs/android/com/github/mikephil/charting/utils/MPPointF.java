// Stand-in for MPAndroidChart's MPPointF (small local replacement): a point; nothing is pooled.
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static void recycleInstance(MPPointF instance) {
    }
}
