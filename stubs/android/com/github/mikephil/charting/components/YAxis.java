// Stand-in for MPAndroidChart's YAxis (small local replacement): a value axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }
}
