// Stand-in for MPAndroidChart's BarDataSet (small local replacement): bars and colours, no values.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet implements IBarDataSet {
    private List<BarEntry> values;
    private int[] colors = {0xff8cebff};

    public BarDataSet(List<BarEntry> values, String label) {
        this.values = values != null ? values : new ArrayList<>();
    }

    public void setValues(List<BarEntry> values) {
        this.values = values != null ? values : new ArrayList<>();
    }

    public void setColors(int... colors) { if (colors.length > 0) this.colors = colors.clone(); }

    /**
     * The flag is ignored here, while MPAndroidChart's data set stores it and draws values on the
     * bars.
     */
    public void setDrawValues(boolean enabled) { }

    @Override
    public int getEntryCount() { return values.size(); }

    @Override
    public BarEntry getEntryForIndex(int index) { return values.get(index); }

    @Override
    public int getColor(int index) { return colors[index % colors.length]; }
}
