// Stand-in for MPAndroidChart's Legend (small local replacement): a switch only, not drawn.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
