// Stand-in for MPAndroidChart's IBarDataSet (small local replacement): what BarChart reads.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {
    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    /** Colour of the bar at this index (the colours repeat). */
    int getColor(int index);
}
