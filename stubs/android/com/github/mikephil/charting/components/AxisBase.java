// Stand-in for MPAndroidChart's AxisBase (small local replacement): grid switch, optional minimum.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    private boolean drawGridLines = true;
    private float axisMinimum = Float.NaN;

    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }

    public boolean isDrawGridLinesEnabled() { return drawGridLines; }

    public void setAxisMinimum(float min) { axisMinimum = min; }

    /** The minimum set with setAxisMinimum, or NaN to follow the data. */
    public float getAxisMinimum() { return axisMinimum; }
}
